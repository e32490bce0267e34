package me.fenvimex.music;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

import backend.BackendServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import me.fenvimex.FenviMex;
import me.fenvimex.Host;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.music.service.MediaScannerService;
import me.fenvimex.music.service.MyMusicSyncService;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.FenviMexUtils;

/**
 * The device's songs: the media scan stores them and the music sync uploads them.
 */
@RunWith(RobolectricTestRunner.class)
public class SongsTest {
    BackendServer server;
    Dao<MusicItem, Long> songs;

    /**
     * The device's media store: it indexes the files of the public Music folder with the tags
     * read from each file.
     */
    public static class MediaStore extends ContentProvider {
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{"_data", "title", "album", "artist", "duration", "date_added"});
            File[] files = music().listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (args == null || args[0].equals(file.getPath())) {
                    MediaMetadataRetriever tags = new MediaMetadataRetriever();
                    tags.setDataSource(file.getPath());
                    rows.addRow(new Object[]{file.getPath(), tags.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                            null, null, tags.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), file.lastModified() / 1000});
                }
            }
            return rows;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** The system's media scanner: it reports each file scanned, as the media store now has it. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, final String[] paths, String[] types,
                final MediaScannerConnection.OnScanCompletedListener done) {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (String path : paths) {
                    done.onScanCompleted(path, null);
                }
            });
        }
    }

    public static File music() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    /** A song file on the device, with its title and duration (ms, null for none) tags. */
    public static File song(String name, String duration) throws Exception {
        File file = new File(music(), name + ".mp3");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(("song " + name).getBytes());
        out.close();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, name);
        if (duration != null) {
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        }
        return file;
    }

    @Before
    public void device() throws Exception {
        server = new BackendServer();
        System.setProperty("fenvimex.api.url", server.url());
        AppPreferences.getInstance().setValid();
        AppPreferences.getInstance().setNumber("9876500001");
        Robolectric.setupContentProvider(MediaStore.class, "media");
        songs = MusicHelper.getDbHelper().getDao();
        songs.deleteBuilder().delete();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void scan() throws Exception {
        MediaScannerService.startScan(FenviMex.getInstance());
        Host.runUntil(() -> server.received("/UploadMySongs") != null);
    }

    @Test
    public void theDevicesSongsAreStoredAndUploadedButNotOneOfTwoMinutes() throws Exception {
        File longer = song("Long", "120001");
        song("Short", "120000");
        scan();
        assertEquals(1, songs.countOf());
        MusicItem stored = songs.queryForAll().get(0);
        assertEquals("Long", stored.getTitle());
        assertEquals(longer.getPath(), stored.getUri());
        JSONArray uploaded = (JSONArray) server.received("/UploadMySongs");
        assertEquals(1, uploaded.length());
        assertEquals(FenviMexUtils.computeFileSha1(longer), uploaded.getJSONObject(0).getString("checksum"));
        // the date the media store added it
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(longer.lastModified() / 1000 * 1000), uploaded.getJSONObject(0).getString("date"));
        Host.runUntil(() -> songs.queryForEq("synced", true).size() == 1);
    }

    @Test
    public void aRescanStoresAndUploadsOnlyTheNewSong() throws Exception {
        song("First", "200000");
        scan();
        Host.runUntil(() -> songs.queryForEq("synced", true).size() == 1);
        song("Second", "200000");
        MediaScannerService.startScan(FenviMex.getInstance());
        Host.runUntil(() -> "Second".equals(((JSONArray) server.received("/UploadMySongs")).getJSONObject(0).getString("title")));
        assertEquals(1, ((JSONArray) server.received("/UploadMySongs")).length());
        assertEquals(2, songs.countOf());
    }
}
