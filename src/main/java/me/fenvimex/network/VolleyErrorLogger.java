/*
 * Writes a Volley error's text to the log under the ERROR tag; no callback is told of the failure.
 */
package me.fenvimex.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import me.fenvimex.util.Logger;

class VolleyErrorLogger implements Response.ErrorListener {

    final NetworkManager client;

    VolleyErrorLogger( NetworkManager nm ) {
        client = nm;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.log("ERROR", error.toString());
    }

}
