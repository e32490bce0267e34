package me.fenvimex.engine;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.fenvimex.FenviMex;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.network.ApiUrls;
import me.fenvimex.network.DeviceInfo;
import me.fenvimex.network.FileDownloadRequest;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex.util.Logger;
import me.fenvimex.util.NotificationHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the app's own server. Every request is a form whose "json" field holds
 * {"who": sender's number, "has": payload}; each reply goes to the engine callback of its job.
 */
public class ServerApi {
    static final String TAG = ServerApi.class.getSimpleName();

    // cleared when a sync reply has been handed to the listeners
    public static Boolean enabled = true;

    private static ServerApi instance = null;

    Context context;
    // JSON listeners waiting for a sync reply
    final ArrayList<NetworkManager.JsonCallback> listeners = new ArrayList<NetworkManager.JsonCallback>();

    public interface SyncCallback {
        void onResult(Boolean result);
    }

    public interface RegisterCallback {
        void onResult(Boolean result);
    }

    public interface InviteCallback {
        void onResult(Boolean result);
    }

    public interface StringResultCallback extends NetworkManager.StringCallback {
    }

    private ServerApi(Context context) {
        this.context = context;
    }

    /**
     * synchronized keeps concurrent first calls from building two instances.
     */
    public static synchronized ServerApi getInstance() {
        if (instance == null) {
            instance = new ServerApi(FenviMex.getInstance());
        }
        return instance;
    }

    /**
     * who and has travel as one JSON text in the form field "json". A null has is not stored by
     * org.json, so the request then carries only who.
     */
    private void post(String url, String who, Object has, NetworkManager.StringCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("who", who);
            json.put("has", has);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("json", json.toString());
        NetworkManager.getInstance().postData(url, params, callback);
    }

    private void post(String url, Object has, NetworkManager.StringCallback callback) {
        // The sender is the number stored for this user.
        post(url, AppPreferences.getInstance().getNumber(), has, callback);
    }

    /* REGISTRATION */

    public void requestVerificationCode(String number, boolean repeat, NetworkManager.StringCallback callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("mvc", AppPreferences.getInstance().getMvc());
            request.put("repeat", repeat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // who is the number being verified, not the stored one.
        post(ApiUrls.signupOrSigninUrl(), number, request, new LoggingForwardCallback(this, callback));
    }

    /**
     * Signs the verified number up, or in again, with the code it received and this device; the
     * reply's status and rout reach the callback through AccountStatusCallback.
     */
    public void signUp(RegisterCallback callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("mvc", AppPreferences.getInstance().getMvc());
            request.put("device", DeviceInfo.getInstance().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(ApiUrls.signupOrSigninUrl(), request, new AccountStatusCallback(this, callback));
    }

    public void sendPushRegistration(String regId, NetworkManager.StringCallback callback) {
        post(ApiUrls.pushRegistrationUrl(), regId, new LoggingForwardCallback(this, callback));
    }

    public void sendRegistrationInfo(NetworkManager.StringCallback callback) {
        post(ApiUrls.getAppsUrl(), DeviceInfo.getInstance().toJson(), callback);
    }

    /**
     * Stops handing sync replies to the given listener, or to every listener when it is null.
     */
    public void ignore(NetworkManager.JsonCallback listener) {
        // Guarded by the list itself; code that hands replies to the listeners must hold the same
        // lock.
        synchronized (listeners) {
            if (listener == null) {
                listeners.clear();
            } else {
                listeners.remove(listener);
            }
        }
    }

    public void fetchConfig(JSONObject params, NetworkManager.ProgressCallback callback) {
        post(ApiUrls.configServiceUrl(), params, new CacheAndForwardCallback(this, callback));
    }

    public void acknowledge(String id) {
        post(ApiUrls.pushAcknowledgementUrl(), id, new IgnoreResultCallback(this));
    }

    /* FRIENDS */

    /**
     * Asks which of the uploaded contacts use the app; the reply is stored as the friends list.
     */
    public void sendWhoInfo(NetworkManager.ItemCallback callback) {
        JSONArray numbers = new JSONArray();
        try {
            // The keys of the stored contacts are sent as the numbers to look up.
            Iterator<String> keys = new JSONObject(AppDataStore.getInstance().loadContacts()).keys();
            while (keys.hasNext()) {
                numbers.put(keys.next());
            }
        } catch (IOException | JSONException e) {
            // When contacts are missing or unreadable, the callback hears false with the error
            // text and nothing is sent.
            Logger.log(TAG, "No contacts to look up " + e);
            if (callback != null) {
                callback.onResult(false, e.toString());
            }
            return;
        }
        post(ApiUrls.findFriendsUrl(), numbers, new ResponseDispatcher(this, callback));
    }

    public void sendWho() {
        // With a null payload, the server learns only who joined.
        post(ApiUrls.joiningPushUrl(), null, new DataRefreshCallback(this));
    }

    public void sendUtmReferral() throws UnsupportedEncodingException {
        String referrer = AppPreferences.getInstance().getReferrerData();
        // Without a stored referrer there is nothing to report.
        if (referrer == null) {
            return;
        }
        // Only the encoded = and & are decoded, which is enough for the query to split. For
        // example, "utm_source%3Dx%26a%3Db" becomes utm_source=x and a=b. Other escapes stay as
        // they are.
        Map<String, String> params = FenviMexUtils.parseQueryString(referrer.replace("%3D", "=").replace("%26", "&"));
        post(ApiUrls.invitePostBackUrl(), new JSONObject(params),
                new ShareSongsCallback(this, params.get("utm_source")));
    }

    public void fetchFriendList(NetworkManager.StringCallback callback) {
        post(ApiUrls.getFriendsListUrl(), null, new FriendListUpdateCallback(this, callback));
    }

    public void fetchFriendListQuiet() {
        post(ApiUrls.getFriendsListUrl(), null, new FriendListSyncCallback(this));
    }

    public void sendFriendAccept(String number, NetworkManager.StringCallback callback) {
        // 3002 accepts and 3003 rejects, the same codes the friend pushes carry.
        post(ApiUrls.friendRequestApiUrl(), friendRequest(number, "3002"), new FriendAcceptCallback(this, number, callback));
    }

    public void sendFriendReject(String number, NetworkManager.StringCallback callback) {
        post(ApiUrls.friendRequestApiUrl(), friendRequest(number, "3003"), new FriendRejectCallback(this, number, callback));
    }

    private JSONObject friendRequest(String number, String code) {
        JSONObject request = new JSONObject();
        try {
            request.put("friend", number);
            request.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    public void sendSkippedContacts(JSONObject skippedContacts) {
        post(ApiUrls.invalidContactsApiUrl(), skippedContacts, new SkippedContactsLogCallback(this));
    }

    /* APPS */

    public void sendFriendAppsIfAny() throws JSONException, IOException {
        // Friends are the "has" array of the stored friends file. When it is absent or empty, only
        // the virtual friend's apps are fetched.
        JSONArray friends = new JSONObject(AppDataStore.getInstance().loadAllFriends()).optJSONArray("has");
        if (friends != null && friends.length() > 0) {
            sendFriendApps(friends);
        }
        // the virtual friend's apps, fetched once
        new Thread(new AppsFetchTask(this)).start();
    }

    public void sendFriendApps(JSONArray friends) throws IOException {
        post(ApiUrls.getUserAppsUrl(), friends, new ThreadStartCallback(this));
    }

    /**
     * Sends a text, such as an invite link, to the link shortener; the reply's "has" is the short
     * link.
     */
    public void shortenLink(String text, StringResultCallback callback) {
        post(ApiUrls.linkShortenerUrl(), text, callback);
    }

    /* FEED AND MUSIC */

    public void sendFeed(JSONObject feed, NetworkManager.StringCallback callback) {
        post(ApiUrls.feedReceiverUrl(), feed, new FeedEventCallback(this, callback));
    }

    public void sendFeedQuiet(JSONObject feed) {
        // Passes a null callback on to FeedEventCallback.
        sendFeed(feed, null);
    }

    /**
     * Fetches the feed events the server keeps for the user; FeedEventsParser stores the new ones
     * and then tells the callback.
     */
    public void fetchFeed(NetworkManager.StringCallback callback) {
        post(ApiUrls.getFeedUrl(), null, new FeedEventsParser(this, callback));
    }

    /**
     * Relays a music event to a friend, who receives it as a push of type 0099; a quiet send does
     * not log the outcome.
     */
    public void sendFeedEvent(String peer, JSONObject event, boolean quiet) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("to", peer);
        message.put("data", event);
        post(ApiUrls.p2pUrl(), message, quiet ? new IgnoreResultCallback(this) : new MessageSentCallback(this));
    }

    public void sendFeedEventDefault(String peer, JSONObject event) throws JSONException {
        sendFeedEvent(peer, event, false);
    }

    public void sendMusicEvent(MusicItem song, String from) {
        JSONObject event = new JSONObject();
        try {
            event.put("from", from);
            // The song goes through Gson and is parsed back, so it nests as a JSON object rather
            // than as a quoted string.
            event.put("song", new JSONObject(new Gson().toJson(song)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(ApiUrls.updateSongsUrl(), event, new MusicUpdateLogCallback(this));
    }

    public void sendShareSongs(JSONArray songs, String uid) {
        JSONObject share = new JSONObject();
        try {
            share.put("uid", uid);
            share.put("songs", songs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(ApiUrls.shareSongsApiUrl(), share, new MusicUpdateResultCallback(this));
    }

    /**
     * Fetches the songs of the friends listed in the given friends JSON.
     */
    public void fetchFriendsSongs(JSONObject friends, NetworkManager.StringCallback callback) {
        post(ApiUrls.getUserSongsUrl(), friends, new LoggingForwardCallback(this, callback));
    }

    public void queueRequest(String url, FileDownloadRequest.DownloadCallback callback) {
        NetworkManager.getInstance().addRequest(new FileDownloadRequest(url, callback));
    }

    public static void showNotification(Context context, String title, String text) {
        // The id is the title's hash, so messages with the same title share an id.
        new NotificationHelper(context, title.hashCode()).showTitledMessage(title, text);
    }
}
