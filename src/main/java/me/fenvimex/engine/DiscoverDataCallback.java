/*
 * Finishes the contact sync started by ContactSyncStartCallback, reaching the service and its
 * context through that parent. It broadcasts the who-info outcome locally, shows a new-friend
 * notification, and sends the contact-sync-complete broadcast.
 */
package me.fenvimex.engine;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Iterator;

import org.json.JSONObject;

import me.fenvimex.network.NetworkManager.ItemCallback;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.NotificationHelper;

class DiscoverDataCallback implements ItemCallback {
    final ContactSyncStartCallback parent;

    DiscoverDataCallback(ContactSyncStartCallback contactSyncStartCallback) {
        parent = contactSyncStartCallback;
    }

    @Override
    public void onResult(Boolean result, String data) {
        Intent messageIntent = new Intent("discover-data");
        messageIntent.putExtra("success", result);
        LocalBroadcastManager.getInstance(
                parent.service.context).sendBroadcast(
                messageIntent);
        String notification = AppPreferences.getInstance().getNotification();
        try {
            // Only the first key of the stored notification is shown. Any failure while parsing it
            // or showing it is printed, and the final broadcast below is still sent.
            JSONObject jso = new JSONObject(notification);
            Iterator itr = jso.keys();
            String number = (String) itr.next();
            NotificationHelper.showNewFriend(
                    parent.service.context, number, parent.service.friendJoinedPush);
        } catch (Exception e) {
            e.printStackTrace();
        }
        parent.service
                .sendBroadcast(new Intent("me.fenvimex.event.contactsync.complete"));
    }
}
