package me.fenvimex.init;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.util.List;

import me.fenvimex.FenviMex;
import me.fenvimex.engine.AppsSyncManager;
import me.fenvimex.engine.ServerApi;
import me.fenvimex.friends.db.Friend;
import me.fenvimex.friends.db.FriendsHelper;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.Logger;
import me.fenvimex.util.FenviMexUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs after the contact upload finishes and turns the server's "has" list into local friend rows,
 * analytics properties and follow-up server calls.
 */
class ContactUploadListener implements NetworkManager.UploadCallback {

    final ContactSyncManager.ContactSyncTask owner;

    ContactUploadListener(ContactSyncManager.ContactSyncTask ownerTask) {
        owner = ownerTask;
    }


    /**
     * @param isSuccessful for upload
     * @param jsonResponse has contacts on fenviMex
     * {
     "has": [
     "string"
     ]
     }
     */
    @Override
    public void onResult(Boolean isSuccessful, String jsonResponse) {
        // On failure nothing is stored and the contacts-first preference is not touched, so the
        // first-sync state stays unset.
        if (isSuccessful) {
            // The broadcast goes out before the response is parsed, so listeners are told even
            // when the body is null or not valid JSON.
            android.support.v4.content.LocalBroadcastManager.getInstance(owner.manager.context)
                    .sendBroadcast(new Intent(AppsSyncManager.DATA_AVAILABLE_ACTION));

            if (jsonResponse != null)
                try {
                    JSONObject allFriends = new JSONObject(jsonResponse);
                    // An empty object such as "{}" skips every step below, including the friend
                    // count and the friend apps call.
                    if (allFriends != null && allFriends.length() > 0 ) {
                        Logger.log(ContactSyncManager.LOG_TAG,"Got THE Friends");
                        // The raw response is stored as is, before any entry is checked.
                        AppDataStore.getInstance().saveAllFriends(jsonResponse);
                        try {
                            JSONObject friendsMixpanel = new JSONObject();
                            JSONArray allFriendsArray = allFriends.optJSONArray("has");
                            // Stays 0 when "has" is missing or not an array, and that 0 is then
                            // reported as the friend count.
                            int noOfTotalFriends = 0;
                            if (allFriendsArray != null) {
                                noOfTotalFriends = allFriendsArray.length();
                            }
                            /** saving new friends in local db */
                            if (noOfTotalFriends > 0) {
                                Dao<Friend, Long> friendsDao = FriendsHelper.getDbHelper()
                                        .getDao();
                                for (int i = 0; i < noOfTotalFriends; i++) {
                                    // One query per number; a number already stored is never
                                    // inserted again or updated.
                                    QueryBuilder<Friend, Long>  qb = friendsDao.queryBuilder();
                                    qb.where()
                                            .eq("number", allFriendsArray.getString(i));
                                    PreparedQuery<Friend> pq = qb.prepare();
                                    List<Friend> list = friendsDao.query(pq);
                                    if (list.isEmpty()) {
                                        Friend aFriend = new Friend();
                                        String fNumber = allFriendsArray.getString(i);
                                        aFriend.setNumber(fNumber);
                                        aFriend.setTimestamp(FenviMexUtils.getCurrentTimestamp());
                                        Uri friendAvatar = FenviMexUtils.getContactUri(FenviMex.getInstance(),fNumber);
                                        if (friendAvatar != null) {
                                            aFriend.setAvatarUrl(friendAvatar.toString());
                                        }
                                        // New rows always start with friendship status "0".
                                        aFriend.setFriendship_status("0");
                                        friendsDao.create(aFriend);
                                    }
                                }
                            }
                            // The join calls are only made while the joined push flag is unset;
                            // this callback never sets it.
                            if (!AppPreferences.getInstance().getJoinedPushSent()) {
                                ServerApi.getInstance().sendWho();
                                if (AppPreferences.getInstance().isFreshRegistration()){
                                    try {
                                        ServerApi.getInstance().sendUtmReferral();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            /**Saving Friends at install*/
                            if ( AppPreferences.getInstance().getFriendsAtInstall() == 0 ) {
                                AppPreferences.getInstance().setFriendsAtInstall(noOfTotalFriends);
                                JSONObject installProps = new JSONObject();
                                installProps.put("FriendsAtInstall",noOfTotalFriends);
                                FenviMex.mixpanel.getPeople().
                                        setOnce(installProps);
                                FenviMex.mixpanel.flush();
                            }

                            /**Sending no of friends*/
                            friendsMixpanel.put("TotalNoOfFriends", noOfTotalFriends);
                            FenviMex.mixpanel.registerSuperProperties(friendsMixpanel);
                            FenviMex.mixpanel.getPeople().
                                    set(friendsMixpanel);
                            FenviMex.mixpanel.flush();
                            // Music sync starts only when the friend list callback runs, and that
                            // is only reached if nothing above throws.
                            ServerApi.getInstance()
                                    .fetchFriendList(new MusicSyncListener(this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs even when the friend block above failed, because that block
                        // catches every exception.
                        try {
                            ServerApi.getInstance().sendFriendAppsIfAny();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            // Set even when the response was null or could not be parsed, so only the upload
            // result decides it.
            AppPreferences.getInstance().setContactsFirst(isSuccessful);
        } else {
            Log.e(ContactSyncManager.LOG_TAG, "upload contacts failed, not calling getfriends");
        }
    }
}
