/*
 * Logs that skipped contacts were sent whenever the request completes, without checking the
 * result, so a failure produces the same log line.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager.StringCallback;
import me.fenvimex.util.Logger;

class SkippedContactsLogCallback implements StringCallback {
    final ServerApi service;

    SkippedContactsLogCallback(ServerApi owner) {
        service = owner;
    }

    @Override
    public void onResult(Boolean result, String data) {
        Logger.log(ServerApi.TAG, "Sent skipped contacts");
    }
}
