package me.fenvimex.util;

import me.fenvimex.network.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the user's own picture URL from a GetProfilePicture reply, which maps each asked number
 * to its picture URL.
 */
class SelfAvatarCallback implements NetworkManager.StringCallback {
    final String number;
    final FenviMexUtils.FileCallback callback;

    SelfAvatarCallback(String number, FenviMexUtils.FileCallback callback) {
        this.number = number;
        this.callback = callback;
    }

    @Override
    public void onResult(Boolean success, String response) {
        String url = null;
        if (success) {
            try {
                // optString with a null fallback leaves url null when the number is missing from
                // the reply.
                url = new JSONObject(response).optString(number, null);
            } catch (JSONException e) {
                // Malformed JSON leaves url null, so the caller gets false with a null message.
                e.printStackTrace();
            }
        }
        // An empty URL counts as no URL.
        if (url != null && url.length() > 0) {
            callback.onResult(true, url);
        } else {
            // On a failed request the raw response is passed on; on a successful request without a
            // URL, null is passed.
            callback.onResult(false, success ? null : response);
        }
    }
}
