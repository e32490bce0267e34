package me.fenvimex.music.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.network.ApiUrls;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.Logger;

/**
 * Sends the user's own songs that the server does not have yet, so friends can fetch them, and
 * marks them synced once the server has accepted them.
 */
public class MyMusicSyncService extends IntentService {

    static final String TAG = MyMusicSyncService.class.getSimpleName();

    private static final String SYNC_START_ACTION = "ME.FENVIMEX.MY.MUSIC.SERVICE.SYNC.START";

    // The "who" of the user's own songs; friends' songs carry the friend's number.
    private static final String MY_SONGS = "000000000000";

    public MyMusicSyncService() {
        // The name given here is the name of the worker thread.
        super("COM.EXAMPLE.MYMUSIC.SYNC");
    }

    public static void startSync(Context context) {
        Intent sync = new Intent(context, MyMusicSyncService.class);
        sync.setAction(SYNC_START_ACTION);
        context.startService(sync);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with any other action are ignored.
        if (!SYNC_START_ACTION.equalsIgnoreCase(intent.getAction())) return;

        String number = AppPreferences.getInstance().getNumber();
        // The server files the songs under the user's number, so there is nothing to send without it.
        if (number == null) return;

        try {
            final Dao<MusicItem, Long> dao = MusicHelper.getDbHelper().getDao();
            // Selects only the user's own songs not yet marked synced. They stay unsynced until
            // the success reply, so a second start before that reply sends them again.
            final List<MusicItem> songs = dao.queryBuilder().where()
                    .eq("who", MY_SONGS).and().eq("synced", false).query();
            if (songs.isEmpty()) return;

            // A LinkedHashMap keeps "who" ahead of "has" in the JSON.
            Map<String, Object> payload = new LinkedHashMap<String, Object>();
            payload.put("who", number);
            // Gson writes every field of each song, including id and synced.
            payload.put("has", songs);
            Map<String, String> params = new HashMap<String, String>();
            params.put("json", new Gson().toJson(payload));
            Logger.log(TAG, "Sending " + songs.size() + " songs");

            // The callback runs after onHandleIntent has returned, which is why songs and dao are
            // final.
            NetworkManager.getInstance().postData(ApiUrls.uploadMySongsUrl(), params, new NetworkManager.StringCallback() {
                @Override
                public void onResult(Boolean success, String content) {
                    // On failure nothing is marked, so the same songs go out on the next sync.
                    if (!success) {
                        Logger.log(TAG, "My music sync failed " + content);
                        return;
                    }
                    try {
                        // Songs are updated one at a time. An SQLException partway leaves the
                        // earlier ones synced and skips setMyMusicSyncComplete.
                        for (MusicItem song : songs) {
                            song.setSynced(true);
                            dao.update(song);
                        }
                        AppPreferences.getInstance().setMyMusicSyncComplete();
                        Logger.log(TAG, "My music sync complete, " + songs.size() + " songs");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
