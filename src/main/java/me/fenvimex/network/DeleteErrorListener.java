package me.fenvimex.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Uses toString rather than getMessage, so the details are non-null even when the error has no
 * message.
 */
class DeleteErrorListener implements Response.ErrorListener {
    final NetworkManager manager;
    final NetworkManager.StringCallback callback;

    DeleteErrorListener(NetworkManager manager, NetworkManager.StringCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        String errorMessage;
        errorMessage = volleyError.toString();
        if(callback != null) {
            callback.onResult(false, errorMessage);
        }
    }

}
