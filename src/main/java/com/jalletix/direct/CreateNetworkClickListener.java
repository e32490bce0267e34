/*
 * Handles the create-network button: if an access point is already on it restarts it, and
 * otherwise it disconnects Wi-Fi and creates a new hotspot.
 */
package com.jalletix.direct;

import android.view.View;

class CreateNetworkClickListener implements View.OnClickListener {
  
  final AvailableFriendsFragment fragment;

  CreateNetworkClickListener(AvailableFriendsFragment availableFriendsFragment) {
    fragment = availableFriendsFragment;
  }

  @Override public void onClick(View v) {
    if (fragment.networkManager.isApEnabled()) {
      fragment.restartNetwork(fragment.createNetworkButton);
    } else {
      fragment.disconnectWifiAndCreate();
    }
  }
}
