package me.fenvimex.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import me.fenvimex.engine.ServerApi;
import me.fenvimex.music.MusicCmdConstants;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.music.service.UpDownManager;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex.util.NotificationHelper;
import me.fenvimex2.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the user whether to send a friend the song they asked for. The "data" extra holds the
 * request as it was pushed: {"from", "uri", "title", ...}.
 */
public class DialogActivity extends Activity {

    public static final String TAG = DialogActivity.class.getSimpleName();

    String sender;
    String songUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JSONObject request = new JSONObject(getIntent().getStringExtra("data"));
            // optString gives "" for a missing key, so sender and songUri are empty rather than
            // null.
            sender = request.optString("from");
            songUri = request.optString("uri");
            // Not cancelable, so back cannot dismiss the dialog; the user has to accept or reject.
            new AlertDialog.Builder(this)
                    .setTitle(String.format(getString(R.string.str_song_request_title),
                            FenviMexUtils.getContactName(this, sender)))
                    .setMessage(request.optString("title"))
                    .setPositiveButton(R.string.str_song_request_accept, new ConfirmDialogListener(this))
                    .setNegativeButton(R.string.str_song_request_reject, new RejectDialogListener(this))
                    .setCancelable(false)
                    .show();
        } catch (JSONException e) {
            e.printStackTrace();
            // With unreadable data the activity closes without showing any dialog.
            finish();
        }
    }

    /**
     * Sends the friend the accepted reply (5002) for the song of ours at uri, then uploads it.
     */
    public static void acceptRequest(Context context, String from, String uri) throws SQLException {
        MusicItem song = findOwnSong(uri);
        if (song != null) {
            // The reply goes out before the upload starts, so the friend hears of the accept
            // first.
            sendResponse(from, song, MusicCmdConstants.FILE_REQUEST_ACCEPTED_CODE);
            startUpload(context, from, FenviMexUtils.getContactName(context, from), song);
        }
    }

    /**
     * Sends the friend the rejected reply (5001) for the song of ours at uri.
     */
    public static void rejectRequest(Context context, String from, String uri) throws SQLException {
        MusicItem song = findOwnSong(uri);
        if (song != null) {
            sendResponse(from, song, MusicCmdConstants.FILE_REQUEST_DENIED_CODE);
        }
    }

    /**
     * Uploads the song with a progress notification; FileUploadListener tells the peer (5003)
     * once it is up, and the peer's device downloads it.
     */
    public static void startUpload(Context context, String peer, String name, MusicItem item) {
        // The application context is used so the notification and the upload listener do not hold
        // on to the calling activity.
        Context appContext = context.getApplicationContext();
        // The notification id comes from the uri's hash, so two uploads of the same song share one
        // notification.
        NotificationHelper helper = new NotificationHelper(appContext, item.getUri().hashCode());
        // With request code 0 and FLAG_UPDATE_CURRENT, every such notification shares one intent
        // that opens the splash screen.
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0,
                new Intent(appContext, Splash.class), PendingIntent.FLAG_UPDATE_CURRENT);
        helper.showNotificationWithImage(peer, contentIntent, R.mipmap.ic_launcher, "Sending...",
                String.format("Sending %s to %s", item.getTitle(), name), "", false, false, false);
        UpDownManager.getInstance().upload(item.getUri(),
                new FileUploadListener(helper, item, item.getUri(), peer, appContext));
    }

    private static MusicItem findOwnSong(String uri) throws SQLException {
        Dao<MusicItem, Long> dao = MusicHelper.getDbHelper().getDao();
        QueryBuilder<MusicItem, Long> queryBuilder = dao.queryBuilder();
        // SelectArg binds the uri as a parameter, so quotes in it cannot change the query; "who"
        // matches the same owner as My Music.
        queryBuilder.where().eq("uri", new SelectArg(uri)).and().eq("who", "000000000000");
        List<MusicItem> songs = dao.query(queryBuilder.prepare());
        // If several rows match, the first is used; if none match, accept and reject send nothing.
        return songs.isEmpty() ? null : songs.get(0);
    }

    private static void sendResponse(String to, MusicItem song, String code) {
        try {
            JSONObject json = new JSONObject();
            json.put("from", AppPreferences.getInstance().getNumber());
            json.put("c", code);
            json.put("uri", song.getUri());
            json.put("title", song.getTitle());
            json.put("duration", song.getDuration());
            ServerApi.getInstance().sendFeedEvent(to, json, false);
        } catch (JSONException e) {
            // If building the JSON fails, no reply is sent.
            e.printStackTrace();
        }
    }
}
