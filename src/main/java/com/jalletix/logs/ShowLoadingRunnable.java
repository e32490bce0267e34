/*
 * Makes the load task's loading view visible, doing nothing once that view has been garbage
 * collected.
 */
package com.jalletix.logs;

import android.view.View;

class ShowLoadingRunnable implements Runnable {
    final LoggerActivity.UsageLoadTask task;

    ShowLoadingRunnable(LoggerActivity.UsageLoadTask usageLoadTask) {
        task = usageLoadTask;
    }

    @Override
    public void run() {
        View loadingView = task.loadingViewRef.get();
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}
