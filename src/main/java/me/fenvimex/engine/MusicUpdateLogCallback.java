/*
 * Logs whether a music update request succeeded or failed; the reply body and the serverApi field
 * are never read.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.Logger;

class MusicUpdateLogCallback implements NetworkManager.StringCallback {
    final ServerApi serverApi;

    MusicUpdateLogCallback(ServerApi serverApi) {
        this.serverApi = serverApi;
    }

    @Override
    public void onResult(Boolean success, String result) {

        if (success) {
            Logger.log(ServerApi.TAG, "Music update success");
        } else {
            Logger.log(ServerApi.TAG, "Music update failed");

        }
    }
}
