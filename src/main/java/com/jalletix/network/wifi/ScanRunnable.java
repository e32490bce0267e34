/*
 * Keeps Wi-Fi scans repeating: each run starts a scan, then reposts itself on the owner's handler
 * after scanIntervalMs.
 */
package com.jalletix.network.wifi;

class ScanRunnable implements Runnable {
    final WifiScanManager owner;

    ScanRunnable(WifiScanManager wifiScanManager) {
        this.owner = wifiScanManager;
    }

    @Override
    public void run() {
        if (owner.wifiManager != null) {
            owner.wifiManager.startScan();
            owner.handler.postDelayed(this, owner.scanIntervalMs);
        }
    }
}
