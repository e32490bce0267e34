package me.fenvimex.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import java.util.Timer;

import me.fenvimex.FeedActivity;
import me.fenvimex.FenviMex;
import me.fenvimex.Home;
import me.fenvimex.engine.MigrationService;
import me.fenvimex.engine.PushHandlerService;
import me.fenvimex.engine.ServerApi;
import me.fenvimex.music.MusicCmdConstants;
import me.fenvimex.network.DeviceInfo;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex.util.Logger;
import me.fenvimex2.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher screen. SplashInitTask readies the stores in the background, then the config is
 * fetched and, after a short delay, SplashDelayTask opens registration or Home. Opened from a
 * notification, the extra "data" holds the notification's JSON payload: the notification is taken
 * off the bar and, for a registered user, the screen it is about opens over Home.
 */
public class Splash extends Activity {

    private static final String TAG = Splash.class.getSimpleName();
    // how long the splash screen stays before the next screen opens
    private static final long SPLASH_DELAY = 1500;

    View progressView;
    Context context;
    // the payload of the notification that opened the app, or null
    JSONObject notification;
    /**
     * Kept in a field so onDestroy unregisters the very instance that onCreate registered.
     */
    private final MigrationCompleteReceiver migrationCompleteReceiver = new MigrationCompleteReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        progressView = findViewById(R.id.progress);
        // Read before SplashInitTask starts, so the payload is set before proceed(int) can read
        // it.
        readNotification(getIntent());
        // contacts in an older form are migrated first; the migration's end lets the app go on
        LocalBroadcastManager.getInstance(this).registerReceiver(migrationCompleteReceiver,
                new IntentFilter(MigrationService.COMPLETE_ACTION));
        // SplashInitTask is a raw AsyncTask that reads its parameters as a Void array
        new SplashInitTask(this).execute(new Void[0]);
    }

    @Override
    protected void onDestroy() {
        // After this, a migration that ends once the splash is gone no longer calls proceed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(migrationCompleteReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent on the newest launch. An intent without "data", or with data
        // that does not parse, leaves the earlier payload in place.
        setIntent(intent);
        readNotification(intent);
    }

    /**
     * Parses the "data" extra, takes the notification off the bar by its NOTIFICATION_ID and
     * tracks the click. Nothing is tracked when the extra is missing or not JSON.
     */
    private void readNotification(Intent intent) {
        String data = intent.getStringExtra("data");
        if (data == null) {
            return;
        }
        try {
            notification = new JSONObject(data);
        } catch (JSONException e) {
            Logger.log(TAG, "Unreadable notification data " + data);
            return;
        }
        // notifications with their own buttons are not cancelled by a tap on them
        if (notification.has("NOTIFICATION_ID")) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // optInt reads a numeric string as its int; a value that is not a number gives 0.
            notificationManager.cancel(notification.optInt("NOTIFICATION_ID"));
        }
        JSONObject props = new JSONObject();
        try {
            props.put("NotificationType", PushHandlerService.toEventName(notification.optString("type")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FenviMex.mixpanel.track("NotificationClicked", props);
    }

    /**
     * Runs on SplashInitTask's background thread before it reads the stored app version: readies
     * the preferences that hold it.
     */
    void prepare() {
        AppPreferences.getOrCreate(getApplicationContext());
    }

    /**
     * Runs when SplashInitTask is done, and after a migration: stores the version that runs, as
     * "versionName-versionCode", now that the stored one has been checked, fetches the server
     * config and starts the splash delay.
     */
    void proceed() {
        AppPreferences.getInstance().setAppVersionName(DeviceInfo.getAppVersionString(this));
        ServerApi.getInstance().fetchConfig(null, new InviteConfigCallback(this));
        // SPLASH_DELAY counts milliseconds here, so the next step runs 1.5 seconds later, on the
        // Timer's own thread rather than the main thread.
        new Timer().schedule(new SplashDelayTask(this), SPLASH_DELAY);
    }

    /**
     * Runs on SplashDelayTask's timer thread for a registered user and opens the main screen. The
     * screen codes: 0 is Home, recorded when the number is verified, and -1 means none recorded
     * yet; Home opens for both.
     */
    void proceed(int lastScreenCode) {
        Logger.log(TAG, "Last launched screen " + lastScreenCode);
        Intent home = new Intent(this, Home.class);
        // Together these bring a running Home to the front, clearing the screens above it, instead
        // of stacking a new copy.
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With no notification the type is empty, and none of the type checks below match.
        String type = notification != null ? notification.optString("type") : "";
        if ("8888".equals(type)) {
            // this app was updated: Home shows the store page with what is new
            home.putExtra(Home.EXTRA_WEB_TITLE, getString(R.string.push_self_app_installed2));
            home.putExtra(Home.EXTRA_WEB_URL, "https://play.google.com/store/apps/details?id=" + notification.optString("package"));
        }
        Intent target = notificationTarget();
        if (target != null) {
            // Home goes first so it sits under target, and Back from target returns to Home.
            startActivities(new Intent[]{home, target});
        } else {
            startActivity(home);
        }
        // Only a notification can give "0101", so notification is not null when the second test
        // runs.
        if ("0101".equals(type) && "1".equals(notification.optString("a"))) {
            // a newer version is out: its store page
            FenviMexUtils.rateApp(this, getPackageName());
        }
        finish();
    }

    /**
     * The screen, opened over Home, that the notification is about; null when Home is that
     * screen.
     */
    private Intent notificationTarget() {
        if (notification == null) {
            return null;
        }
        String type = notification.optString("type");
        if ("0002".equals(type)) {
            // a friend installed an app: the friend's apps
            Intent intent = new Intent(this, FriendsAppsActivity.class);
            intent.putExtra("fnumber", notification.optString("from"));
            intent.putExtra("Source", "NotificationDeepLink");
            return intent;
        }
        if ("0099".equals(type)) {
            String code = notification.optString("code");
            // the answer to one of our song requests comes as the pushed message, with the
            // command in its "data"
            JSONObject message = notification.optJSONObject("data");
            // Without a "data" object the command is empty, so only the "0000" test can match.
            String command = message != null ? message.optString("c") : "";
            if (("0000".equals(code) && "musicrequest".equals(notification.optString("subtype")))
                    || MusicCmdConstants.FILE_REQUEST_ACCEPTED_CODE.equals(command) || MusicCmdConstants.FILE_REQUEST_DENIED_CODE.equals(command)) {
                // song requests and the answers to ours are in the feed
                return new Intent(this, FeedActivity.class);
            }
        }
        return null;
    }
}
