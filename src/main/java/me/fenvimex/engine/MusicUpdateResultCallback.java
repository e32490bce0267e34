/*
 * Writes one log line for the outcome of a music update request and ignores both the reply text
 * and the stored serverApi.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.Logger;

class MusicUpdateResultCallback implements NetworkManager.StringCallback {
    final ServerApi serverApi;

    MusicUpdateResultCallback(ServerApi serverApi) {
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
