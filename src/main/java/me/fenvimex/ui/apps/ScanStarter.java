/*
 * Prepares and starts the Wi-Fi scan each time the dialog resumes. Only on the first run does it
 * fetch the manager, turn Wi-Fi on and start a scan. The scan-results receiver is registered on
 * every run to match the unregister in onPause.
 */
package me.fenvimex.ui.apps;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

class ScanStarter implements Runnable {
    final NetworkSelectionDialog owner;

    ScanStarter(NetworkSelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.wifiManager == null) {
            owner.wifiManager = (WifiManager) owner.getActivity().getSystemService(Context.WIFI_SERVICE);
            owner.wifiManager.setWifiEnabled(true);
            owner.wifiManager.startScan();
        }
        owner.getActivity().registerReceiver(owner.scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }
}
