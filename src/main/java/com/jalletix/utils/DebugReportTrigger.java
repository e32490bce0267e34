package com.jalletix.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A hidden gesture for the developer team: five quick taps on a view tell the listener, which
 * offers to send a debug report.
 */
public class DebugReportTrigger implements View.OnClickListener {

    public interface Listener {
        void onTriggered();
    }

    private static final int TAPS = 5;
    // the longest pause between two taps of one gesture
    private static final long TAP_INTERVAL_MILLIS = 1000;

    final Listener listener;
    int taps = 0;
    long lastTapMillis = 0;

    public DebugReportTrigger(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.uptimeMillis();
        // A pause over 1,000 ms starts a new count at 1. Taps at 0, 400, 900, 1,800 and 2,500 ms
        // trigger; a pause of 1,100 ms starts over.
        taps = (taps > 0 && now - lastTapMillis <= TAP_INTERVAL_MILLIS) ? taps + 1 : 1;
        lastTapMillis = now;
        if (taps == TAPS) {
            // Reset so that a sixth tap starts a new gesture instead of counting on.
            taps = 0;
            listener.onTriggered();
        }
    }
}
