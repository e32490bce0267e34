/*
 * Download callback holding a Splash: on success its response string is saved through
 * setWhatsappInviteImgPath, and a failure is dropped.
 */
package me.fenvimex.ui.activity;

import me.fenvimex.network.FileDownloadRequest;
import me.fenvimex.prefs.AppPreferences;

class SplashCallback implements FileDownloadRequest.DownloadCallback {
    final Splash splash;
    SplashCallback(Splash ref) {
        splash = ref;
    }
    public void onResult(Boolean success, String response) {
        if (success)
            AppPreferences.getInstance().setWhatsappInviteImgPath(response);
    }
}
