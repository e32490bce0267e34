/*
 * Runs on the thread started by DataReceivedCallback. It stores the pushed payload as discover
 * data, refreshes the discover data, and then sends who-info with ContactSyncCompleteCallback to
 * finish the contact sync.
 */
package me.fenvimex.engine;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.util.FenviMexUtils;

class PayloadProcessRunnable implements Runnable {
    final DataReceivedCallback parent;
    final String payload;
    
    PayloadProcessRunnable(DataReceivedCallback o, String pl) {
        parent = o;
        payload = pl;
    }

    @Override
    public void run() {
        try {
            // parsed only to reject malformed payloads before caching
            new JSONObject(payload);
            // If the JSON check or the save fails, the refresh and the request are both skipped
            // and the error is only printed.
            AppDataStore.getInstance().saveDiscover(payload.getBytes());
            FenviMexUtils.refreshDiscoverData(parent.service.context);
            ServerApi.getInstance().sendWhoInfo(
                    new ContactSyncCompleteCallback(parent.service));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }    
}
