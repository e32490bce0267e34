/*
 * Handles the reply to a friend reject. For a reply with result OK and status 0, it sets the first
 * stored Friend with the given number to friendship status 7, saves it and broadcasts a sync
 * update. Unlike the accept handler, it always calls the wrapped callback afterwards with the
 * original success and reply, whether the parse, lookup or update worked or not.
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

class FriendRejectCallback implements NetworkManager.StringCallback {

    final ServerApi serverApi;
    final NetworkManager.StringCallback callback;
    final String number;

    FriendRejectCallback(ServerApi serverApi, String number, NetworkManager.StringCallback callback) {
        this.serverApi = serverApi;
        this.number = number;
        this.callback = callback;
    }

    @Override
    public void onResult(Boolean success, String result) {
        try {
            // The body is parsed even when success is false, and a body that is not JSON is caught
            // and only printed.
            JSONObject jsonObject = new JSONObject(result);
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
                // When no stored friend has this number, nothing is written and no broadcast is
                // sent.
                if (!friends.isEmpty()) {
                    Friend item = friends.get(0);
                    item.setFriendship_status(String.valueOf(7));
                    friendDao.update(item);
                    // notify the UI to refresh
                    Intent intent = new Intent("COM.MORVALE.APPS.SYNC.UPDATE.AVAILABLE");
                    LocalBroadcastManager.getInstance(serverApi.context).sendBroadcast(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // This sits outside the try, so parse and database errors still reach the caller.
        if (callback != null) {
            callback.onResult(success, result);
        }
    }
}
