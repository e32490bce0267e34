package me.fenvimex.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * The contacts of an older version have been migrated (MigrationService.COMPLETE_ACTION): the
 * splash stops showing its progress and goes on.
 */
class MigrationCompleteReceiver extends BroadcastReceiver {
    final Splash splash;

    MigrationCompleteReceiver(Splash splash) {
        this.splash = splash;
    }

    /**
     * LocalBroadcastManager delivers this on the main thread, so the view can be hidden here
     * directly.
     */
    public void onReceive(Context context, Intent intent) {
        splash.progressView.setVisibility(View.GONE);
        splash.proceed();
    }
}
