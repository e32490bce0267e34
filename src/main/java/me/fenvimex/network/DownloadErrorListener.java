package me.fenvimex.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Adapts a Volley error into a failed download result, carrying a null path and dropping the error
 * details.
 */
class DownloadErrorListener implements Response.ErrorListener {
    final FileDownloadRequest.DownloadCallback callback;
    DownloadErrorListener(FileDownloadRequest.DownloadCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        if(callback != null) {
            callback.onResult(false, null);
        }
    }
}
