package me.fenvimex.network;

import org.json.JSONException;
import org.json.JSONObject;

import me.fenvimex.engine.ServerApi;

/**
 * Reduces an upload result to a bare boolean for the sync callback, and the reply body is dropped.
 */
class EngineUploadListener implements MapUploadRequest.MapUploadCallback {
    final NetworkManager manager;
    final ServerApi.SyncCallback callback;

    EngineUploadListener(NetworkManager manager, ServerApi.SyncCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResult(Boolean result, String errorDetails) {
        if(errorDetails != null) {
            try {
                // The parsed object is unused, and a parse failure does not change the reported
                // result.
                JSONObject responseData = new JSONObject(errorDetails);
            }catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        if(callback != null) {
            callback.onResult(result);
        }
    }
}
