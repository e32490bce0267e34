package me.fenvimex.init;

import android.view.View;

/**
 * Hides the progress view on the handler thread.
 */
class HideProgressTask implements Runnable {
    final AvatarLoadCallback owner;

    HideProgressTask(AvatarLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.loadingView.setVisibility(View.GONE);
    }
}
