/*
 * UI-thread step of the verification timeout. It shows the timeout error only while the
 * preferences are not yet marked valid.
 */
package me.fenvimex.registration;

import me.fenvimex.prefs.AppPreferences;

class TimeoutErrorRunnable implements Runnable {

    final VerifyTimeoutTask task;

    TimeoutErrorRunnable(VerifyTimeoutTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!AppPreferences.getOrCreate(this.task.activity).isValid()) {
            this.task.activity.showTimeoutError();
        }
    }

}
