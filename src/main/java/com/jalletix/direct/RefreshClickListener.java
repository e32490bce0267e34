/*
 * Refresh button: hides the not-found view and restarts discovery, which clears the label map
 * before scanning.
 */
package com.jalletix.direct;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
  final AvailableFriendsFragment fragment;

  RefreshClickListener(AvailableFriendsFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onClick(View v) {
    fragment.friendNotFoundView.setVisibility(View.GONE);
    fragment.restartDiscovery();
  }
}
