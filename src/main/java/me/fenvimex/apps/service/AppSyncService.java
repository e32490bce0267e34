/*
 * Runs a one-off sync in the background: startSync queues an intent only when the stored
 * preferences are valid, and the IntentService worker thread then asks the server API to send
 * friends' apps.
 */
package me.fenvimex.apps.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import me.fenvimex.engine.ServerApi;
import me.fenvimex.prefs.AppPreferences;

import org.json.JSONException;

public class AppSyncService extends IntentService {
	private static final String TAG = AppSyncService.class.getSimpleName();
	final static String ACTION_SYNC = "COM.JALLETIX.APP.ACTION.SYNC";

	public AppSyncService() {
		super("AppSync");
	}

	public static void startSync(Context ctx) {
		if (AppPreferences.getInstance().isValid()) {
			Intent service = new Intent(ctx, AppSyncService.class);
			service.setAction(ACTION_SYNC);
			ctx.startService(service);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			// The action match ignores case, intents with any other action are dropped, and JSON
			// or I/O failures are only printed.
			if (ACTION_SYNC.equalsIgnoreCase(action)) {
				try {
					ServerApi.getInstance().sendFriendAppsIfAny();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
