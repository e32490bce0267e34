/*
 * Watches nearby Wi-Fi networks and connection changes for one target SSID held by the base class.
 * The constructor registers a receiver for Wi-Fi broadcasts. When Wi-Fi becomes enabled, onEvent
 * starts a scan and schedules ScanRunnable, which repeats every scanIntervalMs on the shared
 * handler. deliverScanResults keeps only results whose SSID contains the target and passes them to
 * the scan listener, while onNetworkStateChanged signals the connect or disconnect listener. stop
 * unregisters the receiver and cancels pending scans, and connect demotes other saved networks
 * before adding a high-priority configuration for the chosen access point.
 */
package com.jalletix.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.jalletix.ui.ToastHelper;

import me.fenvimex.FenviMex;

public class WifiScanManager extends HotspotBase {

    /**
     * connect gives this priority to the network it adds and drops the others to 0, so the new one
     * ranks above them.
     */
    private static final int PRIORITY = 10000;
    /**
     * Notification receiver
     */
    private BroadcastReceiver scanReceiver = new ScanReceiver(this);

    /**
     * Scanning timing members
     */
    int scanIntervalMs = 1500;
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper, and that
     * thread must have one. ScanRunnable reposts itself here, and stop removes its posts from this
     * same handler.
     */
    Handler handler = new Handler();

    Runnable scanRunnable = new ScanRunnable(this);

    private Context context;
    private ScanResultsListener scanListener;
    private OnConnectedListener connectedListener;
    private OnDisconnectedListener disconnectedListener;

    public WifiScanManager(Context ctx) {
        super(ctx);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);

        this.context = ctx;

        // This registration is undone only in stop. stop then nulls context, so a second stop
        // skips unregistering.
        this.context.registerReceiver(scanReceiver, filter);
    }

    public interface ScanResultsListener {
        public void onScanResults(List<ScanResult> results);
    }

    public interface OnDisconnectedListener {
        public void onDisconnected();
    }

    public interface OnConnectedListener {
        public void onConnected();
    }

    public void setScanListener(ScanResultsListener l) {
        this.scanListener = l;
    }


    public void setConnectedListener(OnConnectedListener onConnectedListener) {
        this.connectedListener = onConnectedListener;
    }

    public void setDisconnectedListener(OnDisconnectedListener onDisconnectedListener) {
        this.disconnectedListener = onDisconnectedListener;
    }

    void onNetworkStateChanged(NetworkInfo networkInfo) {
        // A connect is reported only when the current SSID contains the target, so a target of Cam
        // matches Cam_01. A null SSID shows a toast instead. A connect with no connect listener
        // falls to the else-if, fails its check and does nothing.
        if (networkInfo.isConnected() && connectedListener != null) {
            final String ssid = NetworkUtils.getWifiSsid(FenviMex.getInstance());
            if (ssid != null) {
                if (ssid.contains(this.ssid)) {
                    connectedListener.onConnected();
                }
            } else
                ToastHelper.show(FenviMex.getInstance(), "Invalid ssid");
        } else if (!networkInfo.isConnected() && disconnectedListener != null) {
            disconnectedListener.onDisconnected();
        }
    }


    final void deliverScanResults() {
        List<ScanResult> results = wifiManager.getScanResults();

        // A null result list skips delivery entirely, so the listener is not called in that case.
        if (results != null) {
            results = processResults(results);

            if (scanListener != null)
                scanListener.onScanResults(results);
        }
    }

    public void stop() {
        prepareScan();

        if (scanReceiver != null && context != null) {
            try {
                context.unregisterReceiver(scanReceiver);
                context = null;
            } catch (IllegalArgumentException e) {
                // receiver was not registered; nothing to undo
            }
        }
        // Removing pending posts ends the cycle, because ScanRunnable schedules its next run only
        // from inside a run.
        if (handler != null && scanRunnable != null)
            handler.removeCallbacks(scanRunnable);

        releaseResources();
    }

    protected void onEvent(int event) {
        switch (event) {
            // Only WIFI_STATE_ENABLED starts scanning: one scan now, then ScanRunnable repeats
            // every scanIntervalMs, which is 1500 ms by default.
            case WifiManager.WIFI_STATE_ENABLED:
                wifiManager.startScan();
                handler.postDelayed(scanRunnable, scanIntervalMs);
                break;
            default:
                break;
        }
    }

    public boolean isWifiConnected() {
        ConnectivityManager conn = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Uses the context kept from construction, so it must be called before stop clears it.
        return (networkInfo.isConnected());
    }


    private List<ScanResult> processResults(List<ScanResult> results) {
        results = filterBySsid(results);
        return results;
    }

    private List<ScanResult> filterBySsid(List<ScanResult> results) {
        List<ScanResult> newRes = null;

        if (results != null) {
            newRes = new ArrayList<>();

            // This is a substring match, not equality: with a target of Cam, both Cam_01 and MyCam
            // are kept.
            for (ScanResult res : results)
                if (res.SSID.contains(this.ssid))
                    newRes.add(res);
        }
        return newRes;
    }

    //==================
    //connect to a ssid and bssid
    public boolean connect(String ssid, String bssid) {
        prepareScan();

        WifiInfo curConfig = this.getConnectionInfo();
        // Disables the network in use and drops its link before the saved list is reprioritized.
        wifiManager.disableNetwork(curConfig.getNetworkId());
        wifiManager.disconnect();

        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        WifiConfiguration tmpConfig;
        for (WifiConfiguration config : configs) {
            // Saved SSIDs are stored in quotes, so a plain Home is compared against the quoted
            // form. The chosen network keeps its priority, and every other network with an SSID
            // drops to 0.
            if (config.SSID != null && !config.SSID.equals("\"" + ssid + "\"")) {
                //setting all other networks to a priority of 0
                config.priority = 0;
                wifiManager.updateNetwork(config);
            }
        }

        tmpConfig = new WifiConfiguration();
        tmpConfig.SSID = "\"" + ssid + "\"";
        tmpConfig.BSSID = bssid;
        tmpConfig.priority = PRIORITY;

        addConfiguration(tmpConfig);

        // Use reflection to set ipAssignment to DHCP.
        try {
            // ipAssignment is not in the public WifiConfiguration API, so it is looked up by name
            // and set to its DHCP enum constant. On any failure the stack trace is printed and the
            // network is still added.
            Field ipAssignment = tmpConfig.getClass().getField("ipAssignment");
            @SuppressWarnings("unchecked")
            Enum<?> parsedIpAssignment = Enum.valueOf((Class<Enum>) ipAssignment.getType(), "DHCP");
            ipAssignment.set(tmpConfig, parsedIpAssignment);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Add it to list.
        int id = wifiManager.addNetwork(tmpConfig);

        // Activate it.
        return (wifiManager.enableNetwork(id, true));
    }

    public void restart() {
        // Counterpart to stop, which ends with releaseResources.
        this.acquireResources();
        startMonitoring();
    }

    private WifiConfiguration findConfigBySsid(String ssid) {
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration network : networks) {
            // Each saved network is refreshed before its quoted SSID is compared. The first match
            // wins, and null means no saved network matched.
            refreshConfiguration(network);
            if (network.SSID != null && network.SSID.equals("\"" + ssid + "\"")) return network;
        }
        return null;
    }

    private void forgetCurrentNetwork() {
        WifiInfo curConfig = this.getConnectionInfo();
        // Removes the saved entry of the currently connected network, then persists the change.
        wifiManager.removeNetwork(curConfig.getNetworkId());
        wifiManager.saveConfiguration();
    }

    private WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }
}
