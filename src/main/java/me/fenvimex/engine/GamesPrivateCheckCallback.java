/*
 * Parses a successful, non-null response and checks that it contains both a "games" array and a
 * "private" array. Nothing is stored, and a missing array only prints a stack trace.
 */
package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

class GamesPrivateCheckCallback implements StringCallback {
    final ServerApi service;

    GamesPrivateCheckCallback(ServerApi owner) {
        service = owner;
    }

    @Override
    public void onResult(Boolean result, String data) {
        if (result) {
            if (data != null) {
                try {
                    JSONObject jso = new JSONObject(data);
                    // only checks that both arrays are present
                    jso.getJSONArray("games");
                    jso.getJSONArray("private");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
