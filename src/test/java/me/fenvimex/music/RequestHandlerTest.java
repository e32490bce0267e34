package me.fenvimex.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.fenvimex.FenviMex;
import me.fenvimex.Host;
import me.fenvimex.engine.GcmPushReceiver;
import me.fenvimex.engine.ServerApi;
import me.fenvimex.friends.db.Friend;
import me.fenvimex.friends.db.FriendsHelper;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.music.service.MusicReceiver;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.ui.activity.FriendsAppsActivity;
import me.fenvimex.ui.activity.Splash;
import me.fenvimex2.R;

/**
 * Friend and song requests answered from their notifications: a push reaches the app, the
 * notification's buttons go to RequestHandler, and the answer reaches the back end and the friend.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestHandlerTest {
    static final String ME = "9876500001";
    static final String FRIEND = "9876500002";
    static final String NEW = "9876500003";
    static final String STRANGER = "9876500009";

    // the phone's address book, as both devices have it
    public static class Contacts extends ContentProvider {
        /**
         * Keyed by number and kept across tests; start() names only FRIEND and ME, so NEW and
         * STRANGER stay nameless.
         */
        static final Map<String, String> names = new HashMap<String, String>();

        /**
         * The last path segment is the number looked up; an unknown number gives an empty cursor.
         */
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            String name = names.get(uri.getLastPathSegment());
            if (name != null) {
                // The name is only filled in when the first requested column is the display name;
                // any other first column gets a null cell.
                cursor.addRow(new Object[]{ContactsContract.PhoneLookup.DISPLAY_NAME.equals(columns[0]) ? name : null});
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    BackendServer server;
    Context app;
    NotificationManager notifications;

    @Before
    public void start() throws Exception {
        server = new BackendServer();
        System.setProperty("fenvimex.api.url", server.url());
        app = FenviMex.getInstance();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared so startedActivity sees only this test's launches.
        Host.started.clear();
        // the stores are kept in statics across the tests of this class
        FriendsHelper.getDbHelper().getDao().deleteBuilder().delete();
        MusicHelper.getDbHelper().getDao().deleteBuilder().delete();
        // Registered under the contacts authority, so the app's phone lookups reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Contacts.names.put(FRIEND, "Anna");
        Contacts.names.put(ME, "Ben");
        AppPreferences.getInstance().setValid();
        findFriends(FRIEND, ME);
        // The user's upload runs last, leaving the device the user's; the user's book also holds
        // NEW, so NEW is a contact.
        findFriends(ME, FRIEND, NEW);
    }

    @After
    public void stop() {
        server.stop();
    }

    // a device uploads its contacts, as the contact sync does, keeps the friends found, and asks
    // for their songs
    void findFriends(String who, String... contacts) throws Exception {
        AppPreferences.getInstance().setNumber(who);
        JSONObject book = new JSONObject();
        for (String contact : contacts) {
            book.put(contact, new JSONObject().put("name", "X"));
        }
        AppDataStore.getInstance().saveContacts(book.toString());
        ServerApi.getInstance().sendWhoInfo(null);
        // String.valueOf turns a not-yet-received null into "null", which holds no number, so the
        // wait keeps going.
        Host.runUntil(() -> String.valueOf(server.received("/getUserSongs")).contains(who));
    }

    // the two are friends: the friend accepted the user's request, and both devices fetched the list
    void befriend() throws Exception {
        AppPreferences.getInstance().setNumber(FRIEND);
        ServerApi.getInstance().sendFriendAccept(ME, null);
        Host.runUntil(() -> "6".equals(friend(ME).getFriendship_status()));
        for (String who : new String[]{ME, FRIEND}) {
            AppPreferences.getInstance().setNumber(who);
            ServerApi.getInstance().fetchFriendList(null);
        }
        Host.runUntil(() -> friend(ME).getIsFriend() == 1 && friend(FRIEND).getIsFriend() == 1);
        // Drains the pushes befriending queued for the user, so a later pushes(ME, n) counts only
        // the test's own.
        server.takePushes(ME);
    }

    // a push as the server sends it (the stand-in does not make friend requests: the app sends none)
    static String push(String type, String from) throws Exception {
        // The id repeats the sender's number.
        return new JSONObject().put("type", type).put("from", from).put("id", from).toString();
    }

    // the pushes the server queues for a user, once `count` have come
    List<String> pushes(String to, int count) throws Exception {
        List<String> got = new ArrayList<String>();
        Host.runUntil(() -> {
            // takePushes removes what it returns, so the pushes are gathered across polls; the
            // list may end up holding more than `count`.
            got.addAll(server.takePushes(to));
            return got.size() >= count;
        });
        return got;
    }

    static String code(String push) throws Exception {
        return new JSONObject(push).getJSONObject("data").getString("c");
    }

    // the device of `to` gets the pushes as GCM delivers them
    void deliver(String to, List<String> messages) throws Exception {
        // The receiver handles each push as the device whose number is set here.
        AppPreferences.getInstance().setNumber(to);
        for (String message : messages) {
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)
                    .setClass(app, GcmPushReceiver.class));
        }
        Host.step();
    }

    Friend friend(String number) throws Exception {
        // Throws if the number has no row.
        return FriendsHelper.getDbHelper().getDao().queryForEq("number", number).get(0);
    }

    Notification waitForNotification(final int id) throws Exception {
        Host.runUntil(() -> shadowOf(notifications).getNotification(id) != null);
        return shadowOf(notifications).getNotification(id);
    }

    /**
     * Gives "title: text"; a missing part shows as "null".
     */
    static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    // a notification's view as the system UI shows it, which sends a tapped button's intent
    static View shown(RemoteViews views) {
        // The handler sends the tapped view's pending intent, as the system UI would.
        return views.apply(FenviMex.getInstance(), new FrameLayout(FenviMex.getInstance()), (v, intent, response) -> {
            try {
                intent.send();
            } catch (PendingIntent.CanceledException e) {
                // A cancelled intent fails the test instead of being ignored.
                throw new IllegalStateException(e);
            }
            return true;
        });
    }

    static void tap(RemoteViews views, int button) throws Exception {
        shown(views).findViewById(button).performClick();
        Host.step();
    }

    // a song of the user's device: a file, unless missing, and its row
    MusicItem mySong(String title, boolean missing) throws Exception {
        // The song files live under "mine" in the app's files directory; mkdirs creates that
        // folder on first use.
        File file = new File(app.getFilesDir(), "mine/" + title + ".mp3");
        file.getParentFile().mkdirs();
        // With `missing`, only the row is made and no file is written.
        if (!missing) {
            Files.write(file.toPath(), ("sound of " + title).getBytes());
        }
        MusicItem song = new MusicItem();
        song.setWho("000000000000");
        song.setTitle(title);
        song.setDuration("215000");
        song.setUri(file.getAbsolutePath());
        MusicHelper.getDbHelper().getDao().create(song);
        return song;
    }

    // the friend asks for the user's song, as RequestHandler does for a get-it tap; the user sees it
    Notification requestSong(MusicItem song) throws Exception {
        AppPreferences.getInstance().setNumber(FRIEND);
        ServerApi.getInstance().sendFeedEventDefault(ME, MusicUtils.buildFileRequestJSON(song));
        // The request reaches the user's device as a single push.
        deliver(ME, pushes(ME, 1));
        Host.runUntil(() -> requestNotification() != null);
        return requestNotification();
    }

    Notification requestNotification() {
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // The song request is the first notification with action buttons.
            if (n.actions != null) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void aFriendRequestAcceptedFromItsNotificationMakesThemFriends() throws Exception {
        deliver(ME, List.of(push("3005", FRIEND)));
        // A friend request's notification id is the sender's number's hashCode.
        Notification request = waitForNotification(FRIEND.hashCode());

        tap(request.bigContentView, R.id.btnAccept);
        Host.runUntil(() -> "6".equals(friend(FRIEND).getFriendship_status()));
        JSONObject sent = (JSONObject) server.received("/FriendRequestApi");
        assertEquals(FRIEND + " 3002", sent.getString("friend") + " " + sent.getString("code"));
        assertEquals(FRIEND, Host.startedActivity(FriendsAppsActivity.class).getStringExtra("fnumber"));
        // Accepting removes the request's notification.
        assertNull(shadowOf(notifications).getNotification(FRIEND.hashCode()));
        // the user's device fetches the new friend's songs and apps
        Host.runUntil(() -> server.received("/getUserSongs") != null && server.received("/GetUserApps") != null);

        // the friend's device hears of it and counts the user as a friend
        deliver(FRIEND, server.takePushes(FRIEND));
        Host.runUntil(() -> friend(ME).getIsFriend() == 1);
        // On the friend's device the user's row is marked a friend, with status "2".
        assertEquals("2", friend(ME).getFriendship_status());
    }

    @Test
    public void aFriendsSongWithAQuoteInItsTitleIsKept() throws Exception {
        // A song push whose title holds an apostrophe; its row must still be stored.
        deliver(ME, List.of(new JSONObject().put("type", "0099").put("from", FRIEND).put("id", "7").put("data",
                new JSONObject().put("c", "2000").put("title", "Don't Stop").put("duration", "200000")).toString()));
        Host.runUntil(() -> MusicHelper.getDbHelper().getDao().queryForEq("who", FRIEND).size() == 1);
    }

    @Test
    public void aSongRequestAcceptedFromItsNotificationSendsTheSong() throws Exception {
        MusicItem song = mySong("Rain", false);
        // the user's device keeps India's time; the feed's time is given in UTC
        TimeZone zone = TimeZone.getDefault();
        // The default zone is restored in finally, so later tests keep it even if requestSong
        // throws.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Notification request;
        try {
            request = requestSong(song);
        } finally {
            TimeZone.setDefault(zone);
        }
        JSONObject feed = (JSONObject) server.received("/FeedReciever");
        assertEquals("6201", feed.getJSONObject("event").getString("code"));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Must lie within 600000 ms (10 minutes) of now; local Kolkata time written with a Z would
        // be 5.5 h (19800000 ms) off and fail.
        assertTrue(Math.abs(System.currentTimeMillis() - utc.parse(feed.getString("timestamp")).getTime()) < 600000);

        // Action 1 is Accept; action 0 is Reject.
        assertEquals("Accept", request.actions[1].title);
        request.actions[1].actionIntent.send();
        List<String> relayed = pushes(FRIEND, 2);
        // An accepted song request sends two pushes to the friend, in this order.
        assertEquals("5002 5003", code(relayed.get(0)) + " " + code(relayed.get(1)));
        assertNull(requestNotification());

        // the friend's device is told the song is up, and fetches it from the bucket
        deliver(FRIEND, relayed);
        File received = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Rain.mp3");
        // Polling on length waits for the download to finish before the bytes are compared.
        Host.runUntil(() -> received.length() == new File(song.getUri()).length());
        assertArrayEquals(Files.readAllBytes(new File(song.getUri()).toPath()), Files.readAllBytes(received.toPath()));
    }

    @Test
    public void aFriendRequestRejectedFromItsNotificationTellsTheFriend() throws Exception {
        deliver(ME, List.of(push("3005", FRIEND)));
        tap(waitForNotification(FRIEND.hashCode()).bigContentView, R.id.btnReject);
        Host.startedActivity(Splash.class);
        assertEquals("7", friend(FRIEND).getFriendship_status());
        assertEquals("3003", ((JSONObject) server.received("/FriendRequestApi")).getString("code"));

        deliver(FRIEND, server.takePushes(FRIEND));
        Host.runUntil(() -> "3".equals(friend(ME).getFriendship_status()));
        assertEquals(0, friend(ME).getIsFriend());
    }

    @Test
    public void aSongRequestDeclinedFromItsNotificationTellsTheFriend() throws Exception {
        Notification request = requestSong(mySong("Rain", false));
        assertEquals("Reject", request.actions[0].title);
        request.actions[0].actionIntent.send();
        List<String> relayed = pushes(FRIEND, 1);
        assertEquals("5001", code(relayed.get(0)));
        assertNull(requestNotification());

        deliver(FRIEND, relayed);
        // The reply's notification id is the hashCode of the user's name ("Ben") as it appears in
        // the friend's contacts.
        Notification told = waitForNotification("Ben".hashCode());
        assertEquals("Ben declined your song request", ((TextView) shown(told.contentView).findViewById(R.id.line1)).getText());
        JSONObject feed = (JSONObject) server.received("/FeedReciever");
        assertEquals(FRIEND + " 6211", feed.getString("who") + " " + feed.getJSONObject("event").getString("code"));
    }

    @Test
    public void aLikeOfTheSongAFriendPlaysReachesTheFriend() throws Exception {
        befriend();
        // the friend plays a song of theirs; the player tells the app
        AppPreferences.getInstance().setNumber(FRIEND);
        mySong("Rain", false);
        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Rain").setClass(app, MusicReceiver.class));
        deliver(ME, pushes(ME, 1));
        pushes(FRIEND, 1); // the friend's own row, in the store both devices share here, is pinged too

        // Taps the like button on the "now playing" notification, whose id is the friend's
        // number's hashCode.
        tap(waitForNotification(FRIEND.hashCode()).bigContentView, R.id.btnLikeLayout);
        List<String> relayed = pushes(FRIEND, 1);
        assertEquals("5020", code(relayed.get(0)));
        // The same notification is reposted with its like label changed.
        assertEquals("LIKED", ((TextView) shown(shadowOf(notifications).getNotification(FRIEND.hashCode()).bigContentView)
                .findViewById(R.id.textLike)).getText());

        deliver(FRIEND, relayed);
        assertEquals("Ben likes: Rain", text(waitForNotification(ME.hashCode())));
    }

    @Test
    public void aFriendRequestIsShownOnlyFromAUserWhoIsNotYetAFriend() throws Exception {
        befriend();
        // a user the user's device does not know yet joins
        AppPreferences.getInstance().setNumber(NEW);
        ServerApi.getInstance().sendWho();
        Host.runUntil(() -> server.received("/JoiningPush") != null);

        // FRIEND is already a friend, STRANGER is not in the user's contacts, and NEW is a contact
        // who has just joined; only NEW's request may show.
        deliver(ME, List.of(push("3005", FRIEND), push("3005", STRANGER), push("3005", NEW)));
        waitForNotification(NEW.hashCode());
        assertNull(shadowOf(notifications).getNotification(FRIEND.hashCode()));
        assertNull(shadowOf(notifications).getNotification(STRANGER.hashCode()));
    }

    @Test
    public void aRequestedSongWhoseFileIsGoneIsAnsweredButNeverSaidToBeUp() throws Exception {
        MusicItem song = mySong("Rain", true);
        requestSong(song).actions[1].actionIntent.send();
        // The failure notification's id is the hashCode of the missing file's path.
        Host.runUntil(() -> text(waitForNotification(song.getUri().hashCode())).endsWith("Upload failed Rain"));
        assertEquals("5002", code(pushes(FRIEND, 1).get(0)));
        // After another step, no second push has followed the first; an accepted request with a
        // file does send a second one.
        Host.step();
        assertEquals(List.of(), server.takePushes(FRIEND));
    }
}
