/*
 * Fetches the songs of the user's friends from the server and stores the new ones locally.
 * startSync queues an intent that the worker thread handles. It needs a stored number and the
 * saved friends JSON, which is posted through ServerApi.fetchFriendsSongs. The callback reads the
 * response entry for that number, turns each friend's song objects into MusicItem rows with Gson,
 * drops those already stored and inserts the rest in one transaction. Afterwards it updates
 * preferences, sends local broadcasts, shows a one-time notification about friends found and ends
 * a pending migration.
 */
package me.fenvimex.music.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.fenvimex.FenviMex;
import me.fenvimex.engine.AppsSyncManager;
import me.fenvimex.engine.MigrationService;
import me.fenvimex.engine.ServerApi;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.Logger;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsMusicSyncService extends IntentService {

    static final String TAG = FriendsMusicSyncService.class.getSimpleName();

    /**
     * Only intents carrying this action are handled, and the comparison ignores case.
     */
    private static final String SYNC_START_ACTION = "ME.FENVIMEX.FRIENDS.MUSIC.SERVICE.SYNC.START";

    public FriendsMusicSyncService() {
        super("COM.EXAMPLE.FRIENDSMUSIC.SYNC");
    }

    public static void startSync(Context context) {
        Intent sync = new Intent(context, FriendsMusicSyncService.class);
        sync.setAction(SYNC_START_ACTION);
        context.startService(sync);
    }

    /**
     * Returns null when the friends data cannot be loaded or parsed; the caller then skips the
     * sync, and it also stops on an empty object.
     */
    public JSONObject fetchFriendsJson() {
        JSONObject jsonFriends = null;
        try {
            String jsonData = AppDataStore.getInstance().loadAllFriends();
            jsonFriends = new JSONObject(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonFriends;
    }

    /**
     * Returns early with no server call when the intent is null, the action differs, no number is
     * stored, or the friends JSON is missing or empty.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        if (SYNC_START_ACTION.equalsIgnoreCase(intent.getAction())) {
            final String number = AppPreferences.getInstance().getNumber();
            if (number == null) {
                return;
            }

            final JSONObject jsonPayload = fetchFriendsJson();
            if (jsonPayload == null || jsonPayload.length() == 0) return;

            ServerApi.getInstance().fetchFriendsSongs(jsonPayload, new NetworkManager.StringCallback() {
                @Override
                public void onResult(Boolean success, String content) {
                    // A failed request or an empty body ends the sync silently: no broadcast is
                    // sent and the migration flag stays as it was.
                    if (!success || content == null) return;

                    try {
                        Logger.log(TAG, "Friends Music processing start " + FenviMexUtils.getCurrentTimestamp());
                        JSONObject jsonObject = new JSONObject(content);
                        // The response is keyed first by the user's number, then by friend, and
                        // each friend maps to an array of song objects, like {number: {friendA:
                        // [song, song]}}. A missing entry for the number returns here, before the
                        // migration step.
                        jsonObject = jsonObject.optJSONObject(number);
                        if (jsonObject == null) return;
                        Iterator<String> friendsIter = jsonObject.keys();

                        // getDbHelper only returns the instance stored by MusicHelper.init, so
                        // init must have run before this callback.
                        MusicHelper dbHelper = MusicHelper.getDbHelper();
                        try {
                            Dao<MusicItem, Long> simpleDao = dbHelper.getDao();
                            // New items are checked only against rows already stored, and nothing
                            // is inserted until every friend has been read, so two equal songs in
                            // one response are both kept.
                            List<MusicItem> musicItemsList = new ArrayList<MusicItem>();
                            JSONArray musicArrayJson;
                            while (friendsIter.hasNext()) {
                                // The duplicate query matches on this key, but the item's own who
                                // field comes only from its JSON.
                                String who = friendsIter.next();

                                MusicItem item;
                                musicArrayJson = jsonObject.optJSONArray(who);
                                if (musicArrayJson != null && musicArrayJson.length() > 0) {
                                    int length = musicArrayJson.length();
                                    for (int i = 0; i < length; i++) {
                                        try {
                                            // A null entry makes toString throw; the catch below
                                            // logs it and skips only that item.
                                            JSONObject musicJson = musicArrayJson.optJSONObject(i);
                                            Gson gson = new Gson();
                                            item = gson.fromJson(musicJson.toString(), MusicItem.class);

                                            //check if it already exist!!
                                            QueryBuilder<MusicItem, Long> builder = simpleDao.queryBuilder();
                                            Where<MusicItem, Long> where = builder.where();
                                            SelectArg selectArgTitle = new SelectArg(item.getTitle());
                                            SelectArg selectArgUri = new SelectArg(item.getUri());
                                            // A checksum counts as missing when it is null or the
                                            // text "null" in any case, and then uri and title
                                            // together identify the song. For example, checksum
                                            // "null" for friend F matches rows with who F and the
                                            // same uri and title.
                                            if (item.getChecksum() != null && !item.getChecksum().equalsIgnoreCase("null")) {
                                                where.eq("who", who).and().eq("checksum", item.getChecksum());
                                            } else {
                                                where.eq("who", who).and().eq("uri", selectArgUri).and().eq("title", selectArgTitle);
                                            }

                                            PreparedQuery<MusicItem> preparedQuery = builder.prepare();
                                            List<MusicItem> list = simpleDao.query(preparedQuery);
                                            if (list != null && list.size() == 0)
                                                musicItemsList.add(item);
                                        } catch (Exception e) {
                                            Log.e(TAG, e.toString());
                                            continue;
                                        }
                                    }
                                }
                            }

                            // All inserts share one transaction that is committed once; a failing
                            // create is caught inside the loop, so the other rows still commit.
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            db.beginTransaction();
                            try {
                                int j = 1;

                                Logger.log(TAG, "### Start time Music INSERT " + FenviMexUtils.getCurrentTimestamp());
                                for (MusicItem musicItem : musicItemsList) {

                                    try {
                                        simpleDao.create(musicItem);
                                        j++;
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Logger.log(TAG, "### End time Music INSERT " + FenviMexUtils.getCurrentTimestamp());
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }
                            // countOf counts every row in the table, not only the ones just
                            // inserted, so this also holds when nothing new arrived but rows were
                            // stored earlier.
                            if (simpleDao.countOf() > 0) {
                                AppPreferences.getInstance().setFirstMusicProcessed();
                                LocalBroadcastManager.getInstance(FriendsMusicSyncService.this)
                                        .sendBroadcast(new Intent(AppsSyncManager.DATA_AVAILABLE_ACTION));
                                // notify once about the friends found
                                if (AppPreferences.getInstance().isFirstMusicProcessed() &&
                                        !(AppPreferences.getInstance().isFriendsFoundFirst())) {
                                    // Setting this flag here makes the notification below show
                                    // only once, on the first sync that reaches this point.
                                    AppPreferences.getInstance().setFriendsFoundFirst();
                                    AppPreferences.getInstance().setFriendArrived();

                                    int friend_count = 0;
                                    try {
                                        String jsonData = AppDataStore.getInstance().loadAllFriends();
                                        // The count reads the "has" array of the saved friends
                                        // data again; if the array is missing or cannot be read,
                                        // the count stays 0.
                                        JSONArray arrHas = new JSONObject(jsonData).optJSONArray("has");
                                        if (arrHas != null)
                                            friend_count = arrHas.length();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // fewer than two entries: no friend found
                                    // exactly two entries: one friend found
                                    // more entries: several friends found
                                    if (friend_count == 1 || friend_count == 0) {
                                        //No friend found
                                        ServerApi.showNotification(FenviMex.getInstance(), FenviMex.getInstance().getResources().getString(R.string.txt_myfriends_found_no_friend),
                                                FenviMex.getInstance().getResources().getString(R.string.txt_myfriends_found_no_friend_line2));
                                    } else if (friend_count == 2) {
                                        //One friend found
                                        ServerApi.showNotification(FenviMex.getInstance(), FenviMex.getInstance().getResources().getString(R.string.txt_myfriends_found_one_friend),
                                                FenviMex.getInstance().getResources().getString(R.string.txt_myfriends_found_one_friend_line2));
                                    } else {
                                        //Multiple friend can be shown
                                        String text = FenviMex.getInstance().getResources().getString(R.string.txt_myfriends_found_more_friends);
                                        // The format argument is one less than the entry count, so
                                        // five entries in "has" give 4.
                                        text = String.format(text, friend_count - 1);
                                        ServerApi.showNotification(FenviMex.getInstance(), text,
                                                FenviMex.getInstance().getResources().getString(R.string.txt_myfriends_found_more_friends_line2));
                                    }
                                }
                            }
                            // The friends' songs are stored, whether or not they had any: a
                            // migration ends here.
                            if (AppPreferences.getInstance().isMigrating()) {
                                //user is migrating
                                AppPreferences.getInstance().setMigrating(false);
                                // COMPLETE_ACTION goes out only when the migrating flag was set,
                                // and only if no SQLException was thrown above.
                                LocalBroadcastManager.getInstance(FriendsMusicSyncService.this)
                                        .sendBroadcast(new Intent(MigrationService.COMPLETE_ACTION));
                            }

                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
