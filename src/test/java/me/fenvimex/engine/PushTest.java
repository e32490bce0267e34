package me.fenvimex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import java.util.List;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import me.fenvimex.FenviMex;
import me.fenvimex.Host;
import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.ui.activity.Splash;

/**
 * Push sign-up at the start of a registered user, and the pushes the server makes of a friend's
 * actions, delivered as GCM delivers them, handled by PushHandlerService.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Tests switch AppPreferences' number between these two numbers to act as either device.
     */
    static final String ME = "9876500001";
    static final String FRIEND = "9876500002";
    static final String CHESS = "com.example.chess";

    BackendServer server;
    FenviMex app;

    @Before
    public void registeredUser() throws Exception {
        app = FenviMex.getInstance();
        server = new BackendServer();
        System.setProperty("fenvimex.api.url", server.url());
        AppPreferences.getInstance().wipe();
        AppPreferences.getInstance().setNumber(ME);
        AppPreferences.getInstance().setValid();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // what GCM delivers to the app's receiver
    Intent gcm() {
        // GCM's receive action, aimed explicitly at GcmPushReceiver.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GcmPushReceiver.class);
    }

    // GCM hands each push to the app; returns when the push service has released the wake lock of
    // the last
    void deliver(String... messages) throws Exception {
        // All pushes are sent before the wait. The wait returns once the newest wake lock is
        // released, not once each push has been handled.
        for (String message : messages) {
            app.sendBroadcast(gcm().putExtra("message", message));
        }
        Host.runUntil(() -> ShadowPowerManager.getLatestWakeLock() != null && !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    // the pushes the server made for the user, each of the type expected
    String[] pushes(String type) throws Exception {
        List<String> pushes = server.takePushes(ME);
        assertFalse(pushes.isEmpty());
        for (String push : pushes) {
            assertEquals(type, new JSONObject(push).getString("type"));
        }
        return pushes.toArray(new String[0]);
    }

    // the friend's device hears from the system of an app installed or removed, and tells the server
    void friendsDevice(String action) throws Exception {
        AppPreferences.getInstance().setNumber(FRIEND);
        // The wait compares by reference, so it ends when a different body arrives for
        // /UpdateApps. The number goes back to ME afterwards.
        Object before = server.received("/UpdateApps");
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + CHESS)).putExtra(Intent.EXTRA_UID, 10001)
                .setClass(app, FenviMexUpdateApps.class));
        Host.runUntil(() -> server.received("/UpdateApps") != before);
        AppPreferences.getInstance().setNumber(ME);
    }

    boolean friendHasChess() throws Exception {
        // True while a row exists with who FRIEND and packageId CHESS.
        return !AppsHelper.getDbHelper().getDao().queryBuilder().where().eq("who", FRIEND).and()
                .eq("packageId", CHESS).query().isEmpty();
    }

    @Test
    public void theStartOfARegisteredUserSendsThePushToken() throws Exception {
        // The app version is set before the splash is built. Once the first GCM registration is
        // marked done, the same token must have reached /PushRegistration.
        AppPreferences.getInstance().setAppVersionName("1.0-324");
        Robolectric.buildActivity(Splash.class).setup();
        Host.runUntil(() -> AppPreferences.getInstance().isGcmFirst());
        String token = AppPreferences.getInstance().getGcmRegId();
        assertTrue(token.length() > 0);
        assertEquals(token, server.received("/PushRegistration"));
    }

    @Test
    public void aFriendsJoiningAndAppsAndANewConfigReachTheUser() throws Exception {
        // FRIEND is ME's only contact, so finding friends can list FRIEND.
        AppDataStore.getInstance().saveMyApps("{}".getBytes());
        AppDataStore.getInstance().saveContacts(new JSONObject().put(FRIEND, new JSONObject().put("name", "X")).toString());
        ServerApi.getInstance().sendWhoInfo(null);
        Host.runUntil(() -> server.received("/FindFriends") != null);

        // the friend joins
        AppPreferences.getInstance().setNumber(FRIEND);
        // Acting as the friend, a join makes the server push "0001" to ME.
        ServerApi.getInstance().sendWho();
        Host.runUntil(() -> server.received("/JoiningPush") != null);
        AppPreferences.getInstance().setNumber(ME);
        deliver(pushes("0001"));
        ShadowNotificationManager bar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The friend must be stored and exactly one notification shown, titled "<number> joined
        // you".
        Host.runUntil(() -> AppDataStore.getInstance().loadAllFriends().contains(FRIEND) && bar.size() == 1);
        assertEquals(FRIEND + " joined you", bar.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // the friend installs an app, then removes it
        PackageInfo chess = new PackageInfo();
        chess.packageName = CHESS;
        chess.applicationInfo = new ApplicationInfo();
        chess.applicationInfo.packageName = CHESS;
        chess.applicationInfo.nonLocalizedLabel = "Chess";
        chess.applicationInfo.sourceDir = "/data/app/chess.apk";
        shadowOf(app.getPackageManager()).installPackage(chess);
        friendsDevice(Intent.ACTION_PACKAGE_ADDED);
        // An install reaches ME as "0002" and a removal as "0005".
        deliver(pushes("0002"));
        Host.runUntil(this::friendHasChess);
        friendsDevice(Intent.ACTION_PACKAGE_REMOVED);
        deliver(pushes("0005"));
        Host.runUntil(() -> !friendHasChess());

        // the back office changes the config
        server.setConfig(new JSONObject().put("whatsapp_invite_text", "Join me"));
        // A "9990" push makes the app fetch the config again, keep it in pendingJson and the
        // store, and acknowledge the push with its id "77".
        deliver(new JSONObject().put("type", "9990").put("from", "1234512345").put("id", "77").toString());
        Host.runUntil(() -> app.pendingJson != null);
        assertEquals("Join me", app.pendingJson.getString("whatsapp_invite_text"));
        assertEquals("Join me", new JSONObject(AppDataStore.getInstance().loadConfig()).getString("whatsapp_invite_text"));
        assertEquals("77", server.received("/PushAcknowledgement"));
    }

    @Test
    public void anUninstallNoticeRemovesEachAppItNames() throws Exception {
        // Two rows for FRIEND. A single "0005" push naming both packages in its data removes both.
        for (String packageId : new String[] {CHESS, "com.example.go"}) {
            AppItem item = new AppItem(packageId, packageId, packageId, "APPLICATION", false, true, null, false, null, "4", "10+", "GAME_BOARD");
            item.setWho(FRIEND);
            AppsHelper.getDbHelper().getDao().create(item);
        }
        deliver(new JSONObject().put("type", "0005").put("from", FRIEND).put("id", "6").put("data", new JSONObject()
                .put(CHESS, new JSONObject()).put("com.example.go", new JSONObject())).toString());
        Host.runUntil(() -> AppsHelper.getDbHelper().getDao().queryForEq("who", FRIEND).isEmpty());
    }

    @Test
    public void pushesNotForTheUserAreDropped() throws Exception {
        String ownApp = new JSONObject().put("type", "0002").put("from", ME).put("id", "5")
                .put("data", new JSONObject().put(CHESS, new JSONObject().put("packageId", CHESS))).toString();
        // the user's own app, pushed back to the user: acknowledged and left
        deliver(ownApp);
        // A push from ME about ME's own app is acknowledged with its id "5". The 20 further steps,
        // about 200 ms, give a wrong insert time to show before checking none happened.
        Host.runUntil(() -> "5".equals(server.received("/PushAcknowledgement")));
        for (int i = 0; i < 20; i++) {
            Host.step();
        }
        assertTrue(AppsHelper.getDbHelper().getDao().queryForEq("who", ME).isEmpty());

        // GCM's notice of deleted messages, and a push before the user is valid, start nothing
        app.sendBroadcast(gcm().putExtra("message_type", "deleted_messages"));
        shadowOf(Looper.getMainLooper()).idle();
        AppPreferences.getInstance().wipe();
        app.sendBroadcast(gcm().putExtra("message", ownApp.replace(ME, FRIEND)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedService());
    }
}
