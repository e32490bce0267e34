/*
 * Takes the bytes of a downloaded app package from a Volley request, writes them to filePath and
 * then hands the file to the installer. Between saving and installing, it looks up the sending
 * user's matching shared app record in the local app database and, if one is found, shows a
 * notification naming the app and the sender. Before the install it also records the package name
 * in the app's preferences. Null or empty downloads are ignored.
 */
package me.fenvimex.network;

import com.android.volley.Response;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import me.fenvimex.FenviMex;
import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.Logger;
import me.fenvimex.util.NotificationHelper;
import me.fenvimex.util.FenviMexUtils;

import org.json.JSONObject;

class AppDownloadListener implements Response.Listener<byte[]>
{
    /**
     * Supplies the Context used for the contact lookup and for installation.
     */
    final NetworkManager client;
    final String filePath;
    final String userId;
    /**
     * Name of the downloaded file; the text before its last dot is used as the package id, so
     * a.b.apk gives a.b.
     */
    final String fileName;

    AppDownloadListener(NetworkManager nm, String filePath, String userId, String fileName) {
        client = nm;
        this.filePath = filePath;
        this.userId = userId;
        this.fileName = fileName;
    }

    @Override
    public void onResponse(byte[] response) {
        saveAppPackage(response);
    }

    /**
     * Save a downloaded app package
     *
     * @param data
     *            - contents of the App
     */
    public void saveAppPackage(byte[] data) {
        // A null or zero-length response writes nothing, so no empty file is left behind and no
        // install is attempted.
        if (data != null && data.length > 0) {
            File file = new File(filePath);
            try {
                // Any file already at filePath is overwritten; the stream is closed in finally, so
                // the handle is released even when the write fails and the IOException reaches the
                // outer catch.
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    fout.write(data);
                    fout.flush();
                } finally {
                    fout.close();
                }

                FenviMexUtils.getContactName(client.context, userId);
                // fileName must contain a dot, because otherwise lastIndexOf returns -1 and
                // substring throws StringIndexOutOfBoundsException, which none of the catches here
                // handle.
                String packName = fileName.substring(0, fileName.lastIndexOf("."));
                Logger.log(NetworkManager.TAG, packName);

                try {
                    AppsHelper dbHelper = AppsHelper.getDbHelper();
                    Dao<AppItem, Long> dao = dbHelper.getDao();
                    QueryBuilder<AppItem, Long> query = dao.queryBuilder();
                    // Matches only non-system apps that userId has shared under this package id;
                    // only the first match supplies the name.
                    query.where().eq("who", userId)
                            .and().eq("system", false)
                            .and().eq("shared", true)
                            .and().eq("packageId", packName);
                    List<AppItem> list = dao.query(query.prepare());
                    // With no matching record the notification is skipped, but the package is
                    // still recorded and installed.
                    if(!list.isEmpty()) {
                        AppItem appItem = list.get(0);
                        String appName = appItem.getName();
                        // An empty JSON object is passed as the notification payload.
                        JSONObject notificationData = new JSONObject();
                        NotificationHelper.showNotificationWithArt(
                                FenviMex.getInstance(), userId, "Received " + appName, "From "
                                        + FenviMexUtils.getContactName(
                                        FenviMex.getInstance(), userId),
                                notificationData.toString());
                    }
                } catch (SQLException e) {
                    // A database failure costs only the notification; recording and installing
                    // still go ahead.
                    e.printStackTrace();
                }
                //App save on Preferences
                FenviMexUtils.saveAppPackage(packName);
                // Both records key on packName, the same id used in the database query above.
                AppPreferences.getInstance().setFlagTrue(packName);

                // Comes last, so the file is fully written and closed before it is given to the
                // installer.
                NetworkManager.installApk(client.context, file);
            } catch (FileNotFoundException e) {
                // If the file cannot be opened or written, the lookup, notification and install
                // are all skipped.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
