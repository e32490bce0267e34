/*
 * Receives Google Cloud Messaging pushes and, for ordinary data messages, forwards the "message"
 * extra to PushHandlerService under the "data" key. Starting the service through
 * startWakefulService keeps a wake lock held until the service releases it. Send-error and deleted
 * message types are accepted and then dropped. Nothing is forwarded unless the stored preferences
 * report that they are valid.
 */
package me.fenvimex.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import me.fenvimex.prefs.AppPreferences;

public class GcmPushReceiver extends WakefulBroadcastReceiver {

	private static final String TAG = GcmPushReceiver.class.getCanonicalName();

	public GcmPushReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final PowerManager pManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// Only the receive action, compared without regard to case, is handled. Any other action
		// falls through and does nothing.
		if (intent.getAction().equalsIgnoreCase(
				"com.google.android.c2dm.intent.RECEIVE")) {
			Log.d(TAG, "Push Message");
			Bundle extras = intent.getExtras();
			String messageType = GoogleCloudMessaging.getInstance(context)
					.getMessageType(intent);
			if (messageType != null && messageType.length() > 0) {
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
						.equals(messageType)) {

				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
						.equals(messageType)) {

				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType)) {
					final AppPreferences prefs = AppPreferences
							.getOrCreate(context);
					if (prefs.isValid()) {
						if (extras != null) {
							// Bundle.getString returns null for a missing key, so a push without a
							// message extra is still forwarded, carrying a null data extra.
							String message = extras.getString("message");
							Intent intentService = new Intent(context,
									PushHandlerService.class);
							intentService.putExtra("data", message);
							startWakefulService(context, intentService);
						}
					}

				}
			}
		}
	}
}
