/*
 * Handles the reply to a friend accept. When the reply says result OK and status 0, it finds the
 * first stored Friend with the given number, sets its friendship status to 6, saves it and
 * broadcasts a sync update. The success flag is not checked, and the body is parsed whatever it
 * is. The wrapped callback is reached only for OK replies: with the passed success when a friend
 * matched, and with false when none did.
 */
package me.fenvimex.engine;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import me.fenvimex.friends.db.Friend;
import me.fenvimex.friends.db.FriendsHelper;
import me.fenvimex.network.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

class FriendAcceptCallback implements NetworkManager.StringCallback {

    final ServerApi serverApi;
    final NetworkManager.StringCallback callback;
    final String number;

    FriendAcceptCallback(ServerApi serverApi, String number, NetworkManager.StringCallback callback) {
        this.serverApi = serverApi;
        this.number = number;
        this.callback = callback;
    }

    @Override
    public void onResult(Boolean success, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString and getInt throw JSONException when result or status is missing, which
            // ends the method before any callback.
            String resStatus = jsonObject.getString("result");
            int errorStatus = jsonObject.getInt("status");
            if (resStatus.equalsIgnoreCase("OK") && errorStatus == 0) {
                // Response status fine , now update friendship status of our friend
                FriendsHelper friendsHelper = FriendsHelper.getDbHelper();
                Dao<Friend, Long> friendDao = friendsHelper.getDao();
                QueryBuilder<Friend, Long> queryBuilder = friendDao.queryBuilder();
                Where<Friend, Long> where = queryBuilder.where();
                // the number field must match the friend's number
                where.eq("number", new SelectArg(number));
                PreparedQuery<Friend> preparedQuery = queryBuilder.prepare();
                List<Friend> friends = friendDao.query(preparedQuery);
                // Only the first of possibly several matching rows is changed.
                if (!friends.isEmpty()) {
                    Friend item = friends.get(0);
                    item.setFriendship_status(String.valueOf(6));
                    friendDao.update(item);
                    // notify the UI to refresh
                    Intent intent = new Intent("COM.MORVALE.APPS.SYNC.UPDATE.AVAILABLE");
                    LocalBroadcastManager.getInstance(serverApi.context).sendBroadcast(intent);
                    if (callback != null) {
                        callback.onResult(success, result);
                    }

                } else {
                    if (callback != null) {
                        callback.onResult(false, result);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
