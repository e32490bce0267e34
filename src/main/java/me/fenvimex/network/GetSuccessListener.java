package me.fenvimex.network;

import com.android.volley.Response;

/**
 * Forwards a reply as (true, body); putForm uses it even though it sends a POST.
 */
class GetSuccessListener implements Response.Listener {
    final NetworkManager manager;
    final NetworkManager.StringCallback callback;

    GetSuccessListener(NetworkManager manager, NetworkManager.StringCallback callback) {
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
