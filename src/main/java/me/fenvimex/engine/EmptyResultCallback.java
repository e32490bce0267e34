/*
 * Ignores both the result and the data of a string request and only writes an empty log line under
 * ServerApi's tag.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager.StringCallback;
import me.fenvimex.util.Logger;

class EmptyResultCallback implements StringCallback {
    final ServerApi service;

    EmptyResultCallback(ServerApi o) {
        service = o;
    }
    
    @Override
    public void onResult(Boolean result, String data) {
        Logger.log(ServerApi.TAG, "");
    }
}
