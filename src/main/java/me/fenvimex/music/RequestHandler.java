/*
 * Receives broadcasts whose action is a command code and whose "data" extra holds a JSON payload,
 * then acts on that payload. It handles liking a friend's song, asking a friend for a song,
 * accepting or rejecting a friend request, and accepting or denying a file request. Each branch
 * reads fields such as "from", "uri", "title" and "NOTIFICATION_ID" from the payload, cancels or
 * restores the matching notification, records analytics through FenviMex.mixpanel, and replies
 * through the ServerApi singleton. Caught exceptions are only printed, so a bad payload cuts a
 * branch short without any retry.
 */
package me.fenvimex.music;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalletix.ui.ToastHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import me.fenvimex.FenviMex;
import me.fenvimex.engine.ServerApi;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.music.service.FriendsMusicSyncService;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.ui.activity.DialogActivity;
import me.fenvimex.ui.activity.FriendsAppsActivity;
import me.fenvimex.ui.activity.Splash;
import me.fenvimex.util.NotificationHelper;
import me.fenvimex.util.FenviMexUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestHandler extends BroadcastReceiver {

    /**
     * Work happens only when the intent has an action and extras. The "data" extra must be a JSON
     * object string, and its fields drive each branch below.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (intent != null && intent.getAction() != null && bundle != null) {
            String data = bundle.getString("data");
            JSONObject jsonObject = null;
            try {
                // A missing "data" extra skips everything; a malformed one throws JSONException,
                // which is caught at the end of the method.
                if (data != null) {
                    jsonObject = new JSONObject(data);
                    if (jsonObject != null) {
                        String action = intent.getAction();
                        NotificationManager notificationManager;
                        // A String switch compares with equals, so the action must match a code
                        // exactly, unlike describeCode, which ignores case. An action with no case
                        // does nothing.
                        switch (action) {
                            // Restores the like notification by the id carried in the payload. It
                            // then sends the received JSON itself, relabelled with LIKE_CODE under
                            // "c", back to the sender named in "from" as the like feedback.
                            case MusicCmdConstants.LIKE_CODE:
                                final String friendNumber = jsonObject
                                        .optString("from");
                                notificationManager = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                //Restore the notification
                                new NotificationHelper(context, jsonObject
                                        .optInt("NOTIFICATION_ID")).restoreLikeNotification();
                                //Send the like feedback
                                jsonObject.put("c", MusicCmdConstants.LIKE_CODE);
                                Toast.makeText(context, "Liked " + jsonObject.optString("title"), Toast.LENGTH_SHORT).show();
                                ServerApi.getInstance().sendFeedEvent(friendNumber, jsonObject, false);
                                FenviMex.mixpanel.track("Liked friend song");
                                break;
                            // Handles a request for a song a friend is playing. The notification
                            // is cancelled first, then the file is either opened locally or
                            // requested from that friend.
                            case MusicCmdConstants.SONG_REQUEST_CODE:
                                //Release the existing notification
                                final String friendNumber2 = jsonObject
                                        .optString("from");
                                notificationManager = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                int notifId = jsonObject.optInt("NOTIFICATION_ID");

                                // optInt yields 0 when NOTIFICATION_ID is absent, so cancel then
                                // targets id 0.
                                notificationManager.cancel(notifId);

                                //If the file is available open it in the player,
                                //otherwise look it up and send a file request to the friend

                                boolean available = jsonObject.optBoolean("available");
                                final String songTitle = jsonObject.optString("title");
                                final String duration = jsonObject
                                        .optString("duration");
                                // A missing "available" reads as false, so the lookup path is
                                // taken. A missing title or duration reads as "" and then matches
                                // no row, so nothing is sent.
                                if (available) {//Open the file
                                    MusicUtils.openAudioFile(context, jsonObject.optString("uri"));
                                } else if (songTitle != null && duration != null) {
                                    MusicHelper dbHelper = MusicHelper.getDbHelper();
                                    try {
                                        Dao<MusicItem, Long> musicItemDao = dbHelper.getDao();
                                        QueryBuilder<MusicItem, Long> builder = musicItemDao.queryBuilder();
                                        // A song is matched by owner number, title and duration
                                        // together; duration is compared as the string read from
                                        // the payload.
                                        builder.where().eq("who", friendNumber2).and().eq("title", songTitle).and().eq("duration", duration);
                                        PreparedQuery<MusicItem> prepare = builder.prepare();
                                        List<MusicItem> query = musicItemDao.query(prepare);
                                        // No match means no toast and no request; with several
                                        // matches, only the first row is requested.
                                        if (!query.isEmpty()) {
                                            MusicItem musicItem = query.get(0);
                                            ToastHelper.show(context, "Request sent for " + songTitle);
                                            FenviMex.mixpanel.getPeople().set("Song downloaded via PingOO", true);
                                            JSONObject props = new JSONObject();
                                            props.put("Source", "SongPlayingNotification");
                                            props.put("PingOODirect", false);
                                            props.put("friend", friendNumber2);

                                            FenviMex.mixpanel.track("SongRequested", props);
                                            FenviMex.mixpanel.flush();
                                            // The request is built from the stored row, so it
                                            // carries that row's uri, title and duration plus this
                                            // device's number, not the values from the
                                            // notification payload.
                                            ServerApi.getInstance().sendFeedEventDefault(
                                                    friendNumber2,
                                                    MusicUtils.buildFileRequestJSON(musicItem));
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            // Friend request accepted from a notification. The steps run in order:
                            // update the stored friends list, start the sync, clear the
                            // notification, record analytics, tell the friend, then open the
                            // friend's screen.
                            case "3002":
                                //Accepted -- download updated list of friends
                                final String from = jsonObject.optString("from");

                                // A one-element array holding the new friend's number, passed to
                                // sendFriendApps further down.
                                JSONArray array = new JSONArray();
                                array.put(from);

                                //Add other friend to having friends list
                                String allFriends;
                                try {
                                    // Appends the friend to the "has" array of the stored friends
                                    // JSON and saves it back; the JSON is saved unchanged if "has"
                                    // is absent. Only IOException is caught here, so a stored
                                    // string that does not parse throws JSONException to the outer
                                    // catch, which ends the branch before any later step.
                                    allFriends = AppDataStore.getInstance().loadAllFriends();
                                    JSONObject myFriends = new JSONObject(allFriends);
                                    JSONArray has = myFriends.optJSONArray("has");
                                    if (has != null) {
                                        has.put(from);
                                    }
                                    AppDataStore.getInstance().saveAllFriends(myFriends.toString());
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }

                                //sync friends' music and fetch the friend's apps
                                try {
                                    // Both calls share one try, so an IOException from startSync
                                    // also skips sendFriendApps.
                                    FriendsMusicSyncService.startSync(context);
                                    ServerApi.getInstance().sendFriendApps(array);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                //Remove the notification
                                notificationManager = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager
                                        .cancel(jsonObject.optInt("NOTIFICATION_ID"));

                                //Track the response
                                JSONObject responseDetails = new JSONObject();
                                try {
                                    responseDetails.put("Response", "Accepted");
                                    responseDetails.put("Source", "notification");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                FenviMex.mixpanel.track("FRequestResponded", responseDetails);
                                FenviMex.mixpanel.flush();

                                //notify friend that we are friends
                                ServerApi.getInstance().sendFriendAccept(from, new NetworkManager.StringCallback() {
                                    // The callback is empty, so the outcome of the accept message
                                    // changes nothing here.
                                    @Override
                                    public void onResult(Boolean hasError, String response) {
                                    }
                                });

                                //move to the friend's view
                                Intent intent2 = new Intent(context, FriendsAppsActivity.class);
                                // A receiver's context is not an Activity, so NEW_TASK is required
                                // to start one from here; the same applies to the other
                                // startActivity calls in this class.
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent2.putExtra("Source", "NotificationDeepLink");
                                // The friend's number travels in the "fnumber" extra.
                                intent2.putExtra("fnumber", from);
                                context.startActivity(intent2);

                                break;
                            // File request denied. The branch clears the notification, shows a
                            // toast, passes the requester's number and song uri to
                            // DialogActivity.rejectRequest, then clears the stored pending
                            // notification.
                            case MusicCmdConstants.FILE_REQUEST_DENIED_CODE: //File request denied

                                notificationManager = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager
                                        .cancel(jsonObject.optInt("NOTIFICATION_ID"));

                                Toast.makeText(context, "Request denied", Toast.LENGTH_SHORT).show();

                                String from1 = jsonObject.optString("from");
                                String uri = jsonObject.optString("uri");

                                try {
                                    // A SQLException here is only printed, and the pending
                                    // notification below is still cleared.
                                    DialogActivity.rejectRequest(context, from1, uri);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }

                                //Clear the pending notification
                                AppPreferences.getInstance().setFenvimexPendingNotification(null);
                                break;
                            // File request accepted. The branch counts and tracks the response
                            // first, then clears the notification and hands the requester's number
                            // and uri to DialogActivity.acceptRequest.
                            case MusicCmdConstants.FILE_REQUEST_ACCEPTED_CODE: //File request accepted
                                JSONObject responseDetails2 = new JSONObject();
                                try {
                                    responseDetails2.put("Response", "Accepted");
                                    responseDetails2.put("Source", "Notification");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                FenviMexUtils.incrementCounter("Number of requests responded");
                                FenviMex.mixpanel.track("RequestReceivedAknowledgement", responseDetails2);
                                FenviMex.mixpanel.flush();

                                notificationManager = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager
                                        .cancel(jsonObject.optInt("NOTIFICATION_ID"));

                                Toast.makeText(context, "Request accepted", Toast.LENGTH_SHORT).show();

                                String from2 = jsonObject.optString("from");
                                String uri2 = jsonObject.optString("uri");

                                try {
                                    // As with the denial, a SQLException is printed and the
                                    // pending notification is cleared regardless.
                                    DialogActivity.acceptRequest(context, from2, uri2);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }

                                //Clear the pending notification
                                AppPreferences.getInstance().setFenvimexPendingNotification(null);
                                break;
                            // Friend request rejected. The notification is cleared and the
                            // response tracked before the rejection is sent.
                            case "3003": //Friend request rejected
                                final String from3 = jsonObject.optString("from");
                                //Remove the notification
                                notificationManager = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager
                                        .cancel(jsonObject.optInt("NOTIFICATION_ID"));

                                JSONObject responseDetails3 = new JSONObject();
                                try {
                                    responseDetails3.put("Response", "Rejected");
                                    responseDetails3.put("Source", "notification");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                FenviMex.mixpanel.track("FRequestResponded", responseDetails3);
                                FenviMex.mixpanel.flush();

                                //Tell the friend the request was rejected, then open the app
                                ServerApi.getInstance().sendFriendReject(from3, new NetworkManager.StringCallback() {
                                    // Splash opens only once sendFriendReject calls back, whatever
                                    // hasError says. context is declared final so this anonymous
                                    // class can use it, and the inner intent is a separate local
                                    // variable.
                                    @Override
                                    public void onResult(Boolean hasError, String response) {
                                        Intent intent = new Intent(context, Splash.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                });
                                break;
                        }
                    }
                }
            } catch (JSONException e1) {
                // Any JSONException that escapes a branch lands here and abandons the rest of that
                // branch, leaving only a printed stack trace.
                e1.printStackTrace();
            }
        }
    }
}
