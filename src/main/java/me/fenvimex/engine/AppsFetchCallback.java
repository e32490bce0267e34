package me.fenvimex.engine;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppDataStore;

/**
 * Saves a non-empty discover reply and clears the sync flag.
 */
class AppsFetchCallback implements NetworkManager.StringCallback {
	
	final AppsSyncManager manager;
	
	AppsFetchCallback(AppsSyncManager manager) {
		this.manager = manager;
	}

	@Override
	public void onResult(Boolean status, String response) {
		// On failure or a parse error the flag stays set, so later sync calls do nothing.
		if (status) {
			try {
				JSONObject obj = new JSONObject(response);
				int count = obj.length();
				if (count > 0) {
					byte[] data = response.getBytes();
	         		AppDataStore.getInstance().saveDiscover(data);
				}
				AppsSyncManager.syncing = false;
			} catch (JSONException | IOException e) {
				e.printStackTrace();
			}
		}
	}

}
