/*
 * Treats a successful response as a JSON object that maps names to avatar URLs, and stores each
 * pair in preferences.
 */
package me.fenvimex.engine;

import java.util.Iterator;

import me.fenvimex.network.NetworkManager.StringCallback;
import me.fenvimex.prefs.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

class PreferenceStoreCallback implements StringCallback {
    final ServerApi service;

    PreferenceStoreCallback(ServerApi owner) {
        service = owner;
    }
    
    @Override
    public void onResult(Boolean result, String data) {
        if (result) {
            try {
                JSONObject avatarUrls = new JSONObject(data);
                Iterator it = avatarUrls.keys();
                while (it.hasNext()) {
                    String name = (String) it.next();
                    // optString turns a non-string value, such as a number, into text. Names
                    // missing from the response keep whatever was stored for them before.
                    AppPreferences.getInstance().setFriendAvatarUrl(name,
                            avatarUrls.optString(name));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
