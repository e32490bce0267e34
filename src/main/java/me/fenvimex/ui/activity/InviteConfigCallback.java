/*
 * Handles a network response that carries invite settings. On success it parses the body into the
 * shared FenviMex.pendingJson, stores the invite text and image flag in AppPreferences, then
 * queues a request for the image URL through ServerApi; its InviteCallback saves the result. A
 * failed request shows an error dialog on the Splash instead.
 */
package me.fenvimex.ui.activity;

import me.fenvimex.FenviMex;
import me.fenvimex.engine.ServerApi;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.FenviMexUtils;

import org.json.JSONException;
import org.json.JSONObject;

class InviteConfigCallback implements NetworkManager.ProgressCallback {
    final Splash splash;
    InviteConfigCallback(Splash ref) {
        splash = ref;
    }
    public void onResult(Boolean success, String response) {
        if (success) {
            try {
                FenviMex.getInstance().pendingJson = new JSONObject(response);
                String imgUrl = FenviMex.getInstance().pendingJson.optString("whatsapp_invite_img_url");
                String whatsappInvite = FenviMex.getInstance().pendingJson.optString("whatsapp_invite_text");
                AppPreferences.getInstance().setWhatsappInviteText(whatsappInvite);
                // optBoolean yields false when the key is missing, so the flag is then saved as
                // false.
                Boolean whatsappImage = FenviMex.getInstance().pendingJson.optBoolean("b_whatsapp_image");
                if (whatsappImage != null)
                    AppPreferences.getInstance().setWhatsappImage(whatsappImage);
                ServerApi api = ServerApi.getInstance();
                api.queueRequest(imgUrl, new InviteCallback(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String msg = "Unable to connect to server.";
            FenviMexUtils.showUiDialog(splash, msg);
        }
    }
}
