package com.jalletix.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalletix.direct.FreeTransferActivity;
import com.jalletix.network.server.HttpServerThread;
import com.jalletix.network.wifi.HotspotManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import me.fenvimex.FenviMex;
import me.fenvimex.Host;
import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.friends.db.Friend;
import me.fenvimex.friends.db.FriendsHelper;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.ui.activity.FriendsAppsActivity;
import me.fenvimex2.R;

/**
 * Sharing without the internet: a friend's device serves its apps and songs on the Wi-Fi network
 * the user has joined, and the user's device fetches and keeps them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OfflineShareTest.MediaScanner.class)
// NetworkManager keeps the first test's application (a static), so the test that watches the
// installer it starts goes first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OfflineShareTest {
    /**
     * One process plays both devices, so the current number is switched between these two.
     */
    static final String ME = "9876500001";
    static final String FRIEND = "9876500002";

    ActivityController<FreeTransferActivity> transfer;
    HttpServerThread server;

    @After
    public void stopServers() {
        // pause, stop, destroy follows the lifecycle order the activity expects.
        if (transfer != null) transfer.pause().stop().destroy();
        if (server != null) server.destroy();
    }

    @Test
    public void aFriendFoundOnTheJoinedNetworkHandsOverASharedApp() throws Exception {
        Context app = FenviMex.getInstance();
        // Downloads must exist beforehand; fetched files are kept only inside it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        AppPreferences.getInstance().setNumber(ME);
        Friend friend = new Friend();
        friend.setNumber(FRIEND);
        friend.setIsFriend(1);
        FriendsHelper.getDbHelper().getDao().create(friend);
        AppItem chess = new AppItem("com.example.chess", "Chess", "Chess", "APPLICATION", false, true,
                null, false, null, "4.5", "1,000+", "GAME_BOARD");
        // The app is stored under the friend's number, so it shows on the friend's page.
        chess.setWho(FRIEND);
        AppsHelper.getDbHelper().getDao().create(chess);

        // the friend's hotspot is in range; the user opens the screen and taps it
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("WeShare-002", "02:00:00:00:00:02", "", 0, 2412)));
        transfer = Robolectric.buildActivity(FreeTransferActivity.class).setup();
        final RecyclerView networks = (RecyclerView) transfer.get().findViewById(R.id.recyclerView);
        // The test waits for two rows; the hotspot's is the second, index 1.
        Host.runUntil(() -> networks.getChildCount() == 2);
        networks.getChildAt(1).performClick();

        // the system connects to it, with the friend's device as the gateway, and says so
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("WeShare-002");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1
        shadowOf(wifi).setDhcpInfo(dhcp);
        // one process plays both devices: while the user's device asks who is there, the
        // friend's device answers with its number
        AppPreferences.getInstance().setNumber(FRIEND);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setClass(app, ConnectivityMonitor.class)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        // friends() is null until that screen is inflated, hence the null check.
        Host.runUntil(() -> friends() != null && friends().getChildCount() == 1);
        // The test switches back to the user right after the friend has answered, before any
        // action as the user.
        AppPreferences.getInstance().setNumber(ME);
        friends().getChildAt(0).findViewById(R.id.itemLayout).performClick();
        // The page is built from the intent the tap actually started, not from a new one.
        FriendsAppsActivity page = Robolectric.buildActivity(FriendsAppsActivity.class,
                Host.startedActivity(FriendsAppsActivity.class)).setup().get();
        Host.step();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages; position 0 is the apps page.
        View row = ((RecyclerView) page.getSupportFragmentManager().findFragmentByTag("android:switcher:"
                + R.id.friendsAppsPager + ":0").getView().findViewById(R.id.listView)).getChildAt(0);

        // the friend's copy of the app; one package manager stands for both devices, so it goes
        // in once the user's list shows INSTALL
        byte[] apk = "PK-chess".getBytes();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.chess";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // These bytes are what the file behind the install intent must finally hold.
        installed.applicationInfo.sourceDir = Files.write(new File(app.getCacheDir(), "chess.apk").toPath(), apk).toString();
        installed.applicationInfo.publicSourceDir = installed.applicationInfo.sourceDir;
        shadowOf(app.getPackageManager()).installPackage(installed);
        row.findViewById(R.id.btnDownload).performClick();

        // A one-element array lets the lambda store the intent while the variable stays
        // effectively final.
        final Intent[] install = new Intent[1];
        Host.runUntil(() -> {
            for (Intent intent : Host.started) {
                // The last VIEW intent started wins.
                if (Intent.ACTION_VIEW.equals(intent.getAction())) install[0] = intent;
            }
            return install[0] != null;
        });
        // This is the standard MIME type for an Android package.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    // the friends found on the joined network, once that screen shows
    RecyclerView friends() {
        return (RecyclerView) transfer.get().findViewById(R.id.listview);
    }

    @Test
    public void aSongFetchedFromAFriendIsKeptAsTheUsersOwn() throws Exception {
        // one storage stands for both devices: the friend's song sits in a folder of its own
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The friend's copy sits in its own folder; the received copy is expected directly in the
        // music folder under the same name.
        File song = new File(music, "friend/Rain.mp3");
        song.getParentFile().mkdirs();
        byte[] bytes = "ID3-rain".getBytes();
        Files.write(song.toPath(), bytes);
        String url = serve(music) + "/cmd=g&type=music&who=" + ME + "&path=" + song.getPath();
        // the song's tags, as the system's metadata reader finds them in the received file
        File received = new File(music, "Rain.mp3");
        // The tags are registered on the received file's path, because the reader runs on the
        // copy, not the original.
        ShadowMediaMetadataRetriever.addMetadata(received.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Rain");
        ShadowMediaMetadataRetriever.addMetadata(received.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "180000");
        // This serves the look-ups made against the "media" authority during the download.
        Robolectric.setupContentProvider(MediaIndex.class, "media");

        AppPreferences.getInstance().setNumber(ME);
        NetworkManager.getInstance().downloadMusic(url, FRIEND);
        final com.j256.ormlite.dao.Dao<MusicItem, Long> songs = MusicHelper.getDbHelper().getDao();
        final String path = received.getPath();
        // The row must carry the fixed who value below, not FRIEND, for the song to count as the
        // user's own.
        Host.runUntil(() -> songs.queryBuilder().where().eq("who", "000000000000").and().eq("uri", path).countOf() == 1);
        assertEquals("Rain", songs.queryForEq("uri", path).get(0).getTitle());
        assertArrayEquals(bytes, Files.readAllBytes(received.toPath()));
        // the day it arrived
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), songs.queryRaw("SELECT date FROM musicitem").getFirstResult()[0].substring(0, 10));

        // the same song again under another name: its one row moves to the new file
        Files.write(new File(music, "friend/Rain (2).mp3").toPath(), bytes);
        final String again = new File(music, "Rain (2).mp3").getPath();
        // The space in the new name is sent as %20 so the URL stays valid.
        NetworkManager.getInstance().downloadMusic(url.replace("Rain.mp3", "Rain%20(2).mp3"), FRIEND);
        Host.runUntil(() -> songs.queryForEq("uri", again).size() == 1);
        // One row in total: the second fetch moves the row rather than adding one.
        assertEquals(1, songs.countOf());
    }

    @Test
    public void anUnnamedCallerAndPathsOutsideTheSharedFoldersAreRefused() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File secret = new File(music.getParentFile(), "secret.txt");
        Files.write(secret.toPath(), "secret".getBytes());
        String base = serve(music);
        // This path resolves outside the music folder, so it must be answered 404.
        assertEquals(404, status(base + "/cmd=g&type=music&who=" + ME + "&path=" + music + "/../secret.txt"));
        // Without a who parameter the request is answered 403, even for an existing file.
        assertEquals(403, status(base + "/cmd=g&type=music&path=" + secret));
        // a file name with & in it, encoded by the asking side
        Files.write(new File(music, "Rock & Roll.mp3").toPath(), "r".getBytes());
        // The & is encoded so the server does not read it as a parameter separator.
        assertEquals(200, status(base + "/cmd=g&type=music&who=" + ME + "&path=" + URLEncoder.encode(music + "/Rock & Roll.mp3", "UTF-8")));

        // the user's side keeps a fetched file only inside Downloads
        Files.write(new File(music, "a.mp3").toPath(), "a".getBytes());
        String url = base + "/cmd=g&type=music&who=" + ME + "&path=" + music + "/a.mp3";
        // The ../ name must not lead to a file outside Downloads.
        NetworkManager.getInstance().downloadFile(url, FRIEND, "../a.apk");
        NetworkManager.getInstance().downloadFile(url, FRIEND, "a.apk");
        Host.runUntil(() -> new File(downloads, "a.apk").exists());
        // After the allowed file arrives, 20 more steps give the ../ request time to finish before
        // its absence is checked.
        for (int i = 0; i < 20; i++) Host.step();
        assertFalse(new File(downloads.getParentFile(), "a.apk").exists());

        // the hotspot is set up again on a system without the hidden switch for it
        HotspotManager.getInstance(FenviMex.getInstance()).reapply(FenviMex.getInstance());
    }

    // starts a file server for the folder on a free loopback port, and returns its address
    String serve(File folder) throws Exception {
        // Port 0 asks the system for a free port; it is closed again so the server can bind it.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        server = new HttpServerThread(port, folder.getPath());
        server.start();
        // The test polls cmd=t every 10 ms, up to 500 times (about 5 s), until the server answers
        // 200.
        for (int i = 0; i < 500 && status("http://127.0.0.1:" + port + "/cmd=t") != 200; i++) Thread.sleep(10);
        return "http://127.0.0.1:" + port;
    }

    static int status(String url) {
        try {
            return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
        } catch (java.io.IOException e) {
            // A connection failure becomes -1, so the polling loop keeps trying while the server
            // is not yet listening.
            return -1;
        }
    }

    /** The system's media scanner: a scanned file goes into the media index, then the caller is told. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /**
         * This is shared by the scanner and MediaIndex: a path is listed here once it has been
         * scanned.
         */
        static final List<String> indexed = new ArrayList<String>();

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener done) {
            for (String path : paths) {
                indexed.add(path);
                // The listener is told at once, on the caller's thread, for each path in order.
                done.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }

    /** The system's media index, answering a look-up by file path. */
    public static class MediaIndex extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[] {"_data"});
            // args[0] is taken as the path; a scanned path gets one row, any other path an empty
            // cursor.
            if (MediaScanner.indexed.contains(args[0])) rows.addRow(new Object[] {args[0]});
            return rows;
        }

        /**
         * The remaining operations are never needed here and return nothing.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
