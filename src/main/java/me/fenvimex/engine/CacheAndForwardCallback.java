/*
 * Handles a string response by caching it as the config when it is a non-empty JSON object. It
 * then always passes the original result and data on to the optional progress callback.
 */
package me.fenvimex.engine;

import java.io.IOException;

import me.fenvimex.network.NetworkManager.ProgressCallback;
import me.fenvimex.network.NetworkManager.StringCallback;
import me.fenvimex.prefs.AppDataStore;

import org.json.JSONException;
import org.json.JSONObject;

class CacheAndForwardCallback implements StringCallback {
    final ServerApi service;
    final ProgressCallback callback;

    CacheAndForwardCallback(ServerApi parent, ProgressCallback cb) {
        service = parent;
        callback = cb;
    }

    @Override
    public void onResult(Boolean result, String data) {
        // Every success path, including a parse failure or a save failure, forwards the unchanged
        // result and data. A failure only means the cache write is skipped.
        if (result) {
            try {
                JSONObject jso = new JSONObject(data);
                // An empty object such as {} is not saved, so the config stored earlier stays in
                // place.
                if (jso.length() > 0) {
                    AppDataStore.getInstance().saveConfig(data.getBytes());
                }
                if (callback != null) {
                    callback.onResult(result, data);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(result, data);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                if (callback != null) {
                    callback.onResult(result, data);
                }
            }

        } else {
            if (callback != null) {
                callback.onResult(result, data);
            }
        }
    }
}
