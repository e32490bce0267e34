/*
 * Turns a Volley error into a failed ResultCallback call, with the error's text as the result. The
 * callback is not checked for null, so one must be supplied.
 */
package me.fenvimex.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorCallbackAdapter implements Response.ErrorListener {

    final InflatedStringRequest.ResultCallback callback;

    ErrorCallbackAdapter( InflatedStringRequest.ResultCallback cb ) {
        callback = cb;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onResult( false, error.toString() );
    }

}
