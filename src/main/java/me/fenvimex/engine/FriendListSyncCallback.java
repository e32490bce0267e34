/*
 * Merges the server's friend list into the local friends table. Each entry of the "has" array
 * gives a number, an if_Friend flag and a status. An existing row with that number is updated in
 * place; otherwise a new Friend row is created. After the loop it sends a local update broadcast,
 * and a failed request is only logged.
 */
package me.fenvimex.engine;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import me.fenvimex.friends.db.Friend;
import me.fenvimex.friends.db.FriendsHelper;
import me.fenvimex.network.NetworkManager.StringCallback;
import me.fenvimex.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FriendListSyncCallback implements StringCallback {
    final ServerApi service;

    FriendListSyncCallback(ServerApi owner) {
        service = owner;
    }

    @Override
    public void onResult(Boolean result, String data) {
        if (result) {
            try {
                JSONObject response = new JSONObject(data);
                // getJSONArray and the getters below throw when a field is missing. That stops the
                // remaining entries, keeps the rows already written, and skips the broadcast.
                JSONArray itemhas = response.getJSONArray("has");
                int l = itemhas.length();
                for (int i = 0; i < l; i++) {
                    JSONObject jso = itemhas.getJSONObject(i);
                    String who = jso.getString("friend");
                    int iff = jso.getInt("if_Friend");
                    int st = jso.getInt("status");
                    Friend contact = new Friend();
                    contact.setNumber(who);
                    contact.setIsFriend(iff);
                    // The status is stored as text, so 3 becomes "3".
                    contact.setFriendship_status(String.valueOf(st));
                    Dao<Friend, Long> dao = FriendsHelper
                            .getDbHelper().getDao();
                    QueryBuilder<Friend, Long> qb = dao.queryBuilder();
                    qb.where().eq("number", new SelectArg(who));
                    List<Friend> arr = dao.query(qb.prepare());
                    // Only the first row with this number is updated, and only its flag and status
                    // change. Its other fields keep their stored values.
                    if (arr.size() > 0) {
                        Friend c = arr.get(0);
                        c.setIsFriend(contact.getIsFriend());
                        c.setFriendship_status(contact.getFriendship_status());
                        dao.update(c);
                    } else {
                        dao.create(contact);
                    }
                }
                LocalBroadcastManager.getInstance(service.context).sendBroadcast(
                        new Intent("COM.ACMEDEV.APPS.SYNC.UPDATE.AVAILABLE"));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }

        } else {
            Logger.log(ServerApi.TAG, "Friendship error");
        }
    }
}
