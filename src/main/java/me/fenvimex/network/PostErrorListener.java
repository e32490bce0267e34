package me.fenvimex.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Reports failures with the VolleyError's toString text, which is never null.
 */
class PostErrorListener implements Response.ErrorListener {
    final NetworkManager manager;
    final NetworkManager.StringCallback callback;

    PostErrorListener(NetworkManager manager, NetworkManager.StringCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if(callback != null) {
            callback.onResult(false, volleyError.toString());
        }
    }

}
