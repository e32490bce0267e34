/*
 * Singleton that fetches discover data from the server through ServerApi, with AppsFetchCallback
 * handling the reply. Both entry points are guarded by the static syncing flag and by
 * ContactSyncManager's idle check.
 */
package me.fenvimex.engine;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import me.fenvimex.init.ContactSyncManager;
import me.fenvimex.prefs.AppDataStore;

public class AppsSyncManager {

	/** Sent when new data on the friends and what they share has been stored. */
	public static final String DATA_AVAILABLE_ACTION = "COM.ACMEDEV.APPS.SYNC.UPDATE.DATA.AVAILABLE";
	
	/**
	 * Set here before a fetch and cleared by AppsFetchCallback after a successful reply; both
	 * entry points share it.
	 */
	static Boolean syncing = false;
	
	private static AppsSyncManager instance = null;
	
	private Context context = null;

	
	public static AppsSyncManager getInstance() {
        if (instance == null) {
            instance = new AppsSyncManager();
        }

        return instance;
    }
	
	public void syncIfLocalEmpty() {
		if (ContactSyncManager.isSyncIdle() && !syncing) {
			syncing = true;
			
			try {
				String discover_json = AppDataStore.getInstance().loadDiscover();
				JSONObject obj = new JSONObject(discover_json);
				int count = obj.length();
				// Example: a stored "{}" has length 0 and triggers a fetch. A missing or malformed
				// store throws, and the catch fetches too.
				if (count == 0) {
					fetchApps();
				}
			} catch (IOException | JSONException e) {
				fetchApps();
			}
		}
	}
	
	// Force call 
	public void sync() {
		// Fetches regardless of what is stored, under the same guards as syncIfLocalEmpty.
		if (ContactSyncManager.isSyncIdle() && !syncing) {
			syncing = true;
			fetchApps();
		}
	}

	private void fetchApps() {
		ServerApi.getInstance().sendRegistrationInfo(new AppsFetchCallback(this));
	}

}
