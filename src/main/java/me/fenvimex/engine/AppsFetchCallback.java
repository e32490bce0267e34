/*
 * Handles the reply to the registration request made by AppsSyncManager.fetchApps.
 */
package me.fenvimex.engine;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import me.fenvimex.FenviMex;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.util.FenviMexUtils;

/**
 * Saves a non-empty discover reply, loads it into DiscoverCache and tells that new data is
 * stored, and clears the sync flag.
 */
class AppsFetchCallback implements NetworkManager.StringCallback {
	
	final AppsSyncManager manager;
	
	AppsFetchCallback(AppsSyncManager manager) {
		this.manager = manager;
	}

	@Override
	public void onResult(Boolean status, String response) {
		// On a failed request the method returns without touching storage or
		// AppsSyncManager.syncing.
		if (status) {
			try {
				JSONObject obj = new JSONObject(response);
				int count = obj.length();
				// An empty object "{}" still parses. The flag is cleared, but nothing is saved,
				// refreshed or broadcast.
				if (count > 0) {
					byte[] data = response.getBytes();
	         		AppDataStore.getInstance().saveDiscover(data);
					FenviMexUtils.refreshDiscoverData(FenviMex.getInstance());
					LocalBroadcastManager.getInstance(FenviMex.getInstance())
							.sendBroadcast(new Intent(AppsSyncManager.DATA_AVAILABLE_ACTION));
				}
				// Reset only after parsing and any save succeed; a JSONException or IOException
				// skips it.
				AppsSyncManager.syncing = false;
			} catch (JSONException | IOException e) {
				e.printStackTrace();
			}
		}
	}

}
