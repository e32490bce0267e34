/*
 * Runs on a background thread started by startScan. It shuts down and reapplies the hotspot if it
 * is on, then enables Wi-Fi and requests a scan. Results arrive through the SCAN_RESULTS broadcast
 * to ScanResultsReceiver.
 */
package com.jalletix.direct;

import android.content.Context;
import android.net.wifi.WifiManager;

class ScanStartRunnable implements Runnable {
    final AvailableNetworkFragment fragment;

    ScanStartRunnable(AvailableNetworkFragment availableNetworkFragment) {
        this.fragment = availableNetworkFragment;
    }

    @Override
    public void run() {
        // The hotspot is shut down first, because scanning needs Wi-Fi client mode rather than
        // access-point mode.
        if (fragment.networkManager.isApEnabled()) {
            fragment.networkManager.getSsid();
            fragment.networkManager.shutdownAp(true);
            fragment.networkManager.reapply(fragment.getActivity());
        }
        // The WifiManager is fetched lazily on the first run; both branches then do the same
        // enable-and-scan steps.
        if (fragment.wifiManager == null) {
            fragment.wifiManager = (WifiManager) fragment.getActivity().getSystemService(Context.WIFI_SERVICE);
            fragment.wifiManager.setWifiEnabled(true);
            fragment.wifiManager.startScan();
        } else {
            fragment.wifiManager.setWifiEnabled(true);
            fragment.wifiManager.startScan();
        }
    }
}
