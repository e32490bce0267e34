/*
 * Posted by onResume. It registers the system scan-results receiver on the activity and the
 * network-lost receiver with LocalBroadcastManager, then starts a scan. Both receivers are
 * registered before the scan so that the result broadcast is not missed; onPause reverses both
 * registrations.
 */
package com.jalletix.direct;

import android.content.IntentFilter;

import me.fenvimex.FenviMex;

class RegisterReceiversRunnable implements Runnable {
    final AvailableNetworkFragment fragment;

    RegisterReceiversRunnable(AvailableNetworkFragment availableNetworkFragment) {
        this.fragment = availableNetworkFragment;
    }

    @Override
    public void run() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
        fragment.getActivity().registerReceiver(fragment.scanResultsReceiver, intentFilter);
        IntentFilter networkLostFilter = new IntentFilter();
        networkLostFilter.addAction("ME.FENVIMEX.NETWORK_LOST");
        android.support.v4.content.LocalBroadcastManager.getInstance(FenviMex.getInstance()).registerReceiver(fragment.networkLostReceiver, networkLostFilter);
        fragment.startScan();
    }
}
