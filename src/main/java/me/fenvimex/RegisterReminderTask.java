/*
 * Runs when its Timer fires and reminds an unregistered user, through a titled notification, to
 * finish registering.
 */
package me.fenvimex;

import android.net.Uri;

import java.util.TimerTask;

import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.NotificationHelper;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

class RegisterReminderTask extends TimerTask {
    final FenviMex app;

    RegisterReminderTask(FenviMex app) {
        this.app = app;
    }

    public void run() {
        // Acts only when preferences report the user as neither valid nor number-verified; if
        // either is true, the task does nothing. The NotificationHelper is built from the
        // application context with 4369, so it does not depend on any activity.
        if (!AppPreferences.getInstance().isValid() && !AppPreferences.getInstance().isNumberVerified()) {
            NotificationHelper notificationHelper = new NotificationHelper(app.getApplicationContext(), 4369);
            final Uri notificationSound = FenviMexUtils.getResourceUri(app.getApplicationContext(), R.mipmap.ic_launcher);
            if (null != notificationSound) {
                String uri = notificationSound.toString();
            }
            notificationHelper.showTitledMessage("Almost done !", "Register to start the fun.");
        }
    }
}
