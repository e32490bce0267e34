/*
 * Runs after the media scanner has indexed a song saved by SongDownloadListener, and records that
 * song in the local music database. It finds the saved file in MediaStore by its path, reads its
 * tags, builds a MusicItem under the self id, and either inserts it or updates an existing row
 * with the same file checksum. For each matching row it sends the server a music event naming the
 * sender, shows a notification built from the parent's message and the song title, and sends a
 * local download-complete broadcast. When the lookup cursor is non-null, a music sync starts once
 * all rows are handled.
 */
package me.fenvimex.network;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.fenvimex.engine.ServerApi;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.music.service.MyMusicSyncService;
import me.fenvimex.util.Logger;
import me.fenvimex.util.NotificationHelper;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

import org.json.JSONException;
import org.json.JSONObject;

class MediaScanHandler implements MediaScannerConnection.OnScanCompletedListener {

    /**
     * Supplies the file path, the sender's user id and the NetworkManager whose context is used
     * throughout.
     */
    final SongDownloadListener parent;
    /**
     * First notification line, already formatted with the sender's name.
     */
    final String message;

    MediaScanHandler(SongDownloadListener songDownloadListener, String s) {
        parent = songDownloadListener;
        message = s;
    }

    public void onScanCompleted (String filePath, Uri uri) {
        // Look up the downloaded file itself, not the path reported by the scanner
        String[] selectionArgs = new String[] {parent.filePath};
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // the user's own songs are kept under the self id
        String phone = "000000000000";

        try {
            MusicHelper dbHelper = MusicHelper.getDbHelper();
            Dao<MusicItem, Long> dao = dbHelper.getDao();
            // Selects the MediaStore rows whose data column equals the saved file's path.
            Cursor cursor = parent.client.context.getContentResolver().query(
                    contentUri, null, "_data=?", selectionArgs , null);
            // With a null cursor, no row is processed and no sync is started.
            if (cursor != null) {
                // On an empty cursor isAfterLast is already true, so the loop body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String fullFileName = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DATA));
                    File mFile = new File(fullFileName);
                    // Rows whose file is no longer on disk are skipped.
                    if (mFile.exists()) {

                        // Any exception for a row is caught at the end of this block, so one bad
                        // file does not stop the other rows or the sync.
                        try {
                            MediaMetadataRetriever mediaExtractor = new MediaMetadataRetriever();
                            Boolean canExtractTags = false;
                            // A file the retriever cannot open is still recorded, only with the
                            // placeholder tag values set below.
                            try {
                                mediaExtractor.setDataSource(mFile
                                        .getAbsolutePath());
                                canExtractTags = true;
                            } catch (Exception e) {
                            }

                            MusicItem item = new MusicItem();
                            item.setUri(fullFileName);
                            // Takes the text after the last slash and before the last dot:
                            // /music/song.mp3 gives fileName song.mp3 and baseName song. A name
                            // with no dot makes substring throw, and the catch below then skips
                            // that row.
                            String fileName = fullFileName.substring(
                                    fullFileName.lastIndexOf("/") + 1,
                                    fullFileName.length());
                            String baseName = fileName.substring(0, fileName.lastIndexOf("."));
                            item.setTitle(baseName);
                            // When tags can be read, any field that is missing, other than the
                            // title, is stored as null; when they cannot, fixed placeholders are
                            // used.
                            if (canExtractTags) {
                                String mtitle = mediaExtractor
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                                String malbum = mediaExtractor
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                                String martist = mediaExtractor
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                                String duration = mediaExtractor
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                String mgenre = mediaExtractor
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                                mediaExtractor
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);

                                item.setTitle(mtitle);
                                item.setAlbum(malbum);
                                item.setArtist(martist);
                                item.setDuration(duration);
                                item.setGenre(mgenre);
                            } else {
                                item.setDuration("0");
                                item.setGenre("Unknown");
                                item.setAlbum("Unknown");
                                item.setArtist("Unknown");
                            }
                            mediaExtractor.release();
                            // A missing or blank tag title falls back to the file's base name, for
                            // example song.
                            if (item.getTitle() == null
                                    || item.getTitle().trim().length() == 0) {
                                item.setTitle(baseName);
                            }

                            // The record is marked unsynced, not deleted, received through the
                            // app, shared and owned by the self id.
                            item.setSynced(false);
                            // The SHA-1 of the file contents is the key used below to find an
                            // earlier copy of the same song.
                            item.setChecksum(FenviMexUtils.computeFileSha1(new File(
                                    fullFileName)));
                            item.setDeleted(0);
                            item.setVia_fenvimex(1);
                            item.setWho(phone);
                            item.setShared(1);
                            File file = new File(fullFileName);
                            // downloadedAt and date both hold the file's last-modified time as
                            // text in the default time zone, while timestamp holds the current
                            // time in milliseconds.
                            Date lastModDate = new Date(file.lastModified());
                            SimpleDateFormat format = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            item.setDownloadedAt(format.format(lastModDate));
                            item.setSize(String.valueOf(file.length()));
                            item.setTimestamp(Calendar.getInstance()
                                    .getTimeInMillis());
                            Calendar currCal = Calendar.getInstance();
                            currCal.setTimeInMillis(file.lastModified());
                            item.setDate(new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss").format(currCal
                                    .getTimeInMillis()));
                            if (fullFileName != null
                                    && fullFileName.trim().length() > 0) {

                                // Looks for a row with the same checksum under the self id; this
                                // literal must stay equal to phone above, or earlier copies will
                                // no longer be found.
                                QueryBuilder<MusicItem, Long> qBuilder = dao
                                        .queryBuilder();
                                SelectArg arg = new SelectArg();
                                arg.setValue(item.getChecksum());
                                qBuilder
                                        .where()
                                        .eq("checksum", arg)
                                        .and()
                                        .eq("who",
                                                "000000000000");
                                List<MusicItem> items = dao.query(qBuilder
                                        .prepare());

                                // Second notification line, the format string filled with the song
                                // title.
                                String trivia = String.format(parent.client.context.getResources().getString(R.string.str_music_received_line2),
                                        item.getTitle());

                                // With no match a new row is inserted; otherwise the first match's
                                // id is reused, so its row is overwritten and a repeat download of
                                // the same song adds no second entry.
                                if (items.size() == 0) {
                                    try {
                                        dao.createOrUpdate(item);
                                        // The event is sent only after the database write
                                        // succeeds; a failed write skips it, but the notification
                                        // below is still shown.
                                        ServerApi.getInstance().sendMusicEvent(
                                                item, parent.userId);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        Logger.log(NetworkManager.TAG,
                                                "Song addition failed");
                                    }
                                } else {
                                    try {
                                        item.setId(items.get(0).getId());
                                        dao.update(item);
                                        ServerApi.getInstance().sendMusicEvent(
                                                item, parent.userId);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        Logger.log(NetworkManager.TAG,
                                                "Song update failed");
                                    }
                                    Logger.log(NetworkManager.TAG, "update song ");
                                }
                                JSONObject songEvent = new JSONObject();
                                try {
                                    // The notification payload carries fixed type and code values.
                                    songEvent.put("type", "0099");
                                    songEvent.put("code", "5004");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // message is the sender line from SongDownloadListener, and trivia
                                // is the song-title line.
                                NotificationHelper.showNotificationWithArt(parent.client.context, parent.userId,
                                        message, trivia,
                                        songEvent.toString());
                                // Receivers registered in this process through
                                // LocalBroadcastManager learn that a download finished; their
                                // action string must match this one exactly.
                                LocalBroadcastManager.getInstance(parent.client.context).sendBroadcast(new Intent("COM.EXAMPLE.MEDIABUDDY.FILEDOWNLOAD.COMPLETE"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    cursor.moveToNext();
                }
                cursor.close();
                // Started once per scan, after every matching row has been handled.
                MyMusicSyncService.startSync(parent.client.context);
            }
        } catch (SQLException e) {
            // Reached when the database helper, its DAO or the lookup itself fails; then nothing
            // is recorded and no sync starts.
            e.printStackTrace();
        }
    }
}
