/*
 * Reports a Volley error to a NetworkManager.ServerCallback as a failure, with the error's
 * toString text as the result. If the callback is null, the error is dropped without any report.
 */
package me.fenvimex.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class FileFailureAdapter implements Response.ErrorListener {

    final NetworkManager client;
    final NetworkManager.ServerCallback callback;

    FileFailureAdapter( NetworkManager nm, NetworkManager.ServerCallback cb ) {
        client = nm;
        callback = cb;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if ( callback != null ) {
            callback.onResult( false, error.toString() );
        }
    }
}
