/*
 * Reacts to the system hotspot-state broadcast. It watches the ARP file only while Wi-Fi is
 * connected or the hotspot is on, then passes the new state to the listener if one is set; a
 * missing extra is reported as AP_STATE_FAILED.
 */
package com.jalletix.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HotspotStateReceiver extends BroadcastReceiver {
	final HotspotManager manager;

	HotspotStateReceiver(HotspotManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (HotspotManager.ACTION_AP_STATE_CHANGED.equals(action)) {
			int state = intent.getIntExtra(HotspotManager.EXTRA_AP_STATE, HotspotManager.AP_STATE_FAILED);
			if(NetworkUtils.isWifiConnected(context) || HotspotManager.instance.isApEnabled()) {
				HotspotManager.arpObserver.startWatching();
			} else {HotspotManager.arpObserver.stopWatching();}
			if (manager.stateListener != null) manager.stateListener.onApStateChanged(state);
		}
	}
}
