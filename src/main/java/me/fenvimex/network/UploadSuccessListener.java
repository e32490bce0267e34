package me.fenvimex.network;

import com.android.volley.Response;

/**
 * Adapts a Volley success into a (true, body) result; the manager reference is unused here.
 */
class UploadSuccessListener implements Response.Listener {
    final NetworkManager manager;
    final NetworkManager.UploadCallback callback;

    UploadSuccessListener(NetworkManager manager, NetworkManager.UploadCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the request delivers a String.
        notifySuccess((String)response);
    }

    public void notifySuccess(String response) {
        if(callback != null) {
            callback.onResult(true, response);
        }
    }

}
