/*
 * Applies one filtered scan to the dialog on the handler's thread. It replaces the adapter
 * contents, hides the loading view, and only then attaches the empty view. The empty message
 * therefore appears only after a scan came back with no matches.
 */
package me.fenvimex.ui.apps;

import android.view.View;

import java.util.List;

class ScanResultsUpdater implements Runnable {
    final List results;
    final NetworkSelectionDialog.ScanResultReceiver receiver;

    ScanResultsUpdater(NetworkSelectionDialog.ScanResultReceiver receiver, List results) {
        this.receiver = receiver;
        this.results = results;
    }

    @Override
    public void run() {
        receiver.dialog.adapter.setResults(results);
        receiver.dialog.loadingView.setVisibility(View.GONE);
        receiver.dialog.networkList.setEmptyView(receiver.dialog.emptyView);
    }
}
