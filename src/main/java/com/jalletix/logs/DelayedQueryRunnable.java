/*
 * Starts a usage load for one chosen date by building a UsageLoadTask on the activity the listener
 * holds and executing it.
 */
package com.jalletix.logs;

class DelayedQueryRunnable implements Runnable {
    final ItemSelectionListener listener;
    final String date;

    DelayedQueryRunnable(ItemSelectionListener itemSelectionListener, String timestampText) {
        listener = itemSelectionListener;
        date = timestampText;
    }

    @Override
    public void run() {
        listener.activity.new UsageLoadTask(
                listener.activity.loadingView, listener.activity.usageRxTxText, listener.activity, date

        ).execute();
    }
}
