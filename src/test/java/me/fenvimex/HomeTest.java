package me.fenvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.fenvimex.init.ContactSyncManager;
import me.fenvimex.model.DiscoverItem;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.prefs.DiscoverCache;
import me.fenvimex.ui.activity.FenviMexInviteActivity;
import me.fenvimex.ui.activity.FriendsAppsActivity;
import me.fenvimex.ui.activity.SettingsActivity;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

/**
 * Home's friends tab and its action bar entries.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static final String WITH_APPS = "9876500002";
    static final String WITHOUT = "9876500003";

    @Test
    public void friendsAreListedWithWhatTheyShareAndOpenTheirApps() throws Exception {
        AppPreferences.getInstance().setNumber("9876500001");
        AppPreferences.getInstance().setContactsFirst(true);
        AppDataStore.getInstance().saveAllFriends(new JSONObject().put("has",
                new JSONArray().put("9876500001").put(WITHOUT).put(WITH_APPS)).toString());
        AppDataStore.getInstance().saveContacts(new JSONObject()
                .put(WITH_APPS, new JSONObject().put("name", "Anna"))
                .put(WITHOUT, new JSONObject().put("name", "Ben")).toString());
        AppDataStore.getInstance().saveWa(new JSONArray().put(new JSONObject().put("name", "Carl")
                .put("number", "+919876500009").put("lastcontacted", 1)).toString().getBytes());
        DiscoverItem chess = new DiscoverItem();
        chess.name = "Chess";
        chess.details = new DiscoverItem.Details();
        chess.details.packageId = "com.example.chess";
        chess.user = new HashMap<String, String>(Collections.singletonMap(WITH_APPS, FenviMexUtils.getCurrentTimestamp()));
        Map<String, DiscoverItem> items = new HashMap<String, DiscoverItem>();
        items.put(chess.details.packageId, chess);
        DiscoverCache.setDiscoverItems(items);
        MusicItem song = new MusicItem();
        song.setWho(WITH_APPS);
        song.setTitle("A song");
        MusicHelper.getDbHelper().getDao().create(song);

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.friendsList);
        // the friend with a new app first, then the one with none, the invite card and the contact
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("1 1", counts(list, 0));
        assertEquals("0 0", counts(list, 1));
        assertEquals("Carl", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.txtFrendName)).getText());

        list.performItemClick(null, 0, 0);
        Intent friendsApps = Host.startedActivity(FriendsAppsActivity.class);
        assertEquals(WITH_APPS, friendsApps.getStringExtra("fnumber"));
        assertEquals(1, friendsApps.getIntExtra("NumberOfNewApps", 0));

        // the action bar's entries
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertEquals(2, menu.size());
        menu.performIdentifierAction(R.id.action_settings, 0);
        Host.startedActivity(SettingsActivity.class);
        menu.performIdentifierAction(R.id.action_invite, 0);
        assertFalse(Host.startedActivity(FenviMexInviteActivity.class).getBooleanExtra("music_share", false));
    }

    @Test
    public void aNewUsersHomeShowsItsTabsOnceTheContactsAreMatched() throws Exception {
        BackendServer server = new BackendServer();
        System.setProperty("fenvimex.api.url", server.url());
        AppPreferences.getInstance().setNumber("9876500001");
        AppPreferences.getInstance().setValid();
        final Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.content).getVisibility());

        ContactSyncManager.getInstance(home).requestSync();
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return home.findViewById(R.id.content).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, home.findViewById(R.id.findingFriends).getVisibility());
        assertEquals(2, home.homePagerAdapter.getCount());
        server.stop();
    }

    // a friend row's app and song counts
    static String counts(ListView list, int position) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txtAppCount)).getText() + " "
                + ((TextView) row.findViewById(R.id.txtMusicCount)).getText();
    }
}
