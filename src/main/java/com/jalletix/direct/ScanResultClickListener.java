/*
 * Handles taps on scan-result rows. It casts the item at the bound position to ScanResultItem and
 * hands its ScanResult to joinNetwork.
 */
package com.jalletix.direct;

import android.view.View;

class ScanResultClickListener implements View.OnClickListener {
    final AvailableNetworkFragment.NetworkListAdapter adapter;
    final int position;

    ScanResultClickListener(AvailableNetworkFragment.NetworkListAdapter networkListAdapter, int i) {
        this.adapter = networkListAdapter;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        AvailableNetworkFragment.ScanResultItem scanResult = (AvailableNetworkFragment.ScanResultItem) adapter.items.get(position);
        adapter.fragment.joinNetwork(scanResult.scanResult);
    }
}
