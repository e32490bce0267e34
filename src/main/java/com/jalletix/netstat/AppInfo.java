/*
 * Holds what is known about one installed app, mostly through plain getters and setters: identity,
 * paths, dates, flags, an icon and traffic counters. Install and update times can be given as
 * epoch milliseconds, which are formatted to dd-MM-yyyy text, or as ready-made text. toJson turns
 * the descriptive fields into a JSONObject and leaves out the icon, the version fields and the
 * traffic counters.
 */
package com.jalletix.netstat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {

    /**
     * Day first, unlike the year-first format in UsageDatabase, so these strings do not sort by
     * date as text.
     */
    public static final String DATE_FORMAT = "dd-MM-yyyy";

    String name;
    String packageName;
    String permission;
    String path;
    String installTime;
    String updateTime;
    String uninstallTime;
    String versionName;
    /**
     * The Boolean wrappers are null until set; only shared gets a value in the constructor.
     */
    Boolean viaFenviMex;
    String versionCode;
    String description;
    Drawable icon;
    Boolean appInstalled;
    Boolean system;
    Boolean shared;
    /**
     * Byte and KB counters are separate fields, and no setter derives one from the other.
     */
    long rxBytes;
    long txBytes;
    long rxKb;
    long txKb;
    int uid;

    public long getRxBytes() {
        return rxBytes;
    }

    public void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public void setTxBytes(long txBytes) {
        this.txBytes = txBytes;
    }

    public long getRxKb() {
        return rxKb;
    }

    public void setRxKb(long rxKb) {
        this.rxKb = rxKb;
    }

    public long getTxKb() {
        return txKb;
    }

    public void setTxKb(long txKb) {
        this.txKb = txKb;
    }


    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public AppInfo() {
        // shared starts true, while the other Boolean fields stay null.
        setShared(true);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        // Stored as decimal text, so a version code of 42 reads back as "42".
        this.versionCode = Integer.toString(versionCode);
    }

    public Boolean getViaFenviMex() {
        return viaFenviMex;
    }

    public void setViaFenviMex(Boolean viaFenviMex) {
        this.viaFenviMex = viaFenviMex;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUninstallTime() {
        return uninstallTime;
    }

    public void setUninstallTime(String uninstallTime) {
        this.uninstallTime = uninstallTime;
    }

    public Boolean getShared() {
        return shared;
    }

    public void setShared(Boolean shared) {
        this.shared = shared;
    }

    public Boolean getAppInstalled() {
        return appInstalled;
    }

    public void setAppInstalled(Boolean appInstalled) {
        this.appInstalled = appInstalled;
    }

    /**
     * Returns null until setSystem is called, so unboxing it before then throws
     * NullPointerException.
     */
    public Boolean isSystem() {
        return system;
    }

    public void setSystem(Boolean system) {
        this.system = system;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long time) {
        // The long is milliseconds since the epoch, formatted in the default time zone; 0 gives
        // the epoch day.
        Date date = new Date(time);
        installTime = new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    /**
     * Stores the text as given, with no check that it matches DATE_FORMAT.
     */
    public void setInstallTimeText(String installTime) {
        this.installTime = installTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long time) {
        Date date = new Date(time);
        updateTime = new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    public void setUpdateTimeText(String updateTime) {
        this.updateTime = updateTime;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setIconFromBase64(String base64) {
        // Expects URL-safe Base64, with '-' and '_' in place of '+' and '/'; input that is not
        // valid Base64 makes decode throw IllegalArgumentException.
        byte[] iconBytes = Base64.decode(base64.getBytes(), Base64.URL_SAFE);
        if (iconBytes != null) {
            Bitmap decoded = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
            // decodeByteArray returns null for bytes that are not an image, and in that case the
            // current icon is kept.
            if (decoded != null) {
                this.icon = new BitmapDrawable(decoded);
            }
        }
    }

    public JSONObject toJson() throws JSONException {

        JSONObject j = new JSONObject();
        // org.json removes a key whose value is null, so unset fields are absent from the output
        // rather than written as null.
        j.put("name", name);
        j.put("package", packageName);
        j.put("permission", permission);
        j.put("path", path);
        j.put("install_time", installTime);
        j.put("update_time", updateTime);
        j.put("uninstall_time", uninstallTime);
        j.put("via_fenvimex", viaFenviMex);
        j.put("description", description);
        j.put("app_installed", appInstalled);
        j.put("system", system);
        j.put("shared", shared);
        // uid is a primitive, so it is always written, as 0 if never set.
        j.put("uid", uid);
        return j;
    }
}
