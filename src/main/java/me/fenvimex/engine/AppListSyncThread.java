/*
 * Runs on its own background thread to import friends' applications and games from a server JSON
 * document into the local app database, then signal the rest of the program. The document is keyed
 * first by the user's own number and then by each friend, whose "application" and "game" objects
 * are turned into FriendsApps maps with Gson and merged. Only items whose package and friend pair
 * is not already stored are queued, and the queue is inserted inside one SQLite transaction.
 * Afterwards it marks the first app pass done, broadcasts that data is available, and may finish a
 * migration or post a one-time friends-found notification.
 */
package me.fenvimex.engine;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.fenvimex.FenviMex;
import me.fenvimex.apps.FriendsApps;
import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.Logger;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListSyncThread extends Thread {
    private static final String TAG = AppListSyncThread.class.getSimpleName();
    private String json;

    public AppListSyncThread(String json) {
        // new String throws NullPointerException for a null argument, so a null document fails
        // here, on the caller's thread, rather than later in run.
        this.json = new String(json);
        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    }

    @Override
    public void run() {
        super.run();
        Logger.log(TAG, "Started: " + FenviMexUtils.getCurrentTimestamp());
        try {
            // A malformed document throws JSONException, which the outer catch prints, and the run
            // ends with no insert and no broadcast.
            JSONObject jso = new JSONObject(json);
            // If the document has no block for the user's own number, run does nothing further: no
            // inserts, no preference changes and no broadcasts.
            JSONObject jsoi = jso.optJSONObject(AppPreferences.getInstance()
                    .getNumber());
            if (jsoi != null) {
                // Each key of the user's block names one friend, and each pass of the while loop
                // handles one of them.
                Iterator iterator = jsoi.keys();
                List<AppItem> aiList = new ArrayList<AppItem>();
                AppsHelper helper = AppsHelper.getDbHelper();
                // A null dao means no lookups and no inserts, and it also skips the whole
                // preference and broadcast block below.
                Dao<AppItem, Long> appDao = helper.getDao();
                while (iterator.hasNext()) {
                    String who = (String) iterator.next();
                    JSONObject jaInfo = jsoi.optJSONObject(who);
                    JSONObject jaInfoApp = jaInfo.optJSONObject("application");
                    JSONObject jaInfoGame = jaInfo.optJSONObject("game");
                    // A fresh map is built for each friend. Games are added after applications, so
                    // if both objects use the same key, the game entry replaces the application
                    // entry.
                    Map<String, FriendsApps> hmap = new HashMap<String, FriendsApps>();
                    Gson gson = new GsonBuilder().create();
                    // Gson needs the full generic type Map<String, FriendsApps> to build typed
                    // values, and AppMapTypeToken captures that type.
                    Type t = new AppMapTypeToken(this).getType();
                    if (jaInfoApp != null) {
                        Map<String, FriendsApps> hmapApp = gson.fromJson(
                                jaInfoApp.toString(), t);
                        hmap.putAll(hmapApp);
                    }
                    if (jaInfoGame != null) {
                        Map<String, FriendsApps> hmapGame = gson.fromJson(
                                jaInfoGame.toString(), t);
                        hmap.putAll(hmapGame);
                    }
                    Set<String> keys = hmap.keySet();
                    // Each merged value becomes an AppItem tagged with the friend's key and is
                    // then checked against rows already stored.
                    for (String key : keys) {
                        FriendsApps fapp = hmap.get(key);
                        AppItem ai = fapp.getAppItem();
                        ai.setWho(who);

                        if (appDao != null) {
                            try {
                                QueryBuilder<AppItem, Long> qb = appDao
                                        .queryBuilder();
                                // Both the packageId and the who values are bound as SelectArg
                                // parameters rather than pasted into the SQL text.
                                SelectArg arg = new SelectArg();
                                arg.setValue(ai.getPackageId());
                                qb.where()
                                        .eq("packageId", arg)
                                        .and()
                                        .eq("who", new SelectArg(ai.getWho()));
                                List<AppItem> list = appDao
                                        .query(qb.prepare());
                                // Only items with no stored row for the same package and friend
                                // are queued, so running the sync again with the same data adds
                                // nothing new. If the query throws, the item is silently left out.
                                if (list.isEmpty()) {
                                    aiList.add(ai);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    Logger.log(TAG, "Processed " + who);
                }
                // Everything from here on runs only when a dao was obtained, and it runs once
                // after all friends have been read.
                if (appDao != null) {
                    try {
                        // All creates happen inside one transaction on the helper's writable
                        // database, so the batch is committed in a single step.
                        SQLiteDatabase db = helper.getWritableDatabase();
                        db.beginTransaction();
                        try {
                            if (aiList.size() > 0) {
                                Logger.log(TAG,
                                        "### Start time APP INSERT "
                                                + FenviMexUtils
                                                        .getCurrentTimestamp());
                                int count = 1;
                                for (AppItem ai : aiList) {
                                    appDao.create(ai);
                                    count++;
                                }
                                Logger.log(TAG,
                                        "### End time APP INSERT "
                                                + FenviMexUtils
                                                        .getCurrentTimestamp()
                                                + " total " + count);
                            }
                            // This point is reached only if every create returned without
                            // throwing. Otherwise the finally block ends the transaction without
                            // marking it successful, which rolls it back. An empty queue simply
                            // commits an empty transaction.
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    } catch (Exception e) {
                        // Insert failures stop here, and the preference updates and broadcasts
                        // below still run.
                        e.printStackTrace();
                    }
                    // The app pass is flagged done even when the inserts failed.
                    AppPreferences.getInstance().setFirstAppProcessed();
                    Logger.log(TAG, "First App process complete");
                    // Tells local listeners that new app data is ready.
                    LocalBroadcastManager.getInstance(FenviMex.getInstance())
                            .sendBroadcast(
                                    new Intent(
                                            AppsSyncManager.DATA_AVAILABLE_ACTION));
                    // A migration is treated as finished only when the music pass is flagged done
                    // as well. The migrating flag is cleared before the broadcast, so a later run
                    // does not send the completion again.
                    if (AppPreferences.getInstance().isFirstMusicProcessed()
                            && AppPreferences.getInstance().isMigrating()) {
                        AppPreferences.getInstance().setMigrating(false);
                        LocalBroadcastManager
                                .getInstance(FenviMex.getInstance())
                                .sendBroadcast(
                                        new Intent(
                                                MigrationService.COMPLETE_ACTION));
                    }
                    // The notification is shown at most once, because setFriendsFoundFirst below
                    // makes this condition false on every later run.
                    if (AppPreferences.getInstance().isFirstMusicProcessed()
                            && AppPreferences.getInstance()
                                    .isFirstAppProcessed()
                            && !AppPreferences.getInstance()
                                    .isFriendsFoundFirst()) {
                        AppPreferences.getInstance().setFriendsFoundFirst();
                        AppPreferences.getInstance().setFriendArrived();
                        String data;
                        // fCount stays 0 if loading or parsing the stored friends list fails, so
                        // an error leads to the no-friend message.
                        int fCount = 0;
                        try {
                            data = AppDataStore.getInstance().loadAllFriends();
                            JSONObject fjso = new JSONObject(data);
                            JSONArray jsa = fjso.optJSONArray("has");
                            if (jsa != null) {
                                fCount = jsa.length();
                            } else {
                                fCount = 0;
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // the friends list includes the user's own entry
                        if (fCount == 1 || fCount == 0) {
                            // A count of 0 or 1 means no friend besides the user, and a count of 2
                            // means exactly one friend.
                            ServerApi.showNotification(
                                    FenviMex.getInstance(),
                                    FenviMex.getInstance()
                                            .getResources()
                                            .getString(
                                                    R.string.txt_myfriends_found_no_friend),
                                    FenviMex.getInstance()
                                            .getResources()
                                            .getString(
                                                    R.string.txt_myfriends_found_no_friend_line2));
                        } else if (fCount == 2) {
                            ServerApi.showNotification(
                                    FenviMex.getInstance(),
                                    FenviMex.getInstance()
                                            .getResources()
                                            .getString(
                                                    R.string.txt_myfriends_found_one_friend),
                                    FenviMex.getInstance()
                                            .getResources()
                                            .getString(
                                                    R.string.txt_myfriends_found_one_friend_line2));
                        } else {
                            String msg = FenviMex
                                    .getInstance()
                                    .getResources()
                                    .getString(
                                            R.string.txt_myfriends_found_more_friends);
                            // For example, with fCount 5 the message is formatted with 4, the
                            // number of entries other than the user's own.
                            msg = String.format(msg, fCount - 1);
                            ServerApi.showNotification(
                                    FenviMex.getInstance(),
                                    msg,
                                    FenviMex.getInstance()
                                            .getResources()
                                            .getString(
                                                    R.string.txt_myfriends_found_more_friends_line2));
                        }
                    }
                    // This update action is broadcast on every run that reaches this block,
                    // whether or not a notification was shown.
                    LocalBroadcastManager.getInstance(FenviMex.getInstance())
                            .sendBroadcast(
                                    new Intent(
                                            "COM.ACMEDEV.APPS.SYNC.UPDATE.AVAILABLE"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
