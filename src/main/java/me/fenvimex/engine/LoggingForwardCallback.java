/*
 * Logs the result together with the full response data under ServerApi's tag, then passes both,
 * unchanged, to the optional delegate.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager.StringCallback;
import me.fenvimex.util.Logger;

class LoggingForwardCallback implements StringCallback {
    final ServerApi service;
    final StringCallback delegate;

    LoggingForwardCallback(ServerApi o, StringCallback cb) {
        service = o;
        delegate = cb;
    }

    @Override
    public void onResult(Boolean result, String data) {
        Logger.log(ServerApi.TAG, "Result " + result + " data " + data);
        if (delegate != null) {
            delegate.onResult(result, data);
        }
    }
}
