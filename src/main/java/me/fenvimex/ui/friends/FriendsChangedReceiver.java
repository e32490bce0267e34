package me.fenvimex.ui.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The friends or what they share have changed ("discover-data", or new data stored): unless the
 * broadcast tells of a failed sync, the friends list is built again.
 */
class FriendsChangedReceiver extends BroadcastReceiver {
    final FriendsFragment fragment;

    FriendsChangedReceiver(FriendsFragment fragment) {
        this.fragment = fragment;
    }

    public void onReceive(Context context, Intent intent) {
        // A missing "success" extra counts as success, so broadcasts without it still reload; only
        // an explicit false skips the rebuild.
        if (intent.getBooleanExtra("success", true)) {
            fragment.reload();
        }
    }
}
