package me.fenvimex.engine;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import me.fenvimex.util.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a notification the server pushed (type 9777) with data {"line1", "line2", "icon"}; a tap
 * opens Splash with the whole push as its data.
 */
public class NotificationIntentService extends IntentService {

    public NotificationIntentService() {
        super("FenviMexNotificationIntentService");
    }

    public static void start(Context context, JSONObject message) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.putExtra("data", message.toString());
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            JSONObject message = new JSONObject(intent.getStringExtra("data"));
            // A push without a data object is logged and shows nothing. Missing fields become
            // empty strings.
            JSONObject data = message.getJSONObject("data");
            // The id is the uptime in milliseconds cast to int, which wraps after about 24.8 days
            // of uptime.
            new NotificationHelper(getApplicationContext(), (int) SystemClock.uptimeMillis())
                    .showImageNotification(data.optString("icon"), data.optString("line1"),
                            data.optString("line2"), message.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
