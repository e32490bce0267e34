/*
 * Background job that processes a friend sync reply. Each number in the "has" array becomes a
 * Friend row unless one with that number already exists. It then refreshes the friend list,
 * records friend counts for analytics, saves the raw reply, sends friend apps and starts the
 * friends music sync. It runs on its own thread started by ResponseDispatcher, so the database and
 * network calls here stay off the caller's thread.
 */
package me.fenvimex.engine;

import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.util.List;

import me.fenvimex.FenviMex;
import me.fenvimex.friends.db.Friend;
import me.fenvimex.friends.db.FriendsHelper;
import me.fenvimex.music.service.FriendsMusicSyncService;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.FenviMexUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FriendsSyncTask implements Runnable{
	
	final ResponseDispatcher dispatcher;
	final String json;
	
	FriendsSyncTask(ResponseDispatcher owner, String json) {
		this.dispatcher = owner;
		this.json = json;
	}

	@Override
	public void run() {
		try {
			JSONObject friend_sync_json = new JSONObject(json);
			// An empty object "{}" skips every step, including the save; malformed JSON goes to
			// the outer catch.
			if (friend_sync_json != null && friend_sync_json.length() > 0) {
				/*
				 * Add the obtained contacts to db; check for duplicates (the number
				 * is used to check)
				 */
				
				/*
				 * Mixpanel
				 */
				
				try {

					// Any exception in this database and analytics block is swallowed, so saving
					// the friends and the later steps still run.
					JSONArray has_array = null;
					has_array = friend_sync_json.optJSONArray("has");
					int contact_count = 0;

					// A missing "has" array leaves the count at 0, so no rows are created, but the
					// friend list fetch and analytics still run.
					if (has_array != null)
						contact_count += has_array.length();

					if (contact_count > 0) {
						
						Dao<Friend, Long> friends_dao = FriendsHelper
								.getDbHelper().getDao();

						for (int i = 0; i < contact_count; i++) {
							// One query per number: n numbers mean n lookups plus up to n inserts.
							QueryBuilder<Friend, Long> queryBuilder = friends_dao
									.queryBuilder();
							queryBuilder.where().eq("number",
									has_array.getString(i));
							PreparedQuery<Friend> preparedQuery = queryBuilder
									.prepare();
							List<Friend> list_friend_contacts = friends_dao
									.query(preparedQuery);

							// Create a friend only when none with this
							// number is stored yet
							if (list_friend_contacts.isEmpty()) {
								Friend friendobj = new Friend();
								friendobj.setNumber(has_array.getString(i));
								friendobj.setTimestamp(FenviMexUtils
										.getCurrentTimestamp());
								// Looks up a device contact URI for the number; a null result
								// leaves the avatar unset.
								Uri avatar = FenviMexUtils.getContactUri(
										dispatcher.owner.context, has_array.getString(i));
								if (avatar != null) {
									friendobj.setAvatarUrl(avatar.toString());
								}
								friendobj.setFriendship_status("0");
								friends_dao.create(friendobj);
							}
						}
					}

					ServerApi.getInstance().fetchFriendListQuiet();

					// The install-time count is written only while the stored value is 0. A first
					// sync that found 0 friends therefore lets a later sync set it.
					if (AppPreferences.getInstance().getFriendsAtInstall() == 0) {
						AppPreferences.getInstance().setFriendsAtInstall(
								contact_count);

						JSONObject props = new JSONObject();
						props.put("FriendsAtInstall", contact_count);

						FenviMex.mixpanel.getPeople().setOnce(props);
						FenviMex.mixpanel.flush();

					}

					// The total is reset on every run from this reply's count. For example, 5
					// numbers give 5 whether or not any were new.
					JSONObject props_super = new JSONObject();

					props_super.put("TotalNoOfFriends", contact_count);

					FenviMex.mixpanel.registerSuperProperties(props_super);
					FenviMex.mixpanel.getPeople().set(props_super);
					FenviMex.mixpanel.flush();

				} catch (Exception ex) {

				}
				/*
				 * Mixpanel end
				 */

				// Save all the friends
				AppDataStore.getInstance().saveAllFriends(json);

				// A failure sending friend apps is only logged and does not stop the music sync
				// from starting.
				try {
					ServerApi.getInstance().sendFriendAppsIfAny();
				} catch (JSONException | IOException e) {
					e.printStackTrace();
				}
				
				FriendsMusicSyncService.startSync(dispatcher.owner.context);

				
			}
		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}
	}
}
