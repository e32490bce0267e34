/*
 * Turns a string upload result into a JSONObject for a NetworkManager.JsonResultCallback and
 * passes the success flag through unchanged.
 */
package me.fenvimex.network;

import org.json.JSONException;
import org.json.JSONObject;

class JsonResultAdapter implements MapUploadRequest.MapUploadCallback {

    final NetworkManager client;
    final NetworkManager.JsonResultCallback callback;

    JsonResultAdapter(NetworkManager networkManager, NetworkManager.JsonResultCallback jsonResultCallback) {
        client = networkManager;
        callback = jsonResultCallback;
    }

    @Override
    public void onResult(Boolean success, String result) {
        // Starts as an empty object, so a null or malformed result reaches the callback as {}
        // rather than as null.
        JSONObject object = new JSONObject();

        try {
            if (result != null) object = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With a null callback the result is dropped.
        if(callback != null) {
            callback.onResult(success, object);
        }
    }
}
