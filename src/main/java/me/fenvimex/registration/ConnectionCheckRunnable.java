package me.fenvimex.registration;

import me.fenvimex.prefs.AppPreferences;

class ConnectionCheckRunnable implements Runnable {

    final ViewDelayTask task;

    ConnectionCheckRunnable(ViewDelayTask task) {
        this.task = task;
    }

    /**
     * Shows the timeout error only if verification has not already been stored as valid.
     */
    @Override
    public void run() {
        if (!AppPreferences.getOrCreate(this.task.activity).isValid()) {
            this.task.activity.showTimeoutError();
        }
    }

}
