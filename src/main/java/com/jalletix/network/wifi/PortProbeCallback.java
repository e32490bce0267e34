/*
 * Handles the reply to one ARP-scan probe, keeping FenviMex.labelMap keyed by host and announcing
 * found and lost hosts by local broadcast.
 */
package com.jalletix.network.wifi;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import me.fenvimex.FenviMex;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.Logger;

class PortProbeCallback implements NetworkManager.ServerCallback {
	final String host;
	final ArpScanner scanner;
	PortProbeCallback(ArpScanner scanner, String host) {
		this.scanner = scanner;
		this.host = host;
	}
	
	@Override
	public void onResult(Boolean state, String data) {
		// Only a successful reply longer than ten characters counts. A short answer such as "ok"
		// is treated like no answer and drops a known host.
		if(state == true && data != null && data.length() > 10) {
			Logger.log("AP", "#### Port response "+host+" is "+data);
			if (!FenviMex.labelMap.containsKey(host)) {
				FenviMex.labelMap.put(host, data);
				Intent intent = new Intent("ME.FENVIMEX.USER.FOUND");
				LocalBroadcastManager.getInstance(FenviMex.getInstance()).sendBroadcast(intent);
			}
		} else {
			Logger.log("AP", "Data "+data);
			// a friend found before no longer answers: gone from the network
			if (FenviMex.labelMap.remove(host) != null) {
				LocalBroadcastManager.getInstance(FenviMex.getInstance()).sendBroadcast(new Intent("ME.FENVIMEX.USER.LOST"));
			}
		}
	}
}
