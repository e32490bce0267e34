/*
 * When a download succeeds, the response string is saved through setWhatsappInviteImgPath in
 * AppPreferences; a failed result changes nothing.
 */
package me.fenvimex.ui.activity;

import me.fenvimex.network.FileDownloadRequest;
import me.fenvimex.prefs.AppPreferences;

class InviteCallback  implements FileDownloadRequest.DownloadCallback {

    final InviteConfigCallback parent;
     InviteCallback(InviteConfigCallback ref) {
         parent = ref;
     }
    public void onResult(Boolean success, String response) {
        if (success)
            AppPreferences.getInstance().setWhatsappInviteImgPath(response);
    }
}
