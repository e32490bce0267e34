/*
 * Runs when the who-info request that follows a discover refresh finishes. It broadcasts the
 * outcome locally, shows a new-friend notification taken from the stored notification JSON, and
 * then sends a global contact-sync-complete broadcast.
 */
package me.fenvimex.engine;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Iterator;

import org.json.JSONObject;

import me.fenvimex.network.NetworkManager.ItemCallback;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.NotificationHelper;

class ContactSyncCompleteCallback implements ItemCallback {
    final PushHandlerService service;

    ContactSyncCompleteCallback(PushHandlerService owner) {
        service = owner;
    }

    @Override
    public void onResult(Boolean result, String data) {
        // Local listeners receive the success flag under the "success" extra, whether the request
        // succeeded or failed.
        Intent messageIntent = new Intent("discover-data");
        messageIntent.putExtra("success", result);
        LocalBroadcastManager.getInstance(
                service.context)
                .sendBroadcast(messageIntent); 
        String notification = AppPreferences.getInstance().getNotification();
        try {
            if (notification != null) {
                JSONObject jso = new JSONObject(notification);
                // Only the first key of the stored notification object is used as the number. For
                // an empty object, next() throws, the catch prints the error, and the final
                // broadcast still goes out.
                Iterator itr = jso.keys();
                String number = (String) itr.next();
                NotificationHelper.showNewFriend(
                        service.context, number,
                        service.friendJoinedPush);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        service.sendBroadcast(new Intent(
                "me.fenvimex.event.contactsync.complete"));
    }
}
