/*
 * Runs three seconds after the access point reports enabled. If the manager has an SSID, it logs
 * an analytics event, shows the network name and the waiting messages, and restarts discovery.
 */
package com.jalletix.direct;

import android.view.View;

import me.fenvimex.FenviMex;

class NetworkCreatedRunnable implements Runnable {
  final AvailableFriendsFragment fragment;

  NetworkCreatedRunnable(final AvailableFriendsFragment availableFriendsFragment) {
    fragment = availableFriendsFragment;
  }

  @Override public void run() {
    String ssid = fragment.networkManager.getSsid();
    // With a null SSID the screen stays unchanged and no discovery starts.
    if (ssid != null) {
      FenviMex.mixpanel.track("Create network success");
      fragment.createNetworkText.setText("Network " + ssid + " created");
      fragment.createNetworkText.setVisibility(View.VISIBLE);
      fragment.hotspotCreationMessage.setText("Waiting for friends to join");
      fragment.hotspotCreationMessage2.setText("Ask your friends to join your network");
      fragment.restartDiscovery();
    }
  }
}
