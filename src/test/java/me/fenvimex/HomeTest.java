package me.fenvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static me.fenvimex.ContactsProvider.contact;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import me.fenvimex.init.ContactSyncManager;
import me.fenvimex.init.SelfProfileActivity;
import me.fenvimex.model.DiscoverItem;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.network.ApiUrls;
import me.fenvimex.network.NetworkManager;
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
// the app keeps its stores in statics, which the tests of a class share: the new user comes first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeTest {
    /**
     * WITH_APPS and WITHOUT are saved straight into the stores; ANNA and BEN, with 91 in front,
     * are reached through the contact sync.
     */
    static final String WITH_APPS = "9876500002";
    static final String ANNA = "919876500002";
    static final String BEN = "919876500003";
    static final String WITHOUT = "9876500003";

    /**
     * By name this runs after aNewUsersFriendsTabFollowsTheSyncs ("a" sorts before "f"), so the
     * stores it reads are set again here.
     */
    @Test
    public void friendsAreListedWithWhatTheyShareAndOpenTheirApps() throws Exception {
        AppPreferences.getInstance().setNumber("9876500001");
        // Marked as after a first contact sync, the state the sync test reaches.
        AppPreferences.getInstance().setContactsFirst(true);
        // The user's own number is in the list but gets no row: the four rows are the two friends,
        // the invite card and Carl.
        AppDataStore.getInstance().saveAllFriends(new JSONObject().put("has",
                new JSONArray().put("9876500001").put(WITHOUT).put(WITH_APPS)).toString());
        AppDataStore.getInstance().saveContacts(new JSONObject()
                .put(WITH_APPS, new JSONObject().put("name", "Anna"))
                .put(WITHOUT, new JSONObject().put("name", "Ben")).toString());
        // One WhatsApp contact who is no friend: Carl, the last row.
        AppDataStore.getInstance().saveWa(new JSONArray().put(new JSONObject().put("name", "Carl")
                .put("number", "+919876500009").put("lastcontacted", 1)).toString().getBytes());
        AppDataStore.getInstance().saveCallLogs("[]".getBytes());
        DiscoverItem chess = new DiscoverItem();
        chess.name = "Chess";
        chess.details = new DiscoverItem.Details();
        chess.details.packageId = "com.example.chess";
        // Stamped now, the app counts as new for WITH_APPS: one new app, and the app count 1 in
        // row 0.
        chess.user = new HashMap<String, String>(Collections.singletonMap(WITH_APPS, FenviMexUtils.getCurrentTimestamp()));
        Map<String, DiscoverItem> items = new HashMap<String, DiscoverItem>();
        items.put(chess.details.packageId, chess);
        DiscoverCache.setDiscoverItems(items);
        AppDataStore.getInstance().saveDiscover(new Gson().toJson(items).getBytes());
        // the contacts saved here are read, and the screens started here looked at, not an earlier test's
        DiscoverCache.getJsonObjects().clear();
        Host.started.clear();
        // One song, so row 0 reads "1 1": one app, one song.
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
        assertEquals("Carl", name(list, 3));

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

        // friends data without its list of friends: the card and the contact, each once
        AppDataStore.getInstance().saveAllFriends("{}");
        // The broadcast makes the list reload from the stores; step lets it run.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("discover-data"));
        Host.step();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Carl", name(list, 1));
    }

    @Test
    public void aNewUsersFriendsTabFollowsTheSyncs() throws Exception {
        // No @After here: this server is stopped at the end of the test.
        BackendServer server = new BackendServer();
        System.setProperty("fenvimex.api.url", server.url());
        AppPreferences.getInstance().setValid();
        // Anna shares two apps, one a game, and two songs; Ben one app
        server.setStoreDetails("com.example.chess", new JSONObject().put("appCategory", "GAME_BOARD"));
        // Posted as if from Anna's and Ben's devices, before the user's sync asks for them.
        tell(ApiUrls.updateAppsUrl(), ANNA, new JSONObject().put("added", new JSONArray()
                .put(app("com.example.notes")).put(app("com.example.chess"))));
        tell(ApiUrls.updateAppsUrl(), BEN, new JSONObject().put("added", new JSONArray().put(app("com.example.maps"))));
        tell(ApiUrls.uploadMySongsUrl(), ANNA, new JSONArray().put(new JSONObject().put("title", "One").put("checksum", "c1"))
                .put(new JSONObject().put("title", "Two").put("checksum", "c2")));
        // the user's contacts: Anna, Carl and Dora on WhatsApp, which shows their numbers spaced,
        // and Ben; Dora, Eve, who is on neither, Ben and a withheld number called
        ContactsProvider.install();
        // Device numbers are spaced and start with +; the sync matches them to friends as
        // 919876500002, the form the upload is keyed by.
        contact(1, "Anna", "+91 98765 00002", Phone.CONTENT_ITEM_TYPE, "com.google", 1);
        contact(2, "Ben", "+91 98765 00003", Phone.CONTENT_ITEM_TYPE, "com.google", 1);
        contact(3, "Carl", "+91 98765 00004", Phone.CONTENT_ITEM_TYPE, "com.google", 1);
        contact(4, "Dora", "+91 98765 00005", Phone.CONTENT_ITEM_TYPE, "com.google", 1);
        // WhatsApp rows carry the number after "Message " in data1, on the same contact ids as the
        // phone rows.
        contact(1, "Anna", "Message +91 98765 00002", ContactsProvider.WA_PROFILE, "com.whatsapp", 3);
        contact(4, "Dora", "Message +91 98765 00005", ContactsProvider.WA_PROFILE, "com.whatsapp", 2);
        contact(3, "Carl", "Message +91 98765 00004", ContactsProvider.WA_PROFILE, "com.whatsapp", 1);
        // Call dates in the order added: Eve 2, Dora 1, Ben 4, the withheld one 3. The withheld
        // call, with no name or number, does not become a row.
        ContactsProvider.call("Eve", "+919876500006", 2);
        ContactsProvider.call("Dora", "+919876500005", 1);
        ContactsProvider.call("Ben", "+919876500003", 4);
        ContactsProvider.call(null, "", 3);
        AppPreferences.getInstance().setNumber("919876500001");
        final Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Before its first contact sync Home keeps its content hidden.
        assertEquals(View.GONE, home.findViewById(R.id.content).getVisibility());

        // the server can't be reached: Home shows its content, with no friends yet
        System.setProperty("fenvimex.api.url", "http://127.0.0.1:9");
        ContactSyncManager.getInstance(home).requestSync();
        // The sync ending is not enough: the content must also be shown, and Home must stay open
        // though the sync failed.
        Host.runUntil(() -> ContactSyncManager.isSyncIdle() && home.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertFalse(home.isFinishing());
        final ListView list = (ListView) home.findViewById(R.id.friendsList);
        // the invite card, Dora who called, the other WhatsApp contacts, Ben and Eve
        assertEquals(6, list.getAdapter().getCount());

        System.setProperty("fenvimex.api.url", server.url());
        ContactSyncManager.getInstance(home).requestSync();
        // Ben, who called, only as a friend
        Host.runUntil(() -> BEN.equals(name(list, 1).toString()) && list.getAdapter().getCount() == 6 && "2 2".equals(counts(list, 0)) && "1 0".equals(counts(list, 1)));
        // Uploaded contacts are keyed without + or spaces; whatsapp is true for those with a
        // WhatsApp row, false for Ben, who has none.
        JSONObject uploaded = ((JSONObject) server.received("/ContactsUpload")).getJSONObject("data");
        assertTrue(uploaded.getJSONObject(ANNA).getBoolean("whatsapp"));
        assertTrue(uploaded.getJSONObject("919876500004").getBoolean("whatsapp"));
        assertFalse(uploaded.getJSONObject(BEN).getBoolean("whatsapp"));
        assertEquals(2, home.homePagerAdapter.getCount());
        list.performItemClick(null, 0, 0);
        // Both of Anna's apps were stamped now, so both count as new.
        assertEquals(2, Host.startedActivity(FriendsAppsActivity.class).getIntExtra("NumberOfNewApps", 0));

        // after the invite card, those who don't use the app: the WhatsApp contact who called, the
        // other WhatsApp contact, the other caller
        assertEquals("Dora", name(list, 3));
        assertEquals("Carl", name(list, 4));
        assertEquals("Eve", name(list, 5));
        list.performItemClick(null, 3, 3);
        Host.step();
        Intent invite = Host.started.get(Host.started.size() - 1);
        assertEquals("com.whatsapp", invite.getPackage());
        assertEquals("919876500005@s.whatsapp.net", invite.getStringExtra("jid"));
        list.performItemClick(null, 5, 5);
        Host.step();
        assertEquals("919876500006@s.whatsapp.net", Host.started.get(Host.started.size() - 1).getStringExtra("jid"));
        server.stop();
    }

    @Test
    // native graphics, where a picture that is no image fails to decode as on a device
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSettingsAndProfileScreensHideTheirSpinnerWhenThePictureFailsToLoad() throws Exception {
        BackendServer server = new BackendServer();
        System.setProperty("fenvimex.api.url", server.url());
        AppPreferences.getInstance().setValid();
        AppPreferences.getInstance().setNumber("919876500007");
        // the server keeps a picture that is no image, and the user has no contact photo
        final boolean[] uploaded = new boolean[1];
        // The user's picture, stored under the number with .jpg, is bytes no image decoder takes.
        NetworkManager.getInstance().uploadBytes(ApiUrls.updateUserProfileUrl(), "919876500007.jpg", "no image".getBytes(),
                (result, error) -> uploaded[0] = true);
        Host.runUntil(() -> uploaded[0]);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Host.runUntil(() -> settings.findViewById(R.id.progressView).getVisibility() == View.GONE);
        SelfProfileActivity profile = Robolectric.buildActivity(SelfProfileActivity.class).setup().get();
        Host.runUntil(() -> profile.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        server.stop();
    }

    // what a user's device tells the back end
    static void tell(String url, String who, Object has) throws Exception {
        final boolean[] answered = new boolean[1];
        Map<String, String> form = new HashMap<String, String>();
        form.put("data", new JSONObject().put("who", who).put("has", has).toString());
        NetworkManager.getInstance().postForm(url, form, (result, response) -> answered[0] = true);
        Host.runUntil(() -> answered[0]);
    }

    /**
     * The name is the package id; install_time now makes the app count as new.
     */
    static JSONObject app(String packageId) throws Exception {
        return new JSONObject().put("package", packageId).put("name", packageId).put("shared", true)
                .put("install_time", FenviMexUtils.getCurrentTimestamp());
    }

    // a friend row's app and song counts
    static String counts(ListView list, int position) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txtAppCount)).getText() + " "
                + ((TextView) row.findViewById(R.id.txtMusicCount)).getText();
    }

    static CharSequence name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtFrendName)).getText();
    }
}
