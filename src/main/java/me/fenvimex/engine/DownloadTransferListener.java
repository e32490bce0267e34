/*
 * Tracks one download of a received song. Progress updates the notification and sends a progress
 * broadcast, and an error shows a failure and sends an error broadcast. Completion records
 * analytics counters, cancels the progress notification and hands the file in the public Music
 * directory to the media scanner. MediaScanListener then uses the fields kept here to store the
 * song and show the final notification.
 */
package me.fenvimex.engine;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.io.File;

import me.fenvimex.FenviMex;
import me.fenvimex.music.MusicCmdConstants;
import me.fenvimex.util.Logger;
import me.fenvimex.util.NotificationHelper;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

class DownloadTransferListener implements TransferListener{
	
	final NotificationHelper notification;
	final Context context;
	final String senderName;
	final String title;
	/**
	 * Name of the file inside the public Music directory; the scan path is built from this name
	 * alone.
	 */
	final String fileName;
	// the sender's number
	final String userId;
	
	DownloadTransferListener(Context context, NotificationHelper notificationHelper, String senderName, String title,
			String fileName, String userId) {
		this.context = context;
		this.notification = notificationHelper;
		this.senderName = senderName;
		this.title = title;
		this.fileName = fileName;
		this.userId = userId;
	}

	@Override
	public void onStateChanged(int id, TransferState state) {
		// Only the COMPLETED state is handled here; every other state passes through without
		// effect.
		if (TransferState.COMPLETED == state) {
			// Handle a completed download.
			FenviMex.mixpanel.getPeople().increment(
					"No. of songs downloaded via PingOO", 1);

			FenviMexUtils.incrementCounter("Number of songs received");

			String lastUpdatedUtc = FenviMexUtils.getUtcTimestamp();

			FenviMex.mixpanel.getPeople().set("Last song downloaded via PingOO",
					lastUpdatedUtc);

			FenviMex.mixpanel.track("SongReceived");

			FenviMex.mixpanel.flush();

			notification.cancel();

			// Both resource strings are format patterns. The sender name and the song title fill
			// their placeholders, and the results become the two lines of the final notification.
			String subTitle = String.format(
					context.getResources()
							.getString(R.string.str_music_received_line1),
					senderName);

			String songTitle = String
					.format(context.getResources().getString(
							R.string.str_music_received_line2) , title);

			String downloadFileLocation = "";
			
			 // Example: a fileName of track.mp3 gives the public Music directory path followed by
			 // "/track.mp3".
			 downloadFileLocation = Environment.getExternalStoragePublicDirectory(
	                    Environment.DIRECTORY_MUSIC).toString() + "/"+ fileName;
			 
			 File file = new File(downloadFileLocation);
			 // No MIME type is passed, so the scanner decides it. The MediaScanListener callback
			 // runs once scanning ends and finishes the work.
			 MediaScannerConnection.scanFile(
					 context, new String[]{file.getAbsolutePath()}, null, 
					 new MediaScanListener(this ,downloadFileLocation, subTitle, songTitle));

		}
	}

	@Override
	public void onProgressChanged(int id, long current, long total) {
		// current*100 is computed as a long before the cast, so large byte counts do not overflow;
		// for example, 512 of 2048 bytes gives 25.
		int percentDone = (int)((current*100)/total);
		Logger.log(ServerApi.TAG, "Progress "+percentDone);
		
		notification.showProgress(percentDone);
		LocalBroadcastManager.getInstance(context)
		.sendBroadcast(new Intent(MusicCmdConstants.FILE_DOWNLOAD_PROGRESS_ACTION));
	}

	@Override
	public void onError(int id, Exception ex) {
		notification.showFailed();
		LocalBroadcastManager.getInstance(context)
				.sendBroadcast(new Intent( MusicCmdConstants.FILE_DOWNLOAD_ERROR_ACTION));
	}
}
