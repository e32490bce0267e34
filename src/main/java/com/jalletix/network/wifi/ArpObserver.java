package com.jalletix.network.wifi;

import android.os.FileObserver;

/**
 * Watches the ARP table and starts a scan for devices connected over the
 * WIFI Hotspot whenever it is modified.
 */

final class ArpObserver extends FileObserver {
	ArpObserver(String path) {
		super(path);
	}

	@Override
	public void onEvent(int event, String path) {
		// Every modification starts a separate scan thread, so rapid table changes can produce
		// overlapping scans.
		switch (event) {
			case FileObserver.MODIFY:
				HotspotManager.startArpScan();
				break;
		}
	}
}
