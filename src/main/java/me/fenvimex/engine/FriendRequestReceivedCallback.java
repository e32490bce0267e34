package me.fenvimex.engine;

import java.sql.SQLException;

import me.fenvimex.friends.db.Friend;
import me.fenvimex.friends.db.FriendsHelper;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a received friend request (push 3005) once the friend list has been refreshed, unless the
 * refreshed row already makes the sender a friend.
 */
class FriendRequestReceivedCallback implements NetworkManager.StringCallback {
    final PushHandlerService service;
    final String who;
    final JSONObject message;
    final Friend friend;

    FriendRequestReceivedCallback(PushHandlerService o, String from, JSONObject json, Friend f) {
        service = o;
        who = from;
        message = json;
        friend = f;
    }

    @Override
    public void onResult(Boolean result, String data) {
        try {
            // Reloads the passed-in row from the table, so the flag reflects the friend list that
            // was just stored.
            FriendsHelper.getDbHelper().getDao().refresh(friend);
            // An isFriend of 1 means the sender is already a friend. Any other value, 0 included,
            // shows the request.
            if (friend.getIsFriend() != 1) {
                new NotificationHelper(service.context, who.hashCode())
                        .showFriendRequest(who, message);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
