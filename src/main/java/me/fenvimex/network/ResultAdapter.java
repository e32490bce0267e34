/*
 * Passes an upload's success flag and result string straight to a NetworkManager.StringCallback,
 * or does nothing when the callback is null.
 */
package me.fenvimex.network;

class ResultAdapter implements MapUploadRequest.MapUploadCallback {

    final NetworkManager client;
    final NetworkManager.StringCallback callback;

    ResultAdapter ( NetworkManager nm, NetworkManager.StringCallback cb ) {
        client = nm;
        callback = cb;
    }

    @Override
    public void onResult(Boolean success, String result) {
        if ( callback != null ) {
            callback.onResult( success, result );
        }
    }

}
