package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.Logger;

/**
 * Logs whether the server took an app's privacy change; the local stores were updated before the
 * change was sent.
 */
class PrivacyUpdateCallback implements NetworkManager.StringCallback {
    /**
     * Logs under the tag of the service that sent the change.
     */
    static final String TAG = UpdateAppPrivacyService.class.getSimpleName();

    final UpdateAppPrivacyService service;

    PrivacyUpdateCallback(UpdateAppPrivacyService service) {
        this.service = service;
    }

    @Override
    public void onResult(Boolean status, String response) {
        // A null status would throw when unboxed.
        if (status) {
            Logger.log(TAG, "Privacy update sent");
        } else {
            Logger.log(TAG, "Privacy update failed");
        }
    }
}
