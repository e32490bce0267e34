package me.fenvimex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The contacts have been matched against the users ("discover-data", sent whether or not friends
 * were found): Home shows its content and stops showing that friends are being found.
 */
class DiscoverDataReceiver extends BroadcastReceiver {
    final Home home;

    DiscoverDataReceiver(Home home) {
        this.home = home;
    }

    public void onReceive(Context context, Intent intent) {
        // The content is shown at once, whether or not friends were found.
        home.showContent();
        // The false flag ends the finding-friends view; it runs from Home's handler queue, after
        // onReceive returns.
        home.handler.post(new FindingFriendsViewRunnable(home, false));
    }
}
