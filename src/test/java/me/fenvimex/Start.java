package me.fenvimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.fenvimex.ui.activity.Splash;

/**
 * The app's start, as the README runs it: `mvn -B -q test -Dtest=Start`. The back-end stand-in
 * runs on this machine, the launcher opens, and what each screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        BackendServer server = new BackendServer();
        System.setProperty("fenvimex.api.url", server.url());
        System.setProperty("fenvimex.verify.url", server.url());
        System.out.println("Back end stand-in at " + server.url());

        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        show(screen);
        Intent next = null;
        // Up to 300 rounds of 10 ms, about 3 s, idling the main thread. Only the first activity
        // started is taken.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // If no activity was started in time, only the splash is printed.
        if (next != null) {
            show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get());
        }
        server.stop();
    }

    static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(screen.getWindow().getDecorView());
    }

    /**
     * An invisible or gone view is skipped with its whole subtree. Text views with empty text
     * print nothing, and children are visited depth first in child order.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
