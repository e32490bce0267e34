/*
 * When the request completes, logs the sender and file name and shows a music-request notification
 * built from the payload held at construction. The callback's own result and data are not
 * examined.
 */
package me.fenvimex.engine;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import me.fenvimex.network.NetworkManager.StringCallback;
import me.fenvimex.util.Logger;
import me.fenvimex.util.NotificationHelper;

class FileRequestCallback implements StringCallback {
    final PushHandlerService service;
    final String sender;
    final String fileName;
    final JSONObject payload;

    FileRequestCallback(PushHandlerService o, String from,
            String fn, JSONObject data) {
        service = o;
        sender = from;
        fileName = fn;
        payload = data;
    }

    @Override
    public void onResult(Boolean result, String data) {
        Logger.log(PushHandlerService.TAG, "File request from " + sender + " "
                + fileName);
        // The notification id is the uptime in milliseconds cast to int, so requests handled at
        // different moments get different ids.
        NotificationHelper helper = new NotificationHelper(service.context,
                (int) SystemClock.uptimeMillis());
        try {
            helper.showMusicRequest(sender, payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
