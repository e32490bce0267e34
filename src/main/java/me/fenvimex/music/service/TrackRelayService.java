package me.fenvimex.music.service;

import android.app.IntentService;
import android.content.Intent;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import me.fenvimex.engine.ServerApi;
import me.fenvimex.friends.db.Friend;
import me.fenvimex.friends.db.FriendsHelper;
import me.fenvimex.music.MusicUtils;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the user's friends which of the user's songs is playing now: each friend gets the presence
 * ping (5005) with the song's uri, title and duration, which shows them a like / get-it
 * notification. The "track" extra of the player's broadcast names the song; a track is relayed
 * once, and not at all when the user has turned the broadcast off.
 */
public class TrackRelayService extends IntentService {

    static final String TAG = TrackRelayService.class.getSimpleName();

    public TrackRelayService() {
        super("FenviMexTrackRelayService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppPreferences prefs = AppPreferences.getInstance();
        String track = intent.getStringExtra("track");
        // A missing "playing" extra counts as playing. A track equal to the last one relayed is
        // skipped, so repeated broadcasts for one song send once.
        if (!prefs.isValid() || !prefs.isPlayingMusicBroadcast()
                || !intent.getBooleanExtra("playing", true)
                || track == null || track.equals(prefs.getLastTrack())) {
            return;
        }
        // The track is recorded before the lookup, so a repeat broadcast of a track that is not
        // among the user's songs is not looked up again.
        prefs.setLastTrack(track);
        try {
            Dao<MusicItem, Long> musicDao = MusicHelper.getDbHelper().getDao();
            QueryBuilder<MusicItem, Long> songQuery = musicDao.queryBuilder();
            // SelectArg binds the title as a parameter, so a quote in a title cannot break the
            // SQL. The match is on the exact title.
            songQuery.where().eq("who", "000000000000").and().eq("title", new SelectArg(track));
            List<MusicItem> songs = musicDao.query(songQuery.prepare());
            if (songs.isEmpty()) {
                Logger.log(TAG, "Not in my songs: " + track);
                return;
            }
            // When several songs share the title, the first row returned is used.
            MusicItem song = songs.get(0);
            JSONObject ping = MusicUtils.buildPingJSON();
            ping.put("uri", song.getUri());
            ping.put("title", song.getTitle());
            ping.put("duration", song.getDuration());

            Dao<Friend, Long> friendsDao = FriendsHelper.getDbHelper().getDao();
            QueryBuilder<Friend, Long> friendQuery = friendsDao.queryBuilder();
            friendQuery.where().eq("isFriend", 1);
            for (Friend friend : friendsDao.query(friendQuery.prepare())) {
                // The same ping object goes to each friend, one send per friend.
                ServerApi.getInstance().sendFeedEvent(friend.getNumber(), ping, true);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
