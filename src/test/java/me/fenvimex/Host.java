package me.fenvimex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The system's part for the tests: runs the work posted to the main thread and the services the
 * app starts, and keeps the activities it starts, until what a test waits for has happened.
 */
public class Host {
    // the activities started so far, in order
    public static final List<Intent> started = new ArrayList<Intent>();
    // the services running, which get the later intents for them as on a device
    static final Map<String, ServiceController<? extends Service>> running = new HashMap<String, ServiceController<? extends Service>>();

    /**
     * Steps at most 1000 times with a 10 ms sleep each, so a test waits roughly 10 s of real time
     * plus the steps' own work before failing. The condition is called once more after the loop,
     * so it must be safe to call repeatedly.
     */
    public static void runUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            step();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * The order matters: posted work runs first, so services and activities it starts are handled
     * in the same step.
     */
    public static void step() throws Exception {
        // the main thread's clock goes on with the steps' real time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            // A new controller is built when none is kept, when the kept one stopped itself, or
            // when it belongs to an earlier test's application, since the static map outlives each
            // test's application.
            if (service == null || shadowOf(service.get()).isStoppedBySelf() || service.get().getApplication() != RuntimeEnvironment.getApplication()) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                running.put(name, service);
            }
            // Every start command goes in with flags 0 and start id 1.
            service.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(intent);
        }
    }

    /** Waits for the app to start the given screen, and returns the intent that starts it. */
    public static Intent startedActivity(final Class<? extends Activity> screen) throws Exception {
        // A one-element array, so the anonymous Callable can set the result.
        final Intent[] found = new Intent[1];
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The loop does not break, so the last matching intent wins. Intents without a
                // component are skipped.
                for (Intent intent : started) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                        found[0] = intent;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
