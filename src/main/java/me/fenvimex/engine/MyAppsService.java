package me.fenvimex.engine;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.j256.ormlite.dao.Dao;
import com.jalletix.netstat.AppInfo;
import com.jalletix.netstat.AppUsageCollector;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's own installed apps, system apps left out, into the "myapps" store and the apps
 * table, then uploads the list once registered: in full on the first run, later when it changed.
 */
public class MyAppsService extends IntentService {

    static final String TAG = MyAppsService.class.getSimpleName();

    // set while a sync runs, until its upload reports back
    static Boolean syncing = false;

    // the "who" of the user's own apps; friends' apps carry the friend's number
    private static final String MY_APPS = "000000000000";

    public MyAppsService() {
        super("FenviMex_myapps");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, MyAppsService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Starts that arrive while an upload is pending return at once. Every early return below
        // must clear the flag, or later syncs never run.
        if (syncing) return;
        syncing = true;

        // This stays empty when nothing is stored or the stored text is not JSON, so every
        // installed app then counts as new.
        JSONObject stored = new JSONObject();
        try {
            stored = new JSONObject(AppDataStore.getInstance().loadMyApps());
        } catch (IOException e) {
            Logger.log(TAG, "No apps stored yet");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject apps;
        try {
            apps = storeInstalledApps(stored);
            AppDataStore.getInstance().saveMyApps(apps.toString().getBytes());
        } catch (SQLException | IOException e) {
            e.printStackTrace();
            // The flag is cleared so that a later start can run the sync again.
            syncing = false;
            return;
        }
        // A change is a differing count or an installed app missing from the stored list. For
        // example, stored {a, b} and installed {a, c}: the counts are equal, but c is new.
        boolean changed = apps.length() != stored.length();
        Iterator<String> packages = apps.keys();
        while (!changed && packages.hasNext()) {
            changed = !stored.has(packages.next());
        }

        AppPreferences prefs = AppPreferences.getOrCreate(this);
        // the server files the list under the user's number
        if (!prefs.isValid()) {
            syncing = false;
            return;
        }
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        files.put(prefs.getNumber() + ".json", apps.toString().getBytes());
        // The first upload goes out even when nothing changed. Its flag is cleared before the
        // upload reports back.
        if (prefs.isMyAppsFirst()) {
            prefs.clearMyAppsFirst();
            NetworkManager.getInstance().uploadFiles(files, new RefreshCompleteCallback(this));
        } else if (changed) {
            NetworkManager.getInstance().uploadFiles(files, new LocalUpdateCallback(this));
        } else {
            // Nothing is sent, so no callback will clear the flag; it has to be cleared here.
            syncing = false;
        }
    }

    /**
     * Adds a row for each newly installed app and removes the rows of apps no longer installed;
     * returns the apps as the "myapps" JSON, keeping each stored app's shared and via_fenvimex.
     */
    private JSONObject storeInstalledApps(JSONObject stored) throws SQLException {
        Dao<AppItem, Long> dao = AppsHelper.getDbHelper().getDao();
        // After the loop, only the stored rows of apps that are no longer installed remain in this
        // map.
        Map<String, AppItem> rows = new HashMap<String, AppItem>();
        for (AppItem item : dao.queryForEq("who", MY_APPS)) {
            rows.put(item.getPackageId(), item);
        }

        PackageManager pm = getPackageManager();
        JSONObject apps = new JSONObject();
        for (ApplicationInfo ai : pm.getInstalledApplications(0)) {
            // System apps and this app itself are never listed.
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || ai.packageName.equals(getPackageName())) {
                continue;
            }
            AppInfo app = new AppInfo();
            app.setPackageName(ai.packageName);
            app.setName(String.valueOf(pm.getApplicationLabel(ai)));
            app.setInstallTime(AppUsageCollector.getFirstInstallTime(pm, ai.packageName));
            app.setPath(ai.publicSourceDir);
            app.setSystem(false);
            app.setAppInstalled(true);
            JSONObject old = stored.optJSONObject(ai.packageName);
            // A new app is shared by default. A stored app keeps its flag, and a missing flag
            // counts as true. via_fenvimex defaults to false.
            app.setShared(old == null || old.optBoolean("shared", true));
            app.setViaFenviMex(old != null && old.optBoolean("via_fenvimex"));
            try {
                apps.put(ai.packageName, app.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // remove both finds an existing row and takes it off the deletion list. Only apps
            // without a row get one created.
            if (rows.remove(ai.packageName) == null) {
                // The category field exists only from API 26, hence the version check. The older
                // flag still marks games on any version.
                boolean game = (ai.flags & ApplicationInfo.FLAG_IS_GAME) != 0
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ai.category == ApplicationInfo.CATEGORY_GAME);
                AppItem item = new AppItem(ai.packageName, app.getName(), null, game ? "GAME" : "APPLICATION",
                        false, app.getShared(), app.getInstallTime(), app.getViaFenviMex(), null, null, null, null);
                item.setWho(MY_APPS);
                dao.create(item);
            }
        }
        // Deletes the rows of uninstalled apps; the collection is empty when nothing was removed.
        dao.delete(rows.values());
        Logger.log(TAG, apps.length() + " apps stored");
        return apps;
    }
}
