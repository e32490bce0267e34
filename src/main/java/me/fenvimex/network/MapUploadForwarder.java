package me.fenvimex.network;

/**
 * Passes the result and the reply text through unchanged.
 */
class MapUploadForwarder implements MapUploadRequest.MapUploadCallback {
    final NetworkManager manager;
    final NetworkManager.StringCallback callback;

    MapUploadForwarder(NetworkManager manager, NetworkManager.StringCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResult(Boolean result, String errorDetails) {
        if(callback != null) {
            callback.onResult(result, errorDetails);
        }
    }
}
