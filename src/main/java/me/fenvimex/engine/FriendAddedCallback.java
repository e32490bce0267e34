package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.NotificationHelper;

/**
 * Tells the user that a friend accepted their request (push 3002), once the refreshed friend list
 * has been stored.
 */
class FriendAddedCallback implements NetworkManager.StringCallback {
    final PushHandlerService service;
    final String who;

    FriendAddedCallback(PushHandlerService o, String from) {
        service = o;
        who = from;
    }

    @Override
    public void onResult(Boolean result, String data) {
        // This runs whatever the refresh result was. The id is the hash of the sender's number, as
        // in the other friend notifications.
        new NotificationHelper(service.context, who.hashCode())
                .showFriendAdded(who, service.data);
    }
}
