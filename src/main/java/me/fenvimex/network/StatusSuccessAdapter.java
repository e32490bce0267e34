/*
 * Passes a successful Volley response to a NetworkManager.StringCallback with success true, or
 * does nothing when the callback is null. As a raw listener it depends on the request producing a
 * String.
 */
package me.fenvimex.network;

import com.android.volley.Response;

class StatusSuccessAdapter implements Response.Listener {

    final NetworkManager client;
    final NetworkManager.StringCallback callback;

    StatusSuccessAdapter( NetworkManager nm, NetworkManager.StringCallback cb ) {
        client = nm;
        callback = cb;
    }

    @Override
    public void onResponse(Object response) {
        // Throws ClassCastException if the request's result is not a String.
        String stringResponse = (String) response;
        deliverSuccess ( stringResponse );
    }

    public void deliverSuccess( String result ) {
        if ( callback != null ) {
            callback.onResult( true, result );
        }
    }
}
