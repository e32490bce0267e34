/*
 * Timer task; each run starts one new ARP scan thread through HotspotManager.
 */
package com.jalletix.network.wifi;

import java.util.TimerTask;

class ArpScanTask extends TimerTask {
	final HotspotManager manager;

	ArpScanTask(HotspotManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void run() {
		HotspotManager.startArpScan();
	}
}
