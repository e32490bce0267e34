/*
 * Handles the local broadcasts that AvailableFriendsFragment registers for, matching action names
 * case-insensitively. User found and user lost events rebuild the friend list, and discovery
 * complete does nothing. Network lost events compare the network selected in preferences with the
 * connected one. Depending on the result, they show or hide the loading view, record the
 * connection, start a scan or drop a Wi-Fi connection to another network.
 */
package com.jalletix.direct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;

import com.jalletix.network.wifi.NetworkUtils;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.FenviMexUtils;

class NetworkEventReceiver extends BroadcastReceiver {
  final AvailableFriendsFragment fragment;

  NetworkEventReceiver(AvailableFriendsFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onReceive(Context context, Intent intent) {
    if ("ME.FENVIMEX.NETWORK_LOST".equalsIgnoreCase(
        intent.getAction())) {
      String networkToConnect = AppPreferences.getInstance().getSelectedNetwork();
      boolean apEnabled = intent.getBooleanExtra("state", false);

      // This branch is entered when the state extra is true or the fragment is in hotspot mode,
      // but the inner check also requires client mode; so only a true state extra in client mode
      // changes anything here.
      if (apEnabled || fragment.isHotspot) {
        String connectedNetwork = AppPreferences.getInstance().getConnectedTo();
        if (connectedNetwork != null
            && connectedNetwork.equalsIgnoreCase(networkToConnect)
            && !fragment.isHotspot) {
          // When the recorded network is the selected one and maps to a number with a known
          // contact name, it shows the loading view and clears the recorded connection.
          String number = AvailableNetworkFragment.findFriendNumber(connectedNetwork);
          if (number != null
              && FenviMexUtils.getContactName(context, number) != null) {
            fragment.loadingView.setVisibility(View.VISIBLE);
            AppPreferences.getInstance().setConnectedTo(null);
          }
        }
      } else {
        // Only Wi-Fi events act here: on the selected network the SSID is recorded, loading is
        // hidden and a scan starts; on any other SSID Wi-Fi is disconnected and loading is shown.
        if (intent.getBooleanExtra("iswifi", false)) {
          String connectedNetwork = NetworkUtils.getWifiSsid(context);
          if (networkToConnect != null
              &&  networkToConnect.equalsIgnoreCase(
              connectedNetwork)) {
            AppPreferences.getInstance().setConnectedTo(connectedNetwork);
            fragment.loadingView.setVisibility(View.GONE);
            DirectScannerIntentService.startScan(context);
          } else {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            wm.disconnect();
            fragment.loadingView.setVisibility(View.VISIBLE);
          }
        }
      }
    } else if ("ME.FENVIMEX.USER.FOUND".equalsIgnoreCase(
        intent.getAction())) {
      fragment.updateFriendList();
    } else if ("ME.FENVIMEX.USER.LOST".equalsIgnoreCase(
        intent.getAction())) {
      fragment.updateFriendList();
    } else if ("ME.FENVIMEX.USERDISCOVERY.COMPLETE".equalsIgnoreCase(
        intent.getAction())) {
    }
  }
}
