/*
 * Logs whether a message post succeeded or failed and does nothing else; neither the reply body
 * nor the serverApi field is read.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.Logger;

class MessageSentCallback implements NetworkManager.StringCallback {

    final ServerApi serverApi;

    MessageSentCallback(ServerApi serverApi) {
        this.serverApi = serverApi;
    }

    @Override
    public void onResult(Boolean success, String result) {
        if (success) {
            Logger.log(ServerApi.TAG, "Message sent ");
        } else {
            Logger.log(ServerApi.TAG, "Message sent failed ");
        }
    }
}
