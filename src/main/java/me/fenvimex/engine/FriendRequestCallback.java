/*
 * Handles the reply to a sent friend request. For a successful reply with result OK and status 0,
 * it sets the first stored Friend with the given number to friendship status 1 and broadcasts a
 * sync update. It then records the sent request in a local counter and through FenviMex.mixpanel.
 * The wrapped callback always gets the original success and reply at the end.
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

import me.fenvimex.FenviMex;
import me.fenvimex.friends.db.Friend;
import me.fenvimex.friends.db.FriendsHelper;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.FenviMexUtils;

import org.json.JSONException;
import org.json.JSONObject;

class FriendRequestCallback implements NetworkManager.StringCallback {

    final ServerApi serverApi;
    final NetworkManager.StringCallback callback;
    final String number;

    FriendRequestCallback(ServerApi serverApi, String number, NetworkManager.StringCallback callback) {
        this.serverApi = serverApi;
        this.number = number;
        this.callback = callback;
    }

    @Override
    public void onResult(Boolean success, String result) {
        if (success) {

            try {
                JSONObject jsonObject = new JSONObject(result);
                String resStatus = jsonObject.getString("result");
                int errorStatus = jsonObject.getInt("status");
                // A reply with another result or a non-zero status leaves the database and the
                // counters untouched.
                if (resStatus.equalsIgnoreCase("OK") && errorStatus == 0) {
                    // Response status fine , now update friendship status of our friend
                    Where<Friend, Long> where;
                    FriendsHelper friendsHelper = FriendsHelper.getDbHelper();
                    Dao<Friend, Long> friendDao = friendsHelper.getDao();
                    QueryBuilder<Friend, Long> queryBuilder = friendDao.queryBuilder();
                    where = queryBuilder.where();
                    // the number field must match the friend's number
                    where.eq("number", new SelectArg(number));
                    PreparedQuery<Friend> preparedQuery = queryBuilder.prepare();
                    List<Friend> friends = friendDao.query(preparedQuery);
                    if (!friends.isEmpty()) {
                        Friend item = friends.get(0);
                        item.setFriendship_status(String.valueOf(1));
                        friendDao.update(item);
                        // notify the UI to refresh
                        Intent intent = new Intent("COM.MORVALE.APPS.SYNC.UPDATE.AVAILABLE");
                        LocalBroadcastManager.getInstance(serverApi.context).sendBroadcast(intent);
                    }
                    // The counters and tracking run for every OK reply, even when no stored friend
                    // matched the number.
                    JSONObject props = new JSONObject();
                    props.put("friend", number);
                    // The same counter name is raised locally and on the people profile by 1.0,
                    // and then an FRequestSent event carrying the friend number is tracked.
                    FenviMexUtils.incrementCounter("NumberOfFriendsRequestSent");
                    FenviMex.mixpanel.getPeople().increment("NumberOfFriendsRequestSent", 1.0);
                    FenviMex.mixpanel.track("FRequestSent", props);
                    // flush sends the queued events now instead of waiting for the library's own
                    // schedule.
                    FenviMex.mixpanel.flush();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // This is outside both the success check and the try, so failed requests and parse errors
        // still reach the caller.
        if (callback != null) {
            callback.onResult(success, result);
        }
    }
}
