/*
 * Sets home.counter back to 0 when its Timer fires, on the timer's thread.
 */
package me.fenvimex;

import java.util.TimerTask;

class ResetCounterTask extends TimerTask {
    final Home home;

    ResetCounterTask(Home home) {
        this.home = home;
    }

    public void run() {
        home.counter = 0;
    }
}
