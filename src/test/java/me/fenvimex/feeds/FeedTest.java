package me.fenvimex.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.fenvimex.FeedActivity;
import me.fenvimex.FenviMex;
import me.fenvimex.Host;
import me.fenvimex.engine.ServerApi;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex2.R;

/**
 * The feed: a friend's new app reaches it from the server on a pull, and hiding the app tells the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    static final String ME = "9876500001";
    static final String FRIEND = "9876500002";

    BackendServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    // the contacts a device uploads to find its friends
    static void findFriends(final String who, String contact) throws Exception {
        AppPreferences.getInstance().setNumber(who);
        AppDataStore.getInstance().saveContacts(new JSONObject().put(contact, new JSONObject().put("name", "X")).toString());
        ServerApi.getInstance().sendWhoInfo(null);
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                try {
                    return AppDataStore.getInstance().loadAllFriends().contains(who);
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    @Test
    public void aFriendsNewAppComesInOnAPullAndHidingItReachesTheServer() throws Exception {
        server = new BackendServer();
        System.setProperty("fenvimex.api.url", server.url());
        AppPreferences.getInstance().setValid();
        AppDataStore.getInstance().saveMyApps("{}".getBytes());
        findFriends(FRIEND, ME);
        findFriends(ME, FRIEND);

        final RecyclerView list = (RecyclerView) Robolectric.buildActivity(FeedActivity.class).setup().get()
                .findViewById(R.id.recyclerView);
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.received("/GetFeed") != null;
            }
        });
        assertEquals(0, list.getChildCount());

        // the friend's device installs an app
        AppPreferences.getInstance().setNumber(FRIEND);
        PackageInfo chess = new PackageInfo();
        chess.packageName = "com.example.chess";
        chess.applicationInfo = new ApplicationInfo();
        chess.applicationInfo.packageName = chess.packageName;
        chess.applicationInfo.nonLocalizedLabel = "Chess";
        chess.applicationInfo.sourceDir = "/data/app/chess.apk";
        shadowOf(FenviMex.getInstance().getPackageManager()).installPackage(chess);
        // the system tells the app's package receiver
        FenviMex.getInstance().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + chess.packageName))
                .putExtra(Intent.EXTRA_UID, 10001).setClass(FenviMex.getInstance(), me.fenvimex.engine.FenviMexUpdateApps.class));
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.received("/FeedReciever") != null;
            }
        });

        AppPreferences.getInstance().setNumber(ME);
        View swipe = ((View) list.getParent());
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 600, 0));
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        View row = list.getChildAt(0);
        assertEquals("Chess is visible to your friends", ((TextView) row.findViewById(R.id.line1)).getText());

        row.findViewById(R.id.btn).performClick();
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Object update = server.received("/UpdateApps");
                return ME.equals(AppPreferences.getInstance().getNumber()) && update != null
                        && !((JSONObject) update).getJSONArray("added").getJSONObject(0).getBoolean("shared");
            }
        });
        assertFalse(new JSONObject(AppDataStore.getInstance().loadMyApps()).getJSONObject("com.example.chess").getBoolean("shared"));
    }
}
