/*
 * On success, hands the payload to a new thread running PayloadProcessRunnable, so parsing and
 * saving happen off the callback's thread. A failed result is ignored.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager.ServerCallback;

class DataReceivedCallback implements ServerCallback {
    final PushHandlerService service;

    DataReceivedCallback(PushHandlerService owner) {
        service = owner;
    }

    @Override
    public void onResult(Boolean result, String payload) {
        if (result) {
            new Thread(new PayloadProcessRunnable(this, payload)).start();
        }
    }

}
