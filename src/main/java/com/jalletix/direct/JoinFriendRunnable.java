/*
 * Posted half a second after client-mode setup; reads the current Wi-Fi SSID and shows it as the
 * current network in the host FreeTransferActivity.
 */
package com.jalletix.direct;

import com.jalletix.network.wifi.NetworkUtils;

class JoinFriendRunnable implements Runnable {

  final AvailableFriendsFragment fragment;

  JoinFriendRunnable(AvailableFriendsFragment availableFriendsFragment) {
    fragment = availableFriendsFragment;
  }

  @Override public void run() {
    String ssid = NetworkUtils.getWifiSsid(fragment.getActivity());
    ((FreeTransferActivity) fragment.getActivity()).setCurrentNetwork(ssid);
  }
}
