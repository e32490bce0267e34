/*
 * On a successful response, caches the payload as discover data, refreshes the discover data, and
 * then requests who-info, with DiscoverDataCallback handling the reply. A failed response is
 * ignored.
 */
package me.fenvimex.engine;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import me.fenvimex.network.InflatedStringRequest.ResultCallback;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.util.FenviMexUtils;

class ContactSyncStartCallback implements ResultCallback {
    final PushHandlerService service;

    ContactSyncStartCallback(PushHandlerService o) {
        service = o;
    }

    @Override
    public void onResult(Boolean result, String payload) {
        if (result) {
            try {
                // parsed only to reject malformed payloads before caching
                new JSONObject(payload);
                // A malformed payload throws before this line, so nothing is saved, refreshed or
                // sent. A failed save likewise skips the refresh and the request.
                AppDataStore.getInstance().saveDiscover(payload.getBytes());
                FenviMexUtils.refreshDiscoverData(service.context);
                ServerApi.getInstance().sendWhoInfo(
                        new DiscoverDataCallback(this));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
