package me.fenvimex.engine;

import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.Logger;

/**
 * Follows a friend's rejection (push 3003): the refreshed friend list is stored and the user is not
 * notified, so only the outcome is logged.
 */
class FriendRemovedCallback implements NetworkManager.StringCallback {
    final PushHandlerService service;

    FriendRemovedCallback(PushHandlerService o) {
        service = o;
    }

    @Override
    public void onResult(Boolean result, String data) {
        // Unboxing the Boolean throws on a null result. The reply data is never read.
        if (result) {
            Logger.log(PushHandlerService.TAG, "Friend list refreshed after a rejection");
        } else {
            Logger.log(PushHandlerService.TAG, "Friend list refresh failed");
        }
    }
}
