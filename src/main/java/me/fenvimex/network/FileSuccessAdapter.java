/*
 * Passes a successful Volley response to a NetworkManager.ServerCallback with success set to true,
 * or does nothing if the callback is null. As a raw listener it depends on the request producing a
 * String.
 */
package me.fenvimex.network;

import com.android.volley.Response;

class FileSuccessAdapter implements Response.Listener {

    final NetworkManager client;
    final NetworkManager.ServerCallback callback;

    FileSuccessAdapter( NetworkManager nm, NetworkManager.ServerCallback cb ) {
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
