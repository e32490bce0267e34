/*
 * Turns a raw string reply into a JSONObject for a JSON callback. A successful reply that parses
 * is passed on with success true. A failed request, or any exception during parsing, gives the
 * callback false and null. Nothing happens when the callback is null.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager;

import org.json.JSONObject;

class JsonResponseCallback implements NetworkManager.StringCallback {

    final ServerApi serverApi;
    final NetworkManager.JsonResultCallback callback;

    JsonResponseCallback(ServerApi serverApi, NetworkManager.JsonResultCallback callback) {
        this.serverApi = serverApi;
        this.callback = callback;
    }

    @Override
    public void onResult(Boolean success, String result) {
        if (success) {
            try {
                JSONObject json = new JSONObject(result);
                if (json != null && callback != null) {
                    callback.onResult(success, json);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onResult(false, null);
                }
            }
        } else {
            if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }
}
