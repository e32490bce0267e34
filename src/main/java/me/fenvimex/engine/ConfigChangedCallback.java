package me.fenvimex.engine;

import me.fenvimex.FenviMex;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the config fetched after a config-changed push (9990) the app's current config; the reply
 * has already been cached by CacheAndForwardCallback.
 */
class ConfigChangedCallback implements NetworkManager.ProgressCallback {
    final PushHandlerService service;

    ConfigChangedCallback(PushHandlerService o) {
        service = o;
    }

    @Override
    public void onResult(Boolean result, String data) {
        if (result) {
            try {
                FenviMex.getInstance().pendingJson = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.log(PushHandlerService.TAG, "Config fetch failed");
        }
    }
}
