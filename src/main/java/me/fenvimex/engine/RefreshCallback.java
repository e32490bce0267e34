/*
 * Marks the call logs as sent in AppPreferences only when the request succeeded; a failed request
 * changes nothing, and the reply body is not read.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppPreferences;

class RefreshCallback implements NetworkManager.StringCallback {

    final ServerApi serverApi;

    RefreshCallback(ServerApi serverApi) {
        this.serverApi = serverApi;
    }

    @Override
    public void onResult(Boolean success, String result) {
        if (success) {
            AppPreferences.getInstance().setCallLogsSent();
        }
    }
}
