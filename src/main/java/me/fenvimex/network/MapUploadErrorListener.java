package me.fenvimex.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Turns any Volley error into (false, null) for the upload callback, with the error details
 * dropped.
 */
class MapUploadErrorListener implements Response.ErrorListener {
    final MapUploadRequest.MapUploadCallback callback;
    MapUploadErrorListener(MapUploadRequest.MapUploadCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        if(callback != null) {
            callback.onResult(false, null);
        }
    }
}
