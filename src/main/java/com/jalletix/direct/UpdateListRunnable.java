/*
 * Applies a scan list on the fragment handler and either hides the loading and empty views or
 * starts another scan.
 */
package com.jalletix.direct;

import android.view.View;

import java.util.List;

import me.fenvimex.util.Logger;

class UpdateListRunnable implements Runnable {
    final AvailableNetworkFragment.ScanResultsReceiver receiver;
    final List networks;

    UpdateListRunnable(AvailableNetworkFragment.ScanResultsReceiver scanResultsReceiver, List list) {
        this.receiver = scanResultsReceiver;
        networks = list;
    }

    @Override
    public void run() {
        receiver.fragment.adapter.updateItems(networks);
        // The count is read after updateItems, so a current-network row alone is enough to stop
        // rescanning. Only a count of zero triggers startScan again.
        if (receiver.fragment.adapter.getItemCount() == 0) {
            // no networks found, scan again
            receiver.fragment.startScan();
        } else {
            receiver.fragment.loadingView.setVisibility(View.GONE);
            Logger.log(AvailableNetworkFragment.TAG, "Found network");
            receiver.fragment.emptyView.setVisibility(View.GONE);
        }
    }
}
