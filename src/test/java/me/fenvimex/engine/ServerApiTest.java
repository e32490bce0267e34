package me.fenvimex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.feeds.db.Feed;
import me.fenvimex.feeds.db.FeedsHelper;
import me.fenvimex.friends.db.Friend;
import me.fenvimex.friends.db.FriendsHelper;
import me.fenvimex.network.ApiUrls;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;

/**
 * ServerApi's calls against the back-end stand-in, each reply stored where the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    static final String ME = "9876500001";
    static final String FRIEND = "9876500002";

    BackendServer server;
    /**
     * Callbacks write "<success> <data>" here. It is reset to null before a second wait on
     * replied().
     */
    final String[] result = new String[1];

    final NetworkManager.StringCallback recordResult = new NetworkManager.StringCallback() {
        @Override
        public void onResult(Boolean success, String data) {
            result[0] = success + " " + data;
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        System.setProperty("fenvimex.api.url", server.url());
        AppPreferences.getInstance().setNumber(ME);
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so the URL of a stopped server does not reach later tests.
        System.clearProperty("fenvimex.api.url");
    }

    /**
     * Unlike Host.runUntil, this only idles the main thread and starts no services: 1000 rounds of
     * 10 ms.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    // the friends a device finds: its contacts that use the app, kept by FriendsSyncTask, on its
    // own thread, as the friends list
    void findFriends(String who, String contact, final String friendsList) throws Exception {
        // Acts as device who with a single contact and waits for the exact stored friends list. An
        // IOException while the list is not yet written counts as not done.
        AppPreferences.getInstance().setNumber(who);
        AppDataStore.getInstance().saveContacts(new JSONObject().put(contact, new JSONObject().put("name", "X")).toString());
        ServerApi.getInstance().sendWhoInfo(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                try {
                    return AppDataStore.getInstance().loadAllFriends().equals(friendsList);
                } catch (IOException e) {
                    return false;
                }
            }
        });
    }

    Callable<Boolean> replied() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        };
    }

    @Test
    public void configIsCachedAndHandedOn() throws Exception {
        server.setConfig(new JSONObject().put("whatsapp_invite_text", "Join me"));
        ServerApi.getInstance().fetchConfig(null, new NetworkManager.ProgressCallback() {
            @Override
            public void onResult(Boolean success, String data) {
                result[0] = success + " " + data;
            }
        });
        waitFor(replied());
        assertEquals("true {\"whatsapp_invite_text\":\"Join me\"}", result[0]);
        assertEquals("Join me", new JSONObject(AppDataStore.getInstance().loadConfig()).getString("whatsapp_invite_text"));
    }

    @Test
    public void friendsFoundAndAcceptedAreStored() throws Exception {
        // The friend's run lists only FRIEND. Once ME's run follows, both numbers are listed and
        // FRIEND's row has status "0".
        findFriends(FRIEND, ME, "{\"has\":[\"" + FRIEND + "\"]}");
        findFriends(ME, FRIEND, "{\"has\":[\"" + ME + "\",\"" + FRIEND + "\"]}");
        assertEquals("0", FriendsHelper.getDbHelper().getDao().queryForEq("number", FRIEND).get(0).getFriendship_status());

        // the friend accepts, and the user is told with a push
        AppPreferences.getInstance().setNumber(FRIEND);
        ServerApi.getInstance().sendFriendAccept(ME, recordResult);
        waitFor(replied());
        List<String> pushes = server.takePushes(ME);
        // The last push is taken because finding friends may have pushed to ME before.
        assertEquals("3002", new JSONObject(pushes.get(pushes.size() - 1)).getString("type"));

        AppPreferences.getInstance().setNumber(ME);
        // Reset so replied() waits for this call's reply, not the accept's.
        result[0] = null;
        ServerApi.getInstance().fetchFriendList(recordResult);
        waitFor(replied());
        Dao<Friend, Long> friends = FriendsHelper.getDbHelper().getDao();
        Friend friend = friends.queryForEq("number", FRIEND).get(0);
        assertEquals(1, friend.getIsFriend());
        // After the accept the row turns into a friend, with isFriend 1 and status "2".
        assertEquals("2", friend.getFriendship_status());
    }

    @Test
    public void feedEventsAreRelayedAndRecorded() throws Exception {
        // A feed event is relayed through /P2P as a "0099" push to FRIEND, from ME, with the event
        // as its data.
        ServerApi.getInstance().sendFeedEvent(FRIEND, new JSONObject().put("c", "5000").put("title", "A"), false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.received("/P2P") != null;
            }
        });
        JSONObject push = new JSONObject(server.takePushes(FRIEND).get(0));
        assertEquals("0099", push.getString("type"));
        assertEquals(ME, push.getString("from"));
        assertEquals("5000", push.getJSONObject("data").getString("c"));

        JSONObject event = new JSONObject().put("peer", FRIEND).put("code", "6201").put("title", "A")
                .put("duration", "1000").put("jsonString", new JSONObject().put("uri", "/Music/a.mp3"));
        // sendFeed stores a Feed row whose code, peer and json come from the event.
        ServerApi.getInstance().sendFeed(new JSONObject().put("event", event).put("who", ME).put("type", "music")
                .put("timestamp", "2026-12-12T10:00:00.000Z"), recordResult);
        waitFor(replied());
        Feed feed = FeedsHelper.getDbHelper().getDao().queryForEq("who", ME).get(0);
        assertEquals("6201", feed.getCode());
        assertEquals(FRIEND, feed.getPeer());
        assertEquals("/Music/a.mp3", new JSONObject(feed.getJson()).getString("uri"));
    }

    @Test
    public void friendsAppsAreStoredAsRows() throws Exception {
        // the friend's device reports an installed app, as UpdateAppsService does
        AppPreferences.getInstance().setNumber(FRIEND);
        AppPreferences.getInstance().setValid();
        JSONObject app = new JSONObject().put("package", "com.example.chess").put("name", "Chess")
                .put("install_time", "12-12-2026").put("shared", true);
        Map<String, String> form = new HashMap<String, String>();
        form.put("data", new JSONObject().put("who", FRIEND)
                .put("has", new JSONObject().put("added", new JSONArray().put(app))).toString());
        NetworkManager.getInstance().postForm(ApiUrls.updateAppsUrl(), form, recordResult);
        waitFor(replied());

        AppPreferences.getInstance().setNumber(ME);
        // Asking for FRIEND's apps stores them as rows with who FRIEND.
        ServerApi.getInstance().sendFriendApps(new JSONArray().put(FRIEND));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !AppsHelper.getDbHelper().getDao().queryForEq("who", FRIEND).isEmpty();
            }
        });
        AppItem item = AppsHelper.getDbHelper().getDao().queryForEq("who", FRIEND).get(0);
        assertEquals("com.example.chess", item.getPackageId());
        assertEquals("Chess", item.getName());
        assertTrue(item.getShared());
    }

    @Test
    public void shortLinksAreStoredForTheirSource() throws Exception {
        UrlShortnerService.storeShortUrl("WHATASPP_SONGSHARE_INVITE", "https://play.google.com/store/apps/details?id=me.fenvimex.prod");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppPreferences.getInstance().getShortUrlFor("WHATASPP_SONGSHARE_INVITE") != null;
            }
        });
        assertEquals(server.url() + "/l/1", AppPreferences.getInstance().getShortUrlFor("WHATASPP_SONGSHARE_INVITE"));
    }

    @Test
    public void aFailedRequestReachesTheErrorPathAndKeepsTheStoredConfig() throws Exception {
        AppDataStore.getInstance().saveConfig("{\"whatsapp_invite_text\":\"Before\"}".getBytes());
        // The server is stopped before the request. The callback gets false, and the stored config
        // stays as it was. The @After stop runs on the stopped server again.
        server.stop();
        ServerApi.getInstance().fetchConfig(null, new NetworkManager.ProgressCallback() {
            @Override
            public void onResult(Boolean success, String data) {
                result[0] = success + " " + data;
            }
        });
        waitFor(replied());
        assertTrue(result[0].startsWith("false"));
        assertEquals("{\"whatsapp_invite_text\":\"Before\"}", AppDataStore.getInstance().loadConfig());
    }
}
