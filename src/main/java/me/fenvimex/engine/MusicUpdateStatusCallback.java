/*
 * Reports a music update request as a success or failure in the log only, without touching the
 * reply body or the serverApi field.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.Logger;

class MusicUpdateStatusCallback implements NetworkManager.StringCallback {
    final ServerApi serverApi;

    MusicUpdateStatusCallback(ServerApi serverApi) {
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
