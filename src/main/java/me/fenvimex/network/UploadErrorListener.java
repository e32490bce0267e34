package me.fenvimex.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Passes getMessage, which can be null for Volley errors without a message.
 */
class UploadErrorListener implements Response.ErrorListener {
    final NetworkManager manager;
    final NetworkManager.UploadCallback callback;

    UploadErrorListener(NetworkManager manager, NetworkManager.UploadCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if(callback != null) {
            callback.onResult(false, error.getMessage());
        }
    }
}
