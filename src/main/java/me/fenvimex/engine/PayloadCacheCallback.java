/*
 * On a successful response, stores the payload as discover data and sets the contacts-first
 * preference. Unlike the other discover handlers, it starts no refresh and no follow-up request.
 */
package me.fenvimex.engine;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import me.fenvimex.network.InflatedStringRequest.ResultCallback;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;

class PayloadCacheCallback implements ResultCallback {
    final PushHandlerService service;

    PayloadCacheCallback(PushHandlerService owner) {
        service = owner;
    }
    
    @Override
    public void onResult(Boolean result, String payload) {
        if (result) {
            try {
                // parsed only to reject malformed payloads before caching
                new JSONObject(payload);
                AppDataStore.getInstance().saveDiscover(payload.getBytes());
                // The flag is set only after the save succeeds. Malformed JSON or a failed save
                // leaves it unchanged.
                AppPreferences.getInstance().setContactsFirst(true);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
