package me.fenvimex.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import me.fenvimex.FenviMex;
import me.fenvimex.Home;
import me.fenvimex.Host;
import me.fenvimex.engine.FenviMexInstallReferrer;
import me.fenvimex.engine.ServerApi;
import me.fenvimex.engine.UrlShortnerService;
import me.fenvimex.init.ContactSyncManager;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.music.service.MediaScannerService;
import me.fenvimex.music.service.UpDownManager;
import me.fenvimex.myzone.MusicShareActivity;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.ui.activity.FenviMexInviteActivity;
import me.fenvimex.ui.activity.Splash;
import me.fenvimex2.R;

/**
 * Sharing songs: the choice of at most five, a share with a friend over WhatsApp through the
 * server and the bucket, and the songs a friend who installs through the share receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SongsTest.MediaScanner.class)
public class SongShareTest {
    static final String ME = "9876500001";
    static final String FRIEND = "9876500002";

    BackendServer server;
    Dao<MusicItem, Long> songs;

    @Before
    public void device() throws Exception {
        server = new BackendServer();
        System.setProperty("fenvimex.api.url", server.url());
        // Preferences persist across tests, so they are cleared before this device's state is set.
        AppPreferences.getInstance().clearAll();
        AppPreferences.getInstance().setNumber(ME);
        AppPreferences.getInstance().setValid();
        AppPreferences.getInstance().setGcmFirst();
        AppPreferences.getInstance().setContactsFirst(true);
        AppPreferences.getInstance().setAppVersionName("1.0-324");
        // The scan reads songs from the provider registered under "media".
        Robolectric.setupContentProvider(SongsTest.MediaStore.class, "media");
        songs = MusicHelper.getDbHelper().getDao();
        // The song store is kept across tests, so its rows are removed.
        songs.deleteBuilder().delete();
        Host.started.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // the device's songs, as the media scan stores them
    void scanSongs(int count) throws Exception {
        // Titles run "Song 1" to "Song <count>".
        for (int i = 1; i <= count; i++) {
            SongsTest.song("Song " + i, "200000");
        }
        MediaScannerService.startScan(FenviMex.getInstance());
        // Waits until the scan has stored exactly `count` rows.
        Host.runUntil(() -> songs.countOf() == count);
    }

    static void tapRow(MusicShareActivity screen, int row) {
        ((RecyclerView) screen.findViewById(R.id.musicList)).getChildAt(row).findViewById(R.id.container).performClick();
    }

    static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void atMostFiveSongsFromHomesShareButtonGoToTheInvite() throws Exception {
        scanSongs(6);
        AppDataStore.getInstance().saveAllFriends(new JSONObject().put("has", new JSONArray().put(ME)).toString());
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.shareFab).performClick();
        MusicShareActivity screen = Robolectric.buildActivity(MusicShareActivity.class,
                Host.startedActivity(MusicShareActivity.class)).setup().get();
        // Six taps with a limit of five: the sixth row is refused and stays unchecked.
        for (int row = 0; row < 6; row++) {
            tapRow(screen, row);
        }
        assertEquals("Select songs to share (5 of 5)", title(screen));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.musicList);
        assertFalse(((CheckBox) list.getChildAt(5).findViewById(R.id.checkBox)).isChecked());

        screen.findViewById(R.id.btnDoneShare).performClick();
        Intent invite = Host.startedActivity(FenviMexInviteActivity.class);
        assertTrue(invite.getBooleanExtra("music_share", false));
        assertEquals(5, new JSONArray(invite.getStringExtra("music_data")).length());
    }

    @Test
    public void aTapAgainUnselectsAndDoneWithNoSongOnlyAsksForOne() throws Exception {
        scanSongs(1);
        MusicShareActivity screen = Robolectric.buildActivity(MusicShareActivity.class).setup().get();
        tapRow(screen, 0);
        // A second tap on the same row unselects it.
        tapRow(screen, 0);
        assertEquals("Select songs to share (0 of 5)", title(screen));
        screen.findViewById(R.id.btnDoneShare).performClick();
        assertEquals("Please select songs(s)", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        Host.step();
        // After a step, nothing has been launched.
        assertTrue(Host.started.isEmpty());
    }

    // The user shares the device's song with the friend, picking the config's message.
    String shareWithFriend() throws Exception {
        // The message list is a JSON string nested in the config; "Hear this" is its only message.
        server.setConfig(new JSONObject().put("song_share_message", new JSONObject().put("m1", "Hear this").toString()));
        Robolectric.buildActivity(Splash.class).setup();
        // pendingJson is set once Splash's config fetch returns.
        Host.runUntil(() -> FenviMex.getInstance().pendingJson != null);
        // the short links made at registration
        FenviMex.getInstance().startService(new Intent(FenviMex.getInstance(), UrlShortnerService.class));
        Host.runUntil(() -> AppPreferences.getInstance().getShortUrlFor(UrlShortnerService.SONGSHARE_INVITE_SOURCE) != null);
        scanSongs(1);

        MusicShareActivity screen = Robolectric.buildActivity(MusicShareActivity.class, new Intent(FenviMex.getInstance(),
                MusicShareActivity.class).putExtra("number", "+91 " + FRIEND).putExtra("source", "myfriend")).setup().get();
        tapRow(screen, 0);
        screen.findViewById(R.id.btnDoneShare).performClick();
        Host.step();
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("MusicShare");
        ListView messages = (ListView) picker.getDialog().findViewById(R.id.messageList);
        // Read before a message is picked and returned, so the test can match it against the
        // server's share.
        String uid = AppPreferences.getInstance().getSongShareUid();
        messages.performItemClick(null, 0, 0);
        return uid;
    }

    @Test
    public void aShareWithAFriendReachesTheServerTheBucketAndWhatsApp() throws Exception {
        // With com.whatsapp installed the share goes straight to it; without it, to the chooser.
        shadowOf(FenviMex.getInstance().getPackageManager()).installPackage(whatsApp());
        String uid = shareWithFriend();
        String path = songs.queryForAll().get(0).getUri();
        Host.runUntil(() -> server.received("/ShareSongsApi") != null
                && UpDownManager.getInstance().getObserver(path).getState() == TransferState.COMPLETED);
        JSONObject share = (JSONObject) server.received("/ShareSongsApi");
        assertEquals(uid, share.getString("uid"));
        assertEquals(path, share.getJSONArray("songs").getJSONObject(0).getString("uri"));

        Host.runUntil(() -> started(Intent.ACTION_SEND) != null);
        Intent whatsApp = started(Intent.ACTION_SEND);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("91" + FRIEND + "@s.whatsapp.net", whatsApp.getStringExtra("jid"));
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hear this\n1) Song 1\n"));
    }

    @Test
    public void withNoConfigFetchedThePickerCanBeClosed() throws Exception {
        // With no config fetched, the picker must still be closable.
        FenviMex.getInstance().pendingJson = null;
        scanSongs(1);
        MusicShareActivity screen = Robolectric.buildActivity(MusicShareActivity.class, new Intent(FenviMex.getInstance(),
                MusicShareActivity.class).putExtra("number", "+91 " + FRIEND).putExtra("source", "myfriend")).setup().get();
        tapRow(screen, 0);
        screen.findViewById(R.id.btnDoneShare).performClick();
        Host.step();
        assertTrue(((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("MusicShare")).isCancelable());
    }

    static Intent started(String action) {
        // Returns the first matching launch, in launch order.
        for (Intent intent : Host.started) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    static PackageInfo whatsApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        return info;
    }

    @Test
    public void withoutWhatsAppTheShareGoesToTheSharePicker() throws Exception {
        shareWithFriend();
        Host.runUntil(() -> started(Intent.ACTION_CHOOSER) != null);
        Intent chooser = started(Intent.ACTION_CHOOSER);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hear this\n1) Song 1\n"));
    }

    // The friend's device: installed through the share's link, it registers and syncs its contacts.
    void installThroughTheShare(String uid) throws Exception {
        AppPreferences.getInstance().setNumber(FRIEND);
        AppPreferences.getInstance().setFreshRegistration();
        AppPreferences.getInstance().setContactsFirst(false);
        FenviMex.getInstance().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3D" + ME + "%26utm_medium%3DWhatsApp%26utm_content%3D" + uid
                        + "%26utm_campaign%3DSongShare").setClass(FenviMex.getInstance(), FenviMexInstallReferrer.class));
        // Lets the referrer receiver run before the contact sync starts.
        Host.step();
        ContactSyncManager.getInstance(FenviMex.getInstance()).requestSync();
    }

    // what the sharing device sends: the song list to the server
    void share(File song, String uid) throws Exception {
        ServerApi.getInstance().sendShareSongs(new JSONArray().put(new JSONObject().put("title", "Song 1")
                .put("uri", song.getPath())), uid);
        Host.runUntil(() -> server.received("/ShareSongsApi") != null);
    }

    @Test
    public void aFriendWhoInstallsThroughAShareReceivesAndStoresTheSong() throws Exception {
        File song = SongsTest.song("Song 1", "200000");
        byte[] content = Files.readAllBytes(song.toPath());
        share(song, "u1");
        // Uploads to the bucket directly, as the sharing device would.
        UpDownManager.getInstance().upload(song.getPath(), null);
        Host.runUntil(() -> UpDownManager.getInstance().getObserver(song.getPath()).getState() == TransferState.COMPLETED);
        // Deleted so that the file checked later has to be the download, written back to the same
        // path.
        song.delete();

        installThroughTheShare("u1");
        Host.runUntil(() -> songs.countOf() == 1);
        MusicItem received = songs.queryForAll().get(0);
        assertEquals(1, received.getVia_fenvimex());
        assertEquals("Song 1", received.getTitle());
        assertEquals(song.getPath(), received.getUri());
        assertArrayEquals(content, Files.readAllBytes(song.toPath()));
        Host.runUntil(() -> server.received("/UpdateSongs") != null);
        assertEquals(ME, ((JSONObject) server.received("/UpdateSongs")).getString("from"));
    }

    @Test
    public void aSharedSongMissingFromTheBucketFailsTheDownloadAndStoresNothing() throws Exception {
        final boolean[] failed = new boolean[1];
        // The download error arrives as a local broadcast; the one-element array lets the receiver
        // set the flag.
        LocalBroadcastManager.getInstance(FenviMex.getInstance()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                failed[0] = true;
            }
        }, new IntentFilter("COM.JALLETIX.MEDIABUDDY.FILEDOWNLOAD.ERROR"));
        // This file is never created or uploaded, so the bucket has no copy of it.
        share(new File(SongsTest.music(), "Never uploaded.mp3"), "u2");
        installThroughTheShare("u2");
        Host.runUntil(() -> failed[0]);
        assertEquals(0, songs.countOf());
    }
}
