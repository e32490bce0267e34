/*
 * Handles a tap on a scanned network. It treats the SSID text after the first dash as part of a
 * phone number and asks NetworkUtils to join with the full stored number of the matching friend.
 * The friend search goes through the ORMLite DAO from FriendsHelper. The owning dialog supplies
 * the activity for toasts and is dismissed once a friend row is found.
 */
package me.fenvimex.ui.apps;

import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.AdapterView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.jalletix.network.wifi.NetworkUtils;
import com.jalletix.ui.ToastHelper;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import me.fenvimex.friends.db.Friend;
import me.fenvimex.friends.db.FriendsHelper;
import me.fenvimex.util.Logger;

/***
 * Listener for item click in the list.
 * Looks up the friend whose number follows the dash in the clicked SSID.
 * If found, tries to connect to that network, else tells the user it is not a friend.
 */
class NetworkItemClickListener implements AdapterView.OnItemClickListener {
    final NetworkSelectionDialog owner;

    NetworkItemClickListener(NetworkSelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ScanResult result = (ScanResult) parent.getAdapter().getItem(position);
        Logger.log(NetworkSelectionDialog.TAG, result.SSID);
        FriendsHelper dbHelper = FriendsHelper.getDbHelper();
        try {
            Dao<Friend, Long> friendsDao = dbHelper.getDao();
            // An SSID without a dash is ignored: no query, no toast, and the dialog stays open.
            int index = result.SSID.indexOf("-");
            if (index != -1) {
                String number = result.SSID.substring(index + 1);
                final QueryBuilder<Friend, Long> queryBuilder = friendsDao.queryBuilder();
                // Keeps rows whose isFriend is 1 and whose number contains the suffix. SelectArg
                // binds the pattern as a parameter instead of pasting it into the SQL.
                Where where = queryBuilder.where();
                try {
                    where.eq("isFriend", "1").and().like("number", new SelectArg("%" + number + "%"));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                List<Friend> friends = friendsDao.query(queryBuilder.prepare());
                if (!friends.isEmpty()) {
                    String actualNumber = null;
                    // The LIKE match is loose, so this keeps the first number that ends with the
                    // suffix. Example: suffix 12345 matches a stored +9912345 but not 1234567,
                    // which LIKE also returned.
                    for (Friend friend : friends) {
                        if (friend.getNumber().endsWith(number)) {
                            actualNumber = friend.getNumber();
                            break;
                        }
                    }
                    // If no row ends with the suffix, no toast is shown, but the dialog is still
                    // dismissed below.
                    if (actualNumber != null) {
                        if (NetworkUtils.connectToWifi(owner.getActivity(), result.SSID, actualNumber)) {
                            ToastHelper.show(owner.getActivity(), "Connected to " + result.SSID);
                        } else
                            ToastHelper.show(owner.getActivity(), "Unable to connect to " + result.SSID);
                    }
                    owner.dismiss();
                } else {
                    ToastHelper.show(owner.getActivity(), result.SSID + " is not your friend");
                }
            }
        } catch (SQLException e) {
            // Any failure from the DAO or the query is reported to the user as a failed
            // connection.
            e.printStackTrace();
            ToastHelper.show(owner.getActivity(), "Unable to connect to " + result.SSID);
        }
    }

}
