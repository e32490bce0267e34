package me.fenvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.engine.ServerApi;
import me.fenvimex.init.ContactSyncManager;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.music.service.FriendsMusicSyncService;
import me.fenvimex.music.service.MyMusicSyncService;
import me.fenvimex.network.ApiUrls;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.ui.activity.FriendsAppsActivity;
import me.fenvimex.ui.apps.GamesFragment;
import me.fenvimex.ui.friends.FriendsListAdapter;
import me.fenvimex2.R;

/**
 * What the user's friends share, as the app fetches it from the back end: their songs, the
 * contact sync that finds them, and their apps and games.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsDataTest {
    static final String ME = "9876500001";
    static final String FRIEND = "9876500002";

    BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        // Each test gets its own back end, and the app's API address is taken from this property.
        System.setProperty("fenvimex.api.url", server.url());
        AppPreferences.getInstance().setValid();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void friendsSongsAreStoredUnderTheFriendsNumber() throws Exception {
        // the friend's device uploads its song
        AppPreferences.getInstance().setNumber(FRIEND);
        final Dao<MusicItem, Long> songs = MusicHelper.getDbHelper().getDao();
        MusicItem song = new MusicItem();
        // This owner is not the one asserted below: the fetched song comes back under FRIEND, the
        // number it was uploaded with.
        song.setWho("000000000000");
        song.setTitle("A song");
        song.setChecksum("c1");
        songs.create(song);
        MyMusicSyncService.startSync(FenviMex.getInstance());
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.received("/UploadMySongs") != null;
            }
        });
        // With the table emptied, every row counted afterwards came from the fetch.
        songs.deleteBuilder().delete();

        // the user's device fetches its friends' songs, twice
        AppPreferences.getInstance().setNumber(ME);
        // The friends list holds the user's own number too; only FRIEND has songs on this server.
        AppDataStore.getInstance().saveAllFriends(new JSONObject().put("has", new JSONArray().put(ME).put(FRIEND)).toString());
        AppDataStore.getInstance().saveContacts(new JSONObject().put(FRIEND, new JSONObject().put("name", "Anna")).toString());
        // Fetching twice; the counts below still expect one row, so a repeated fetch must not add
        // the song again.
        for (int i = 0; i < 2; i++) {
            FriendsMusicSyncService.startSync(FenviMex.getInstance());
            Host.runUntil(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return songs.countOf() > 0;
                }
            });
        }
        assertEquals(1, songs.queryForEq("who", FRIEND).size());
        assertEquals(1, songs.countOf());
        FriendsListAdapter adapter = new FriendsListAdapter(FenviMex.getInstance());
        adapter.reloadRows();
        // The friends list shows the one stored song as the count "1".
        assertEquals("1", ((TextView) adapter.getView(0, null, null).findViewById(R.id.txtMusicCount)).getText());
    }

    @Test
    public void aContactSyncAfterAFailedOneUploadsAndFetchesTheFriendsApps() throws Exception {
        AppPreferences.getInstance().setNumber(ME);
        // With the server stopped the first sync fails; waiting for idle makes sure it has ended
        // before the retry.
        server.stop();
        ContactSyncManager.getInstance(FenviMex.getInstance()).requestSync();
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ContactSyncManager.isSyncIdle();
            }
        });

        // A new server may listen at another address, so the property is set again; @After stops
        // this one.
        server = new BackendServer();
        System.setProperty("fenvimex.api.url", server.url());
        ContactSyncManager.getInstance(FenviMex.getInstance()).requestSync();
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.received("/GetApps") != null;
            }
        });
        assertTrue(server.received("/ContactsUpload") != null);
        // Only the successful sync is expected to set the contacts-first flag.
        assertTrue(AppPreferences.getInstance().isContactsFirst());
    }

    @Test
    public void aFriendsAppAndGameAreListedWithTheirStoreDetails() throws Exception {
        // Ratings show with one decimal: 4.25 as 4.2, 4.61 as 4.6. The apps page shows downloads,
        // the games page the category, GAME_BOARD as BOARD.
        server.setStoreDetails("com.example.notes", new JSONObject().put("starRating", "4.25")
                .put("numDownloads", "1,000+").put("appCategory", "PRODUCTIVITY"));
        server.setStoreDetails("com.example.chess", new JSONObject().put("starRating", "4.61")
                .put("numDownloads", "5,000+").put("appCategory", "GAME_BOARD"));
        // the friend's device reports its apps, as UpdateAppsService does
        AppPreferences.getInstance().setNumber(FRIEND);
        JSONArray added = new JSONArray()
                .put(new JSONObject().put("package", "com.example.notes").put("name", "Notes").put("shared", true))
                .put(new JSONObject().put("package", "com.example.chess").put("name", "Chess").put("shared", true));
        Map<String, String> form = new HashMap<String, String>();
        // The form's one field, data, holds who sends and what was added.
        form.put("data", new JSONObject().put("who", FRIEND).put("has", new JSONObject().put("added", added)).toString());
        // No callback is given, so the wait below is on the server having received the post.
        NetworkManager.getInstance().postForm(ApiUrls.updateAppsUrl(), form, null);
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.received("/UpdateApps") != null;
            }
        });

        AppPreferences.getInstance().setNumber(ME);
        ServerApi.getInstance().sendFriendApps(new JSONArray().put(FRIEND));
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Both the app and the game are stored as the friend's rows before the screen
                // opens.
                return AppsHelper.getDbHelper().getDao().queryForEq("who", FRIEND).size() == 2;
            }
        });

        Intent intent = new Intent(FenviMex.getInstance(), FriendsAppsActivity.class).putExtra("fnumber", FRIEND);
        FriendsAppsActivity activity = Robolectric.buildActivity(FriendsAppsActivity.class, intent).setup().get();
        // Lets the pager's lists fill before they are read.
        Host.step();
        assertEquals("Notes 4.2 1,000+", row(activity, 0));
        assertEquals("Chess 4.6 BOARD", row(activity, 1));
    }

    @Test
    public void gamesWhoseQueryFailsShowThatNoneWereFound() throws Exception {
        // with no number to look for, the games query fails
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, GamesFragment.newInstance(null)).commit();
        Host.step();
        assertEquals("No games found!", ((TextView) host.findViewById(R.id.textMessage)).getText().toString());
    }

    // the one row of the friend's apps (page 0) or games (page 1)
    static String row(FriendsAppsActivity activity, int page) {
        // FragmentPagerAdapter tags each page's fragment android:switcher:<pager id>:<position>.
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.friendsAppsPager + ":" + page).getView().findViewById(R.id.listView);
        // Each page must hold exactly one row: the app on page 0, the game on page 1.
        assertEquals(1, list.getChildCount());
        android.view.View item = list.getChildAt(0);
        TextView name = (TextView) item.findViewById(R.id.appName);
        TextView rating = (TextView) item.findViewById(R.id.rating);
        TextView third = (TextView) item.findViewById(page == 0 ? R.id.numberOfDownloads : R.id.appCategory);
        return name.getText() + " " + rating.getText() + " " + third.getText();
    }
}
