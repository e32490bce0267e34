/*
 * Stores a successful network reply as the discover cache, but only after it parses as a JSON
 * object; failed requests, non-JSON replies and write errors leave the stored copy untouched.
 */
package me.fenvimex.engine;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppDataStore;

class CacheWriteCallback implements NetworkManager.StringCallback {
    final ServerApi owner;

    CacheWriteCallback(ServerApi owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Boolean result, String json) {
        if (result) {
            try {
                // Parsed only to validate; the object itself is discarded.
                new JSONObject(json);
                AppDataStore.getInstance().saveDiscover(json.getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
