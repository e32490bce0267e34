/*
 * Finishes a pending sync by delivering one parsed result to every JsonCallback waiting in
 * ServerApi's listener list, then emptying that list. It clears ServerApi.enabled first and holds
 * the list's lock throughout, so other code that synchronizes on the same list waits until
 * delivery is done. A non-empty JSON object is also saved as the apps of the day, with the current
 * time stored as its update stamp.
 */
package me.fenvimex.engine;

import java.io.IOException;
import java.util.Calendar;

import me.fenvimex.network.NetworkManager.JsonCallback;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.network.NetworkManager.StringCallback;

import org.json.JSONObject;

class SyncResultCallback implements StringCallback {
    final ServerApi service;

    SyncResultCallback(ServerApi owner) {
        service = owner;
    }

    @Override
    public void onResult(Boolean success, String data) {
        ServerApi.enabled = false;
        synchronized (service.listeners) {
            // Every outcome clears the list exactly once. A non-empty object and an empty object
            // both reach listeners as the parsed object, while a failed request or a parse error
            // gives them null.
            if (success) {
                try {
                    JSONObject jso = new JSONObject(data);
                    if (jso != null && jso.length() > 0) {
                        try {
                            // A save failure is swallowed, so listeners still receive the data
                            // even when it was not cached.
                            AppDataStore.getInstance().saveAppsOfTheDay(
                                    data.getBytes());
                            AppPreferences.getInstance()
                                    .setAppDailiesLastUpdated(
                                            Calendar.getInstance()
                                                    .getTimeInMillis());
                        } catch (IOException e) {
                        }
                        for (JsonCallback jcb : service.listeners) {
                            jcb.onResult(success, jso);
                        }
                        service.listeners.clear();
                    }
                    // For {}, the branch above is skipped and this one delivers the empty object.
                    // For a non-empty object the list is already empty here, so this does nothing.
                    if (jso.length() == 0) {
                        for (JsonCallback jcb : service.listeners) {
                            jcb.onResult(success, jso);
                        }
                        service.listeners.clear();
                    }
                } catch (Exception e) {
                    for (JsonCallback jcb : service.listeners) {
                        jcb.onResult(success, null);
                    }
                    service.listeners.clear();
                }

            } else {
                for (JsonCallback jcb : service.listeners) {
                    jcb.onResult(success, null);
                }
                service.listeners.clear();
            }
        }
    }
}
