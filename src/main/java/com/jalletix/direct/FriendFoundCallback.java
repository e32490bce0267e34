/*
 * Handles a server lookup result for one IP address. When a friend is found, it stores the label
 * for that IP in FenviMex.labelMap and sends a local "ME.FENVIMEX.USER.FOUND" broadcast.
 */
package com.jalletix.direct;

import android.content.Intent;

import me.fenvimex.FenviMex;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.Logger;

class FriendFoundCallback implements NetworkManager.ServerCallback {
    final DirectScannerIntentService.PeerResolver owner;
    final String ip;

    FriendFoundCallback(DirectScannerIntentService.PeerResolver resolver, String ip) {
        this.owner = resolver;
        this.ip = ip;
    }

    @Override
    public void onResult(Boolean found, String label) {
        // found is unboxed, so it must be non-null. Labels of seven characters or fewer are
        // ignored, as are null labels.
        if (found && label != null && label.length() > 7) {
            Logger.log(DirectScannerIntentService.TAG, "#### Found friend " + label);
            FenviMex.labelMap.put(this.ip, label);
            Intent intent = new Intent("ME.FENVIMEX.USER.FOUND");
            // The found broadcast is local to this app and carries no extras; receivers read the
            // label from FenviMex.labelMap.
            android.support.v4.content.LocalBroadcastManager.getInstance(FenviMex.getInstance()).sendBroadcast(intent);
        }
    }

}
