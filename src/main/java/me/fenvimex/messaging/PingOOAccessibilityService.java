package me.fenvimex.messaging;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.jalletix.appnap.AppNapSettingsTutorial;

/**
 * The accessibility service the onboarding asks the user to turn on (Screen1,
 * AppNapSettingsTutorial). The onboarding starts it with the extra "fenvimex" just before it opens
 * the accessibility settings; once the user has turned it on there, it takes them back to the
 * onboarding, which sees the service enabled and moves on to Home.
 */
public class PingOOAccessibilityService extends AccessibilityService {

    /** Set when the onboarding started the service on its way to the accessibility settings. */
    private boolean startedFromApp = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a start carrying the "fenvimex" extra sets the flag. A start from the system, or
        // one without the extra, leaves it unchanged.
        if (intent != null && intent.getBooleanExtra("fenvimex", false)) {
            startedFromApp = true;
        }
        // START_NOT_STICKY: if the process is killed, the service is not restarted with a null
        // intent, and the flag is lost with the process.
        return START_NOT_STICKY;
    }

    /**
     * Events only arrive once the service is turned on; the first one (a window change in
     * settings) brings the user back.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (startedFromApp) {
            // The flag is cleared first, so only one event brings the user back.
            startedFromApp = false;
            Intent intent = new Intent(this, AppNapSettingsTutorial.class);
            // NEW_TASK is needed to start an activity from a service. CLEAR_TOP returns to an
            // existing tutorial instead of stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onInterrupt() {
        // the service gives no spoken or haptic feedback, so there is nothing to interrupt
    }
}
