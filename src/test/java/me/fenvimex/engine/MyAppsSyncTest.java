package me.fenvimex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.fenvimex.FenviMex;
import me.fenvimex.Home;
import me.fenvimex.Host;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.myzone.MyZoneFragment;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.ui.ListDividerDecoration;
import me.fenvimex.ui.apps.MyAppsFragment;
import me.fenvimex2.R;

/**
 * The user's apps kept in sync with the server: an install, hiding an app in My Zone, and an
 * uninstall each reach /UpdateApps.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppsSyncTest {
    static final String NOTES = "com.example.notes";

    BackendServer server;

    /**
     * Every test starts as a wiped, valid user whose stored apps are the empty object "{}".
     */
    @Before
    public void start() throws Exception {
        server = new BackendServer();
        System.setProperty("fenvimex.api.url", server.url());
        AppPreferences.getInstance().wipe();
        AppPreferences.getInstance().setNumber("9876500001");
        AppPreferences.getInstance().setValid();
        AppDataStore.getInstance().saveMyApps("{}".getBytes());
    }

    @After
    public void stop() {
        server.stop();
    }

    // the system installs a package and tells the app's package receiver
    static void installed(String packageName, int flags) {
        // Label and source path are fixed whatever the package name.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = "Notes";
        info.applicationInfo.sourceDir = "/data/app/notes.apk";
        info.applicationInfo.flags = flags;
        shadowOf(FenviMex.getInstance().getPackageManager()).installPackage(info);
        tell(new Intent(Intent.ACTION_PACKAGE_ADDED), packageName);
    }

    // the system tells the receiver of a package change, as it delivers to a manifest receiver
    static void tell(Intent intent, String packageName) {
        // The explicit class makes the broadcast reach FenviMexUpdateApps, and every change
        // carries uid 10001.
        FenviMex.getInstance().sendBroadcast(intent.setData(Uri.parse("package:" + packageName))
                .putExtra(Intent.EXTRA_UID, 10001).setClass(FenviMex.getInstance(), FenviMexUpdateApps.class));
    }

    JSONObject update() {
        return (JSONObject) server.received("/UpdateApps");
    }

    /**
     * This is the first entry of "added". It is null before any update and for an update without
     * "added", such as one that only deletes.
     */
    JSONObject added() throws Exception {
        return update() == null || !update().has("added") ? null : update().getJSONArray("added").getJSONObject(0);
    }

    @Test
    public void anAppAddedHiddenInMyZoneAndRemovedReachesTheServer() throws Exception {
        server.setStoreDetails(NOTES, new JSONObject().put("appCategory", "PRODUCTIVITY"));
        installed(NOTES, 0);
        // The store lists the app in a category, and a new install is reported as shared.
        Host.runUntil(() -> added() != null);
        assertEquals(NOTES, added().getString("package"));
        assertTrue(added().getBoolean("shared"));

        // the lock of the app on My Zone's apps page
        AppPreferences.getInstance().setContactsFirst(true);
        AppDataStore.getInstance().saveAllFriends("{\"has\":[]}");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        // My Zone is the second of the two top tabs.
        Host.runUntil(() -> tabs.getTabCount() == 2);
        tabs.getTabAt(1).select();
        // Waits for the three bottom tabs. The second one opens the apps page.
        Host.runUntil(() -> home.findViewById(R.id.bottomTabs) != null && ((ViewGroup) home.findViewById(R.id.bottomTabs)).getChildCount() == 3);
        ((ViewGroup) home.findViewById(R.id.bottomTabs)).getChildAt(1).performClick();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages; this is page 1 of myZonePager.
        RecyclerView apps = (RecyclerView) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.myZonePager + ":1").getView().findViewById(R.id.myAppsListView);
        Host.runUntil(() -> apps.getChildCount() == 1);
        apps.getChildAt(0).findViewById(R.id.shared).performClick();
        // Tapping the lock sends a new update for the same package with shared false, and stores
        // shared false locally.
        Host.runUntil(() -> !added().getBoolean("shared"));
        assertEquals(NOTES, added().getString("package"));
        assertFalse(new JSONObject(AppDataStore.getInstance().loadMyApps()).getJSONObject(NOTES).getBoolean("shared"));

        // asked for its music tab, My Zone turns back to it
        ViewPager pages = (ViewPager) home.findViewById(R.id.myZonePager);
        assertEquals(1, pages.getCurrentItem());
        ((MyZoneFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1")).selectMusicTab();
        Host.runUntil(() -> pages.getCurrentItem() == 0);

        shadowOf(FenviMex.getInstance().getPackageManager()).deletePackage(NOTES);
        tell(new Intent(Intent.ACTION_PACKAGE_REMOVED), NOTES);
        // A removal is reported in a "deleted" list. The local store goes back to "{}" and no app
        // rows remain.
        Host.runUntil(() -> update().has("deleted"));
        assertEquals(NOTES, update().getJSONArray("deleted").getString(0));
        assertEquals("{}", AppDataStore.getInstance().loadMyApps());
        assertEquals(0, AppsHelper.getDbHelper().getDao().countOf());
    }

    @Test
    public void updatesAndChangesBeforeTheRegistrationStartNoSync() throws Exception {
        // Changes marked as replacing, that is updates, start nothing. After the wipe the user is
        // no longer valid, so plain adds and removes start nothing either.
        tell(new Intent(Intent.ACTION_PACKAGE_ADDED).putExtra(Intent.EXTRA_REPLACING, true), NOTES);
        tell(new Intent(Intent.ACTION_PACKAGE_REMOVED).putExtra(Intent.EXTRA_REPLACING, true), NOTES);
        shadowOf(Looper.getMainLooper()).idle();
        AppPreferences.getInstance().wipe();
        tell(new Intent(Intent.ACTION_PACKAGE_ADDED), NOTES);
        tell(new Intent(Intent.ACTION_PACKAGE_REMOVED), NOTES);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(FenviMex.getInstance()).getNextStartedService());
    }

    @Test
    public void anAppTheStoreDoesNotListIsStillReportedAndASystemAppIsNot() throws Exception {
        // A system app is installed first. The service's run ends with the package's link, so once
        // /LinkShortner is seen the system app has been handled.
        installed("com.android.system.notes", ApplicationInfo.FLAG_SYSTEM);
        // the service ends its run with the package's link
        Host.runUntil(() -> server.received("/LinkShortner") != null);

        installed(NOTES, 0);
        Host.runUntil(() -> added() != null);
        assertEquals(NOTES, added().getString("package"));
        // Only NOTES is stored, so the system app was not kept.
        assertEquals("[\"" + NOTES + "\"]", new JSONObject(AppDataStore.getInstance().loadMyApps()).names().toString());
    }

    @Test
    public void anAppStoredWithoutItsSharedFlagIsSharedUntilItsLockIsTapped() throws Exception {
        // The stored app has no "shared" key.
        AppDataStore.getInstance().saveMyApps(new JSONObject().put(NOTES, new JSONObject().put("name", "Notes")).toString().getBytes());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MyAppsFragment.newInstance()).commit();
        // One step runs the fragment commit and the list's layout.
        Host.step();
        View row = ((RecyclerView) host.findViewById(R.id.myAppsListView)).getChildAt(0);
        // A white row shows the app counts as shared.
        assertEquals(Color.WHITE, ((ColorDrawable) row.findViewById(R.id.container).getBackground()).getColor());
        row.findViewById(R.id.shared).performClick();
        assertFalse(new JSONObject(AppDataStore.getInstance().loadMyApps()).getJSONObject(NOTES).getBoolean("shared"));
    }

    @Test
    public void aSideBySideListsDividerFillsTheGapBeforeItsItem() {
        RecyclerView list = new RecyclerView(FenviMex.getInstance(), null);
        list.setLayoutManager(new LinearLayoutManager(FenviMex.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        ShapeDrawable divider = new ShapeDrawable();
        // The divider is 4 px wide in a list 100 by 10. The empty item views measure 0 wide, so
        // the gap is 0..4 and the second item starts at 4.
        divider.setIntrinsicWidth(4);
        list.addItemDecoration(new ListDividerDecoration(divider, false, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}

            public int getItemCount() {
                return 2;
            }
        });
        // Decorations draw only in draw(), so the divider's bounds are set only after it.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 10);
        list.draw(new Canvas(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888)));
        // the second item starts after the first item's divider gap, which the divider fills
        assertEquals(4, list.getChildAt(1).getLeft());
        assertEquals(new Rect(0, 0, 4, 10), divider.getBounds());
    }
}
