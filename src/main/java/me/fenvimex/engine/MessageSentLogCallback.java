/*
 * Only writes a success or failure log line for a message post; the reply text and the stored
 * serverApi are left unused.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.Logger;

class MessageSentLogCallback implements NetworkManager.StringCallback {

    final ServerApi serverApi;

    MessageSentLogCallback(ServerApi serverApi) {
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
