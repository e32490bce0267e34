/*
 * Applies a finished UsageLoadTask to the screen: it hides the loading view, writes the KB totals
 * and replaces the list adapter.
 */
package com.jalletix.logs;

import android.view.View;
import android.widget.TextView;

class UpdateUiRunnable implements Runnable {
    final LoggerActivity.UsageLoadTask task;

    UpdateUiRunnable(LoggerActivity.UsageLoadTask usageLoadTask) {
        task = usageLoadTask;
    }

    @Override
    public void run() {
        View loadingView = task.loadingViewRef.get();
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        TextView totalTextView = task.totalTextRef.get();
        if (totalTextView != null) {
            totalTextView.setText("Total RX=" + task.totalRx + " TX=" + task.totalTx + " in KB");
        }

        // Each load installs a fresh adapter holding its own copy of the records.
        task.activity.recyclerView.setAdapter(task.activity.new UsageAdapter(task.records));
    }
}
