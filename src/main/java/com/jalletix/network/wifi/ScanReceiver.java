package com.jalletix.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Hands the Wi-Fi broadcasts WifiScanManager registers for on to it: scan results, connection
 * changes and Wi-Fi state changes. The other registered actions need nothing.
 */
class ScanReceiver extends BroadcastReceiver {
	final WifiScanManager manager;

	ScanReceiver(WifiScanManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Each action is matched exactly; any other registered action falls through and is
		// ignored.
		if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
			manager.deliverScanResults();
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// A network broadcast without network info is dropped.
			if (networkInfo != null) manager.onNetworkStateChanged(networkInfo);
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// A missing state extra arrives as WIFI_STATE_UNKNOWN, so only a real
			// WIFI_STATE_ENABLED starts a scan.
			manager.onEvent(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
		}
	}
}
