/*
 * Applies the server's friend list to the local friends table in the same way as
 * FriendListSyncCallback, then passes the original result and data to an optional delegate. Each
 * "has" entry is matched by number: a matching row gets the new if_Friend flag and status, and
 * otherwise a new Friend row is inserted. A local update broadcast follows only a list that was
 * processed in full.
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

class FriendListUpdateCallback implements StringCallback {
    final ServerApi service;
    final StringCallback delegate;

    FriendListUpdateCallback(ServerApi owner, StringCallback sc) {
        service = owner;
        delegate = sc;
    }

    @Override
    public void onResult(Boolean result, String data) {
        if (result) {
            try {
                JSONObject response = new JSONObject(data);
                // A missing array or field throws and ends the loop early. Earlier writes are kept
                // and the broadcast is skipped, but the delegate is still called.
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
                    // The integer status is kept as a string, so 2 is saved as "2".
                    contact.setFriendship_status(String.valueOf(st));
                    Dao<Friend, Long> dao = FriendsHelper
                            .getDbHelper().getDao();
                    QueryBuilder<Friend, Long> qb = dao.queryBuilder();
                    qb.where().eq("number", new SelectArg(who));
                    List<Friend> arr = dao.query(qb.prepare());
                    // Only the first row with this number is changed, and only its flag and
                    // status.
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
        // This runs after both the success path and the failure path, so the delegate receives the
        // raw response even when parsing or saving failed.
        if (delegate != null) {
            delegate.onResult(result, data);
        }
    }
}
