/*
 * Runs when the media scanner has finished with a downloaded song. It looks the file up in the
 * MediaStore by path and builds a MusicItem from the file name, metadata, checksum, size and
 * dates. The item is then created or updated among the user's own songs, and a music event is
 * reported through ServerApi. Whether or not that lookup succeeds, it afterwards cancels the
 * progress notification, shows the received notification with the two lines prepared by
 * DownloadTransferListener, and broadcasts completion. The owning listener supplies the context,
 * the notification helper and the sender id.
 */
package me.fenvimex.engine;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.fenvimex.music.MusicCmdConstants;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.music.service.MyMusicSyncService;
import me.fenvimex.util.Logger;
import me.fenvimex.util.NotificationHelper;
import me.fenvimex.util.FenviMexUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener{
	
	final DownloadTransferListener parent;
	/**
	 * Path built by DownloadTransferListener; the MediaStore lookup uses it rather than the
	 * scanner's scannedPath argument.
	 */
	final String path;
	final String line1;
	final String line2;
	
	MediaScanListener(DownloadTransferListener ownedBy, String downloadFileLocation, String subTitle, String songTitle) {
		parent = ownedBy;
		path = downloadFileLocation;
		line1 = subTitle;
		line2 = songTitle;
	}

	@Override
	public void onScanCompleted(String scannedPath,
			Uri uri) {
		
		// Bound to the "?" in the selection, so the path is passed as a value and not spliced into
		// the query text.
		String[] selectionArgs = new String[] { this.path };
		
		Uri selectedUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		 // the user's own songs are kept under the self id, which the lookup below uses too
		 String who = "000000000000";
		 MusicHelper dbHelper = MusicHelper.getDbHelper();
		 
		// A SQLException from getting the DAO skips every row, but the notification steps at the
		// end still run.
		try {
			Dao<MusicItem, Long> musicDAO = dbHelper.getDao();
			Cursor mCursor = parent.context.getContentResolver().query(selectedUri,
					null, MediaStore.Audio.AudioColumns.DATA + "=?", selectionArgs,
					null);
			// A null cursor skips storing and the music sync, but the notification and broadcast
			// below still happen.
			if (null != mCursor) {
				mCursor.moveToFirst();

				// Every row matching the path is processed, not just the first.
				while (!mCursor.isAfterLast()) {

					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));

					File f = new File(path);
					
					// Rows whose file no longer exists are skipped without error.
					if (f.exists()) {

						try {
							MediaMetadataRetriever retriever = new MediaMetadataRetriever();
							Boolean metaDataPresent = false;
							// If the retriever cannot open the file, metaDataPresent stays false
							// and fixed defaults are used instead.
							try {
								retriever.setDataSource(f
										.getAbsolutePath());
								metaDataPresent = true;
							} catch (Exception ex) {
								Logger.log(ServerApi.TAG, "### Metadata issue ###");
							}

							MusicItem musicObj = new MusicItem();
							musicObj.setUri(path);
							// Example: a/b/track.mp3 gives fileName track.mp3 and title track. A
							// name without a dot makes lastIndexOf return -1, substring throws,
							// and the catch below logs it and moves to the next row.
							String fileName = path.substring(
									path.lastIndexOf("/") + 1,
									path.length());
							String title = fileName.substring(0,
									fileName.lastIndexOf("."));

							musicObj.setTitle(title);


							if (metaDataPresent) {

								String songTitle = retriever
										.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
								String songAlbum = retriever
										.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
								String songArtist = retriever
										.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
								String songDuration = retriever
										.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
								String songGenre = retriever
										.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
								String songDate = retriever
										.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);

								// The metadata title replaces the file-name title; the blank check
								// further down puts the file-name title back when metadata gives
								// null or whitespace.
								musicObj.setTitle(songTitle);
								musicObj.setAlbum(songAlbum);
								musicObj.setArtist(songArtist);
								musicObj.setDuration(songDuration);
								musicObj.setGenre(songGenre);

							} else {

								// Duration "0" keeps the Long.valueOf parse further down from
								// failing when no metadata was read.
								musicObj.setDuration("0");
								musicObj.setGenre("Unknown");
								musicObj.setAlbum("Unknown");
								musicObj.setArtist("Unknown");

							}


							  retriever.release();

				                String songName = musicObj.getTitle();
				            	
				            	if(null == songName || songName.trim().length() == 0){
				            		musicObj.setTitle(title);
				            	}

							musicObj.setSynced(false);

							File f2 = new File(path);
							// The SHA-1 checksum is the key used below to find an existing copy of
							// the song.
							String checksum = FenviMexUtils
									.computeFileSha1(f2);

							musicObj.setChecksum(checksum);

							musicObj.setDeleted(0);

							musicObj.setVia_fenvimex(1);

							musicObj.setWho(who);
							musicObj.setShared(1);
							Date lastModDate = new Date(f2.lastModified());

							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// downloadedAt is the file's last-modified time, formatted in the
							// device's local time zone.
							musicObj.setDownloadedAt(format.format(lastModDate));


							musicObj.setSize(String.valueOf(f2.length()));

							Calendar calendar = Calendar.getInstance();

							long timeNow = calendar.getTimeInMillis();

							musicObj.setTimestamp(timeNow);

							Calendar dateVal = Calendar.getInstance();


							// The duration in milliseconds is treated as an epoch time and
							// formatted with the same pattern. For example, 180000 becomes three
							// minutes after the epoch, shown in local time.
							dateVal.setTimeInMillis(Long.valueOf(musicObj
									.getDuration()));

							String dateString = format.format(Long
									.valueOf(dateVal.getTimeInMillis()));

							musicObj.setDate(dateString);

							if (!(null == path || path.trim().length() == 0)) {

								QueryBuilder<MusicItem, Long> queryBuilder = musicDAO
										.queryBuilder();

								// SelectArg binds the checksum as a parameter of the prepared
								// query.
								SelectArg arg = new SelectArg();
								arg.setValue(musicObj.getChecksum());

								// Matches on checksum among the user's own songs.
								queryBuilder.where().eq("checksum", arg)
										.and().eq("who", who);

								PreparedQuery<MusicItem> preparedQuery = queryBuilder
										.prepare();

								List<MusicItem> musicList = musicDAO
										.query(preparedQuery);

								// With no copy of this checksum under the self id, the item is
								// created; otherwise it is updated. In both branches the music
								// event is sent only if the database call did not throw.
								if (musicList.size() == 0) {
									try {
										musicDAO.createOrUpdate(musicObj);
										ServerApi.getInstance()
												.sendMusicEvent(musicObj, parent.userId);
									} catch (SQLException e) {
										e.printStackTrace();
										Logger.log(ServerApi.TAG, "Song addition failed");
									}

									Logger.log(ServerApi.TAG, "Added new song ");

								} else {


									try {
										musicDAO.update(musicObj);
										ServerApi.getInstance()
												.sendMusicEvent(musicObj, parent.userId);
									} catch (SQLException e) {
										e.printStackTrace();
										Logger.log(ServerApi.TAG, "Song update failed");
									}

									Logger.log(ServerApi.TAG, "update song ");
								}

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					mCursor.moveToNext();
				}

				// Closed once every row is handled, so the music sync started next sees the rows
				// written above.
				mCursor.close();

				// Start a music sync
				MyMusicSyncService.startSync(parent.context);
			}

		} catch (SQLException e1) {
			e1.printStackTrace();

		}

		// Notification payload built from fixed type and code strings and passed on as JSON text.
		JSONObject myobj = new JSONObject();
		try {
			myobj.put("type", "0099");
			myobj.put("code", "5004");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// A second cancel of the same progress notification, which runs even when the lookup above
		// failed.
		parent.notification.cancel();

		NotificationHelper.showNotificationWithArt(parent.context, 
				parent.userId, line1, line2, myobj.toString());

		LocalBroadcastManager
				.getInstance(parent.context)
				.sendBroadcast(new Intent(MusicCmdConstants.FILE_DOWNLOAD_COMPLETE_ACTION));
	}

}
