/*
 * Reports a Volley error to a NetworkManager.StringCallback as false together with the error's
 * text. A null callback means the error is dropped.
 */
package me.fenvimex.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ResultFailureAdapter implements Response.ErrorListener {

    final NetworkManager client;
    final NetworkManager.StringCallback callback;

    ResultFailureAdapter( NetworkManager nm, NetworkManager.StringCallback cb ) {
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
