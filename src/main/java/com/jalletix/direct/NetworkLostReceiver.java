/*
 * Watches local "ME.FENVIMEX.NETWORK_LOST" broadcasts while the fragment is resumed. When the
 * state extra is false, it compares the current SSID with the one joinNetwork saved. On a match it
 * schedules JoinNetworkRunnable; otherwise it disconnects Wi-Fi.
 */
package com.jalletix.direct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.jalletix.network.wifi.NetworkUtils;
import me.fenvimex.FenviMex;
import me.fenvimex.prefs.AppPreferences;

class NetworkLostReceiver extends BroadcastReceiver {
    final AvailableNetworkFragment fragment;

    NetworkLostReceiver(AvailableNetworkFragment availableNetworkFragment) {
        this.fragment = availableNetworkFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ME.FENVIMEX.NETWORK_LOST".equalsIgnoreCase(intent.getAction())) {
            String lastJoinedSsid = AppPreferences.getInstance().getSelectedNetwork();
            // A missing "state" extra defaults to false and is handled like a lost network.
            boolean state = intent.getBooleanExtra("state", false);
            if ( ! state) {
                String networkSsid = NetworkUtils.getWifiSsid(FenviMex.getInstance());
                if (networkSsid != null && lastJoinedSsid != null && lastJoinedSsid.equalsIgnoreCase(networkSsid)) {
                    // now connected to the network that was joined
                    fragment.handler.postDelayed(new JoinNetworkRunnable(this, networkSsid), 50);
                } else {
                    // This is also reached when either SSID is null, e.g. when nothing has been
                    // joined yet.
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    wifiManager.disconnect();
                }
            }
        }
    }
}
