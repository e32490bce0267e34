package me.fenvimex.network;

/**
 * Currently identical to MapUploadForwarder, with no retry done here.
 */
class MapUploadRetryForwarder implements MapUploadRequest.MapUploadCallback {
    final NetworkManager manager;
    final NetworkManager.StringCallback callback;

    MapUploadRetryForwarder(NetworkManager manager, NetworkManager.StringCallback callback) {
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
