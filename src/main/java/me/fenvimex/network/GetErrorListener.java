package me.fenvimex.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Passes the error's toString text, so the details always include the error class name.
 */
class GetErrorListener implements Response.ErrorListener {
    final NetworkManager manager;
    final NetworkManager.StringCallback callback;

    GetErrorListener(NetworkManager manager, NetworkManager.StringCallback callback) {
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
