/*
 * Posted by restartDiscovery in client mode; starts a scan through DirectScannerIntentService,
 * then rebuilds the list from the current labels.
 */
package com.jalletix.direct;

import me.fenvimex.FenviMex;

class DelayedScanTask implements Runnable {
    
  final AvailableFriendsFragment fragment;

  DelayedScanTask(AvailableFriendsFragment availableFriendsFragment) {
    fragment = availableFriendsFragment;
  }

  @Override public void run() {
    DirectScannerIntentService.startScan(FenviMex.getInstance());
    fragment.updateFriendList();
  }
}
