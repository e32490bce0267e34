/*
 * Timer task that, from the timer thread, posts TimeoutErrorRunnable to the activity's UI thread,
 * where the validity check and the error happen.
 */
package me.fenvimex.registration;

import java.util.TimerTask;

class VerifyTimeoutTask extends TimerTask {

    final RegistrationActivity activity;

    VerifyTimeoutTask(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new TimeoutErrorRunnable(this));
    }

}
