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
 * Upload callback for ContactSyncTask; it does the same work as ContactUploadListener but reaches
 * the context through the manager.
 */
class ContactUploadCallback implements NetworkManager.UploadCallback {

    final ContactSyncManager.ContactSyncTask owner;

    ContactUploadCallback(ContactSyncManager.ContactSyncTask ownerTask) {
        owner = ownerTask;
    }

    @Override
    public void onResult(Boolean isSuccessful, String jsonResponse) {
        // The sync ends with the upload, whatever its outcome.
        ContactSyncManager.syncInProgress = false;
        // On failure the contacts-first preference is left as it was.
        if (isSuccessful) {
            // Broadcast before parsing, so listeners are told even when the body cannot be used.
            android.support.v4.content.LocalBroadcastManager.getInstance(owner.manager.context)
                    .sendBroadcast(new Intent(AppsSyncManager.DATA_AVAILABLE_ACTION));

            if (jsonResponse != null)
                try {
                    JSONObject allFriends = new JSONObject(jsonResponse);
                    // An empty JSON object skips the database, analytics and friend apps steps.
                    if (allFriends != null && allFriends.length() > 0 ) {
                        Logger.log(ContactSyncManager.LOG_TAG,"Got THE Friends");
                        /**
                         * "has": [
                         "string"
                         ]
                         }
                         */
                        AppDataStore.getInstance().saveAllFriends(jsonResponse);
                        try {
                            JSONObject friendsMixpanel = new JSONObject();
                            JSONArray allFriendsArray = allFriends.optJSONArray("has");
                            int noOfTotalFriends = 0;
                            if (allFriendsArray != null) {
                                // A missing "has" array is counted as 0 friends.
                                noOfTotalFriends = allFriendsArray.length();
                            }
                            /** saving new friends in local db */
                            if (noOfTotalFriends > 0) {
                                Dao<Friend, Long> friendsDao = FriendsHelper.getDbHelper()
                                        .getDao();
                                for (int i = 0; i < noOfTotalFriends; i++) {
                                    // Existing numbers are skipped, so repeated syncs only add new
                                    // friends.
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
                                        Uri friendAvatar = FenviMexUtils.getContactUri(owner.manager.context,fNumber);
                                        if (friendAvatar != null) {
                                            aFriend.setAvatarUrl(friendAvatar.toString());
                                        }
                                        aFriend.setFriendship_status("0");
                                        friendsDao.create(aFriend);
                                    }
                                }
                            }
                            // The flag is only read here; if it stays false, sendWho runs on every
                            // successful upload.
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
                            // Reached only if every earlier step succeeded; any exception skips
                            // the music sync.
                            ServerApi.getInstance()
                                    .fetchFriendList(new MusicSyncCallback(this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Independent of the block above, whose exceptions are caught.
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
            // Set after any successful upload, even when parsing failed.
            AppPreferences.getInstance().setContactsFirst(isSuccessful);
            // the friends may have changed, and with them the apps they share
            AppsSyncManager.getInstance().sync();
        } else {
            Log.e(ContactSyncManager.LOG_TAG, "upload contacts failed, not calling getfriends");
        }
        // the contacts have been matched against the users, or that failed
        owner.manager.notifyDiscoverResult(isSuccessful);
    }
}
