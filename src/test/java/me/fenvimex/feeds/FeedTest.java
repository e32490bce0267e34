package me.fenvimex.feeds;

import static org.junit.Assert.assertEquals;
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
 * The feed: the user's own new app reaches it from the server on a pull, hiding the app tells the
 * server, and a friend's new app stays out of it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Both numbers are played by one process: whichever was last passed to setNumber is the device
     * that acts.
     */
    static final String ME = "9876500001";
    static final String FRIEND = "9876500002";

    BackendServer server;

    @After
    public void stopServer() {
        // The server is built inside the test, so this stops the one that test started.
        server.stop();
    }

    // the contacts a device uploads to find its friends
    static void findFriends(final String who, String contact) throws Exception {
        // The number must be set before the upload, because the upload is sent as that device.
        AppPreferences.getInstance().setNumber(who);
        AppDataStore.getInstance().saveContacts(new JSONObject().put(contact, new JSONObject().put("name", "X")).toString());
        ServerApi.getInstance().sendWhoInfo(null);
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                try {
                    // Any failure reading the friends list counts as not found yet, so the wait
                    // keeps polling.
                    return AppDataStore.getInstance().loadAllFriends().contains(who);
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    // the device of the given number installs an app, the system tells the app's package receiver,
    // and the app posts the install's feed event
    void install(final String who, String packageName, String label) throws Exception {
        AppPreferences.getInstance().setNumber(who);
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        app.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(FenviMex.getInstance().getPackageManager()).installPackage(app);
        FenviMex.getInstance().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName))
                .putExtra(Intent.EXTRA_UID, 10001).setClass(FenviMex.getInstance(), me.fenvimex.engine.FenviMexUpdateApps.class));
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Object feed = server.received("/FeedReciever");
                // Only a feed post from `who` ends the wait, so the user's install does not pass
                // on the friend's earlier post.
                return feed != null && who.equals(((JSONObject) feed).getString("who"));
            }
        });
    }

    @Test
    public void myNewAppComesInOnAPullAndHidingItReachesTheServerButAFriendsDoesNot() throws Exception {
        server = new BackendServer();
        System.setProperty("fenvimex.api.url", server.url());
        AppPreferences.getInstance().setValid();
        AppDataStore.getInstance().saveMyApps("{}".getBytes());
        findFriends(FRIEND, ME);
        // The user's upload runs last, so the activity below is built as the user's device.
        findFriends(ME, FRIEND);

        final RecyclerView list = (RecyclerView) Robolectric.buildActivity(FeedActivity.class).setup().get()
                .findViewById(R.id.recyclerView);
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The activity's first feed fetch must reach the server before the empty list
                // proves anything.
                return server.received("/GetFeed") != null;
            }
        });
        assertEquals(0, list.getChildCount());

        install(FRIEND, "com.example.go", "Go");
        install(ME, "com.example.chess", "Chess");

        // A pull to refresh: the list's parent gets a downward drag from y 10 to y 600 (590 px)
        // within 100 ms.
        View swipe = ((View) list.getParent());
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 600, 0));
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one row: the friend's Go install must not show up in the user's feed.
                return list.getChildCount() == 1;
            }
        });
        View row = list.getChildAt(0);
        assertEquals("Chess is visible to your friends", ((TextView) row.findViewById(R.id.line1)).getText());

        // The row's button hides the app; the server must then get it with shared false.
        row.findViewById(R.id.btn).performClick();
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Object update = server.received("/UpdateApps");
                JSONObject app = ((JSONObject) update).getJSONArray("added").getJSONObject(0);
                return "com.example.chess".equals(app.getString("package")) && !app.getBoolean("shared");
            }
        });
    }
}
