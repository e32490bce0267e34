/*
 * Starts downloads for songs a peer shared. Each entry of the nested shareSongs.shareSongs array
 * becomes a download of the file named by the last segment of its uri. Each download gets a
 * notification and a DownloadTransferListener carrying the peer's name and id. The JSON is read on
 * the caller's thread, and the transfer itself is handed to UpDownManager.
 */
package me.fenvimex.engine;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import me.fenvimex.music.service.UpDownManager;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.ui.activity.Splash;
import me.fenvimex.util.NotificationHelper;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ShareSongsCallback implements NetworkManager.StringCallback{
	
	final ServerApi owner;
	final String userId;
	
	ShareSongsCallback(ServerApi owner, String userId) {
		this.owner = owner;
		this.userId = userId;
	}

	@Override
	public void onResult(Boolean status, String response) {
	Log.e(ServerApi.TAG, "");
	if(status){
		NotificationHelper notificationHelper;
		try {
			JSONObject myobj = new JSONObject(response);
			JSONObject shareSongs = myobj.optJSONObject("shareSongs");
			if(shareSongs != null){
				JSONArray songsBlock = shareSongs.optJSONArray("shareSongs");
				if(songsBlock != null){
					int size = songsBlock.length();
					for(int i=0;i<size;i++){
						JSONObject songObj = songsBlock.optJSONObject(i);
						if(songObj != null){
							// optString gives "" for a missing uri, which leads to an empty file
							// name below.
							String songUri = songObj.optString("uri");
							String title = songObj.optString("title");
							String peerName = FenviMexUtils.getContactName(owner.context, userId);
							if(songUri != null){
								// Example: a uri ending in /abc/track.mp3 gives track.mp3, the
								// name used both for the download and later for the Music
								// directory path.
								String  fileName = songUri.substring(songUri.lastIndexOf("/")+1, songUri.length());
								
								// The notification id is the hash of the peer name, so songs from
								// the same peer share one notification id.
								notificationHelper = new NotificationHelper(owner.context, peerName.hashCode());
								Intent downloadIntent = new Intent(owner.context, Splash.class);
					    		 downloadIntent.setAction("file-download");
					    		 // Request code 0 with FLAG_UPDATE_CURRENT means each download
					    		 // reuses one PendingIntent, updated with this intent's extras.
					    		 PendingIntent cancelPendingIntent = PendingIntent.getActivity(
					    				 owner.context, 0, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					    		 notificationHelper.showNotificationWithImage( userId, cancelPendingIntent, R.mipmap.ic_launcher,
					                 		"Receiving...", "Receiving " + title + " from " +peerName , "", false, false, false);
								DownloadTransferListener dListener = new DownloadTransferListener(owner.context, notificationHelper, peerName, title, fileName, userId);
								
								UpDownManager.getInstance().download(fileName, dListener);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	}
}
