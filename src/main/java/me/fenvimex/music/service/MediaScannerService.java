/*
 * Scans the device's external audio library and stores the songs not yet saved for the local
 * owner. startScan queues an intent, and the worker thread reads each MediaStore row and builds a
 * MusicItem through cursorToMusicItem. It then adds the file path, checksum, size and dates, and
 * keeps the item only if its checksum is new for SELF_NO and it lasts over two minutes. Kept items
 * are inserted in one transaction, then MyMusicSyncService is started and a search-complete
 * broadcast is sent.
 */
package me.fenvimex.music.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.fenvimex.music.MusicCmdConstants;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.util.Logger;
import me.fenvimex.util.FenviMexUtils;

public class MediaScannerService extends IntentService {

    private static final String TAG = MediaScannerService.class.getSimpleName();

    /**
     * onHandleIntent compares this with equals, so the action's case must match exactly.
     */
    static final String ACTION_SCAN = "COM.EXAMPLE.MEDIABUDDY.ACTION.SCAN";

    public MediaScannerService() {
        super("MediaScannerService");
    }

    public static void startScan(Context context) {
        Intent intent = new Intent(context, MediaScannerService.class);
        intent.setAction(ACTION_SCAN);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if (ACTION_SCAN.equals(intent.getAction())) {
            scanLocalMusic();
        }
    }

    void noOp() {

    }

    /**
     * Fills only the fields the cursor row gives, plus fixed defaults: not synced, not deleted,
     * shared, and owner set to self. The uri, checksum, size, dates and timestamp are left for the
     * caller.
     */
    public static MusicItem cursorToMusicItem(Cursor cursor, String self) {

        MusicItem musicItem = new MusicItem();
        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
        String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
        String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
        String date = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));

        musicItem.setTitle(title);
        musicItem.setAlbum(album);
        musicItem.setArtist(artist);
        musicItem.setDuration(duration);
        musicItem.setGenre(null);
        musicItem.setSynced(false);
        musicItem.setDeleted(0);
        musicItem.setVia_fenvimex(0);
        musicItem.setWho(self);//Self Number
        musicItem.setShared(1);

        return musicItem;
    }

    private void scanLocalMusic() {

        Logger.log(TAG, "Local Music scanning started " + FenviMexUtils.getCurrentTimestamp());
        String SELF_NO = "000000000000";
        // getDbHelper returns null until MusicHelper.init has run, so this scan depends on init
        // being called first.
        MusicHelper dbHelper = MusicHelper.getDbHelper();
        try {
            Dao<MusicItem, Long> simpleDao = dbHelper.getDao();
            MusicItem musicItem;
            List<MusicItem> allMusicItems = new ArrayList<MusicItem>();

            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // A null projection returns every column; the row readers need DATA, TITLE, ALBUM,
            // ARTIST, DURATION and DATE_ADDED.
            Cursor audioCursor = getContentResolver().query(uri, null, null, null, null);
            if (audioCursor != null) {
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // loop body never runs.
                audioCursor.moveToFirst();
                Logger.log(TAG, "Total songs expected " + audioCursor.getCount());
                while (!audioCursor.isAfterLast()) {
                    try {

                        String songPath = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        musicItem = cursorToMusicItem(audioCursor, SELF_NO);
                        musicItem.setUri(songPath);

                        File file = new File(songPath);
                        // The checksum is computed from the file at the MediaStore path and is the
                        // key used for the duplicate check below.
                        musicItem.setChecksum(FenviMexUtils.computeFileSha1(file));

                        Date lastModDate = new Date(file.lastModified());
                        // The same pattern, in the device's default time zone, formats both
                        // downloadedAt (from the file's last-modified time) and date.
                        DateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String dateTime = formater.format(lastModDate);
                        musicItem.setDownloadedAt(dateTime);
                        musicItem.setSize(String.valueOf(file.length()));

                        //current timestamp
                        musicItem.setTimestamp(Calendar.getInstance().getTimeInMillis());
                        Calendar calendar = Calendar.getInstance();
                        if (musicItem.getDuration() == null) {
                            musicItem.setDuration("0");
                        }

                        // The date is when the media store added the song, given in seconds.
                        calendar.setTimeInMillis(audioCursor.getLong(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)) * 1000);
                        musicItem.setDate(formater.format(calendar.getTimeInMillis()));

                        // only add songs not yet stored for this device and longer than two minutes
                        QueryBuilder<MusicItem, Long> builder = simpleDao.queryBuilder();
                        SelectArg selectArgs = new SelectArg();
                        // A null checksum becomes "0" before the query, so every such song is
                        // compared with stored rows under that one key.
                        if (musicItem.getChecksum() == null) musicItem.setChecksum("0"); //if checksum is null
                        selectArgs.setValue(musicItem.getChecksum());
                        builder.where().eq("checksum", selectArgs).and().eq("who", SELF_NO);
                        PreparedQuery<MusicItem> preparedQuery = builder.prepare();
                        List<MusicItem> list = simpleDao.query(preparedQuery);
                        boolean longEnough = false;
                        try {
                            // Duration is in milliseconds and must exceed 120000. "150000" passes,
                            // while "120000" and the "0" set for a null duration do not; text that
                            // is not a number leaves longEnough false.
                            longEnough = Long.parseLong(musicItem.getDuration()) > 120000L;
                        } catch (NumberFormatException e) {
                        }
                        if ((list.size() == 0)
                                && longEnough)
                            allMusicItems.add(musicItem);

                    } catch (Exception exception) {
                    }
                    // This call sits outside the try, so a row that throws is skipped but the
                    // cursor still advances and the loop ends.
                    audioCursor.moveToNext();
                }
                audioCursor.close();
            }

            /**INSERT ALL MUSICS*/
            if (allMusicItems.size() > 0) {

                //INSERT only if data is > 0
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    int j = 1;

                    Logger.log(TAG, "### Start time Local Music INSERT " + FenviMexUtils.getCurrentTimestamp());
                    for (MusicItem musicItem1 : allMusicItems) {
                        try {
                            simpleDao.create(musicItem1);
                            j++;
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    Logger.log(TAG, "### End time Local Music INSERT " + FenviMexUtils.getCurrentTimestamp() + " total " + j);
                    // Each failing create is caught on its own, so the transaction still commits
                    // the rows that succeeded.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } else {
                Logger.log(TAG, "no local music to insert");
            }

            /**Lastly Launch the music sync*/
            MyMusicSyncService.startSync(this.getApplicationContext());
            // The sync start and this broadcast happen even when no song was inserted; an
            // SQLException from getDao skips both.
            LocalBroadcastManager.getInstance(this.getApplicationContext())
                    .sendBroadcast(new Intent(MusicCmdConstants.MUSIC_SEARCH_COMPLETE_ACTION));

        } catch (SQLException e) {
            e.printStackTrace();
        }
        Logger.log(TAG, "Local Music scanning completed " + FenviMexUtils.getCurrentTimestamp());
    }
}
