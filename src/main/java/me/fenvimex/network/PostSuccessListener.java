package me.fenvimex.network;

import com.android.volley.Response;

/**
 * Forwards a POST reply as (true, body); the reply is assumed to be a String.
 */
class PostSuccessListener implements Response.Listener {
    final NetworkManager manager;
    final NetworkManager.StringCallback callback;

    PostSuccessListener(NetworkManager manager, NetworkManager.StringCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResponse(Object response) {
        notifySuccess((String)response);
    }

    public void notifySuccess(String response) {
        if(callback != null) {
            callback.onResult(true, response);
        }
    }

}
