package com.jalletix.appnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalletix.logs.LoggerActivity;
import com.jalletix.logs.UsageDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import me.fenvimex.FenviMex;
import me.fenvimex.Host;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.ui.activity.SettingsActivity;
import me.fenvimex2.R;

/**
 * The ways into App Nap's onboarding and the usage log, and the onboarding overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class AppNapTest {

    @Test
    public void screen1IsALauncherEntryThatGoesOnOnceTheServiceIsOn() {
        // The first half checks the launcher entry; the second checks the forward to MainActivity
        // once the service is on.
        Context app = FenviMex.getInstance();
        List<String> launchers = new ArrayList<String>();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0)) {
            launchers.add(info.activityInfo.name);
        }
        assertTrue(launchers.contains(Screen1.class.getName()));

        // Both settings are written: the global switch and the service listed as package/class.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/me.fenvimex.messaging.PingOOAccessibilityService");
        Screen1 screen = Robolectric.buildActivity(Screen1.class).setup().get();
        // With the service already on, Screen1 starts MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // the status screen's data usage button, on a device without that settings screen
        shadowOf(FenviMex.getInstance()).checkActivities(true);
        // checkActivities(true) makes Robolectric throw on an intent that no activity resolves.
        // The click must therefore cope with the missing settings screen itself.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.dataUsageView).performClick();
    }

    @Test
    public void theOverlaysStopRemovesItsWindowAndStopsTheService() {
        Intent start = new Intent(FenviMex.getInstance(), AppNapTutorialService.class).putExtra("ACTION", AppNapTutorialService.ACTION_START);
        // Start ids 1 and then 2 stand for two separate deliveries of the start intent.
        ServiceController<AppNapTutorialService> controller = Robolectric.buildService(AppNapTutorialService.class, start).create().startCommand(0, 1);
        // a second start while it shows adds no second overlay
        controller.startCommand(0, 2);
        ShadowWindowManagerImpl windowManager = Shadow.extract(FenviMex.getInstance().getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, windowManager.getViews().size());

        // The stop intent is the start intent with only ACTION changed.
        controller.withIntent(new Intent(start).putExtra("ACTION", AppNapTutorialService.ACTION_STOP)).startCommand(0, 2);
        assertEquals(0, windowManager.getViews().size());
        // The service must stop itself, not just remove the window.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void theTapShowsTheOverlayAndComingBackWithTheServiceOnRemovesIt() throws Exception {
        FenviMex app = FenviMex.getInstance();
        ActivityController<Screen1> screen = Robolectric.buildActivity(Screen1.class).setup();
        // Host.step lets the work posted by the tap run before the window count is read.
        screen.get().findViewById(R.id.imageView2).performClick();
        Host.step();
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Only TYPE_PHONE windows are counted, because the activity's own window is registered
        // too.
        assertEquals(1, overlays(windowManager));

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/me.fenvimex.messaging.PingOOAccessibilityService");
        // pause then resume stands for coming back from the system settings.
        screen.pause().resume();
        Host.step();
        assertEquals(0, overlays(windowManager));
    }

    // the windows of the overlay's type (the screen's own window is there too)
    private static int overlays(ShadowWindowManagerImpl windowManager) {
        int n = 0;
        for (View view : windowManager.getViews()) {
            // The cast assumes every registered view carries WindowManager.LayoutParams.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theUsageLogOpensFromSettingsAndListsARecordedRow() throws Exception {
        AppPreferences.getInstance().setNumber("9876500001");
        // 2048 sent bytes show as "2 KB", since 2048 / 1024 = 2. The 4096 received bytes are not
        // checked here.
        UsageDatabase.getInstance().addRecord("Image", 2048, 4096);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.usageText).performClick();
        Intent log = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoggerActivity.class.getName(), log.getComponent().getClassName());

        final RecyclerView list = (RecyclerView) Robolectric.buildActivity(LoggerActivity.class, log).setup().get()
                .findViewById(R.id.listview);
        // The log list fills asynchronously, so the test waits for the single row before reading
        // it.
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        assertEquals("Image", ((TextView) list.getChildAt(0).findViewById(R.id.serviceName)).getText());
        assertEquals("2 KB", ((TextView) list.getChildAt(0).findViewById(R.id.tx)).getText());
    }
}
