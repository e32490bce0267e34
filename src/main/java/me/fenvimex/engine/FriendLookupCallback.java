package me.fenvimex.engine;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import me.fenvimex.friends.db.Friend;
import me.fenvimex.friends.db.FriendsHelper;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.Logger;
import me.fenvimex.util.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a friend push from a sender who was not in the friends table: once the server's friend
 * list has been stored, a sender found there gets the friend request (3005) or "now a friend"
 * (3002) notification.
 */
class FriendLookupCallback implements NetworkManager.StringCallback {
    final PushHandlerService service;
    final String who;
    final JSONObject message;

    FriendLookupCallback(PushHandlerService o, String from, JSONObject json) {
        service = o;
        who = from;
        message = json;
    }

    @Override
    public void onResult(Boolean result, String data) {
        try {
            Dao<Friend, Long> friendsDao = FriendsHelper.getDbHelper().getDao();
            QueryBuilder<Friend, Long> qb = friendsDao.queryBuilder();
            // SelectArg binds the number as a query parameter instead of pasting it into the SQL
            // text.
            qb.where().eq("number", new SelectArg(who));
            // Only a sender that the refreshed list stored gets a notification; any other sender
            // is logged and the push is dropped.
            if (friendsDao.query(qb.prepare()).isEmpty()) {
                Logger.log(PushHandlerService.TAG, "Friend push from unknown " + who);
                return;
            }
            NotificationHelper helper = new NotificationHelper(service.context, who.hashCode());
            String type = message.optString("type");
            // Type codes match ignoring case. A type other than 3005 or 3002 shows nothing, and no
            // error is logged.
            if ("3005".equalsIgnoreCase(type)) {
                helper.showFriendRequest(who, message);
            } else if ("3002".equalsIgnoreCase(type)) {
                // The added notice receives the whole push as text, not just its data.
                helper.showFriendAdded(who, message.toString());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
