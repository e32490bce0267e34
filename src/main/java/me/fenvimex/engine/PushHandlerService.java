/*
 * Processes each push message that arrives as an Intent. It parses the JSON in the "data" extra,
 * acknowledges the message id with the server, ignores pushes sent from the user's own number, and
 * dispatches on the "type" field. The handlers update the local friend, music and app tables, the
 * discover cache and preferences, or show notifications and toasts. Type "0099" carries a second
 * command code in data.c, which is dispatched again to music request, response, download and
 * song-state handlers. handlePush must set the shared fields context and data first. Much of the
 * work goes to server, network and image-loader callbacks or to new threads, each of which gets
 * this service as a reference.
 */
package me.fenvimex.engine;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import me.fenvimex.AppConstants;
import me.fenvimex.FenviMex;
import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.friends.db.Friend;
import me.fenvimex.friends.db.FriendsHelper;
import me.fenvimex.model.DiscoverItem;
import me.fenvimex.music.MusicCmdConstants;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.music.service.UpDownManager;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.prefs.ContactedDb;
import me.fenvimex.prefs.DiscoverCache;
import me.fenvimex.ui.activity.DialogActivity;
import me.fenvimex.ui.activity.Splash;
import me.fenvimex.util.Logger;
import me.fenvimex.util.NotificationHelper;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.BuildFlags;
import me.fenvimex2.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, so the per-push
 * fields below are overwritten by each new push.
 */
public class PushHandlerService extends IntentService {

	static final String TAG = PushHandlerService.class.getCanonicalName();

	/**
	 * Set to the application context, not the service, at the start of every push; every helper,
	 * notification and callback created here receives it.
	 */
	Context context;
	/**
	 * Raw JSON text of the push being handled. handleFriendJoined stores it in preferences, and
	 * the notification helpers receive it as their payload.
	 */
	String data;
	// the push of the last friend who joined, handed to the friend-joined notification as its data
	String friendJoinedPush;
	private Intent intent;
	/**
	 * Recreated for each push in handlePush and bound to the worker thread's looper.
	 */
	Handler handler;
	/**
	 * Replaced by every startFileDownload, so it refers only to the most recent download's
	 * listener.
	 */
	TransferListener transferListener = null;
	/**
	 * Static, so it is shared by every instance of the service. startFileDownload puts the value 1
	 * under the hashCode of each downloaded file name.
	 */
	static android.util.SparseArray<Integer> notificationIds = new android.util.SparseArray<Integer>();

	/**
	 * The name given to the superclass becomes the name of the IntentService worker thread.
	 */
	public PushHandlerService() {
		super("FenviMexPushHandlerService");
	}


	/**
	 * Maps a push type code to a readable event name by case-insensitive comparison. Codes not
	 * listed are returned unchanged: "9777" returns "9777" and "0002" returns
	 * "FriendAppInstalled". A null code throws NullPointerException at the first comparison.
	 */
	public static String toEventName(String notificationType) {
		String eventName = notificationType;

		if (notificationType.equalsIgnoreCase("0101")) {
			eventName = "Upgrade";
		} else if (notificationType.equalsIgnoreCase("0002")) {
			eventName = "FriendAppInstalled";
		} else if (notificationType.equalsIgnoreCase("0003")) {
			eventName = "FriendsAppsAvailable";
		} else if (notificationType.equalsIgnoreCase("0001")) {
			eventName = "FriendJoined";
		} else if (notificationType.equalsIgnoreCase("0004")) {
			eventName = "FriendAppPrivacyChanged";
		} else if (notificationType.equalsIgnoreCase("0005")) {
			eventName = "FriendAppUninstalled";
		} else if (notificationType.equalsIgnoreCase("9990")) {
			eventName = "ConfigChanged";
		} else if (notificationType.equalsIgnoreCase("9995")) {
			eventName = "DataClear";
		} else if (notificationType.equalsIgnoreCase("0010")) {
			eventName = "GetApps";
		} else if (notificationType.equalsIgnoreCase("0006")) {
			eventName = "GetAppDailies";
		}

		return eventName;
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		// Handling runs before the wake lock is released, so the device stays awake only for the
		// synchronous part. Threads and callbacks started by handlers can keep running after the
		// release.
		handlePush(intent);
		// releases the wake lock GcmPushReceiver took for this push
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void handlePush(Intent intent) {
		// new Handler() binds to the current thread's looper, which is the IntentService worker
		// thread here.
		handler = new Handler();
		this.intent = intent;

		context = getApplicationContext();
		Bundle extras = intent.getExtras();

		// A push with no extras is dropped without an acknowledgement.
		if (extras == null) {
			return;
		}

		data = extras.getString("data");
		// Whitespace-only payloads count as empty: "   " trims to length 0 and is ignored.
		if (data == null || data.trim().length() == 0) {
			return;
		}

		try {
			// Malformed JSON throws a JSONException, which the catch at the end of this method
			// swallows, so the push is dropped silently.
			JSONObject message = new JSONObject(data);

			String from = message.optString("from");
			String notificationType = message.optString("type");
			String identity = message.optString("id");
			// The acknowledgement is sent before the sender check, so pushes from the user's own
			// number and pushes of unknown types are still acknowledged. A missing id reads as an
			// empty string and skips the call.
			if (identity != null && identity.trim().length() > 0) {
				ServerApi.getInstance().acknowledge(identity);
			}
			toEventName(notificationType);

			// Pushes whose "from" equals the stored own number stop here, after the
			// acknowledgement but before any handling.
			if (from.equalsIgnoreCase(AppPreferences.getInstance().getNumber()) || notificationType == null) {
				return;
			}


			// The first matching branch wins. Types with no branch reach the final else and are
			// only logged.
			if (notificationType.equalsIgnoreCase("0101")) {

				NotificationHelper.showUpdateAvailable(context, message);

			} else if (notificationType.equalsIgnoreCase("0002")) {
				Log.e(TAG, "Installed " + data);
				// Analytics are recorded and flushed before the install is handled.
				FenviMex.mixpanel.track("FriendAppInstalled");
				FenviMex.mixpanel.getPeople().increment("FriendInstalledApp", 1);
				FenviMex.mixpanel.flush();
				// optJSONObject yields null when "data" is missing or not an object;
				// handleAppInstalled checks for that.
				handleAppInstalled(from, message.optJSONObject("data"));
			} else if (notificationType.equalsIgnoreCase("0003")) {
				Log.e(TAG, "Available " + data);
			} else if (notificationType.equalsIgnoreCase("0001")) {
				Log.e(TAG, "Joined " + data);
				handleFriendJoined(from);
			} else if (notificationType.equalsIgnoreCase("0004")) {
				Log.e(TAG, "Privacy changed " + data);
				handlePrivacyChange(from, message.optJSONObject("data"));
			} else if (notificationType.equalsIgnoreCase("0005")) {
				Log.e(TAG, "Deleted " + data);
				removeFriendApps(from, message.optJSONObject("data"));
			} else if (notificationType.equalsIgnoreCase("9990")) {
				handleConfigChanged();
			} else if (notificationType.equalsIgnoreCase("9995")) {
				// The data store is cleared first and the preferences are wiped after it.
				AppDataStore.getInstance().clearAll();
				AppPreferences.getInstance().wipe();
				AppPreferences.getInstance();
			} else if (notificationType.equalsIgnoreCase("0010")) {
				// nothing to do for this type
			} else if (notificationType.equalsIgnoreCase("0006")) {
				// nothing to do for this type
			} else if (notificationType.equalsIgnoreCase("0100")) {
				// nothing to do for this type
			} else if (notificationType.equalsIgnoreCase("9991")) {
				handleFileDownload(message);
			} else if (notificationType
					.equalsIgnoreCase("9992")) {
				handleUrlDownload(message);
			} else if (notificationType.equalsIgnoreCase("9777")) {
				// The whole message, not just its data object, goes to NotificationIntentService.
				NotificationIntentService.start(context, message);
			} else if ("9778".equalsIgnoreCase(notificationType)) {
				// line1, line2 and subtype are required. getString throws JSONException if any is
				// missing, and the push is then abandoned by the outer catch. Only subtype "1"
				// acts, and only when ContactedDb counts zero contacted entries.
				JSONObject jsonData = message.optJSONObject("data");
				String line1 = jsonData.getString("line1");
				String line2 = jsonData.getString("line2");
				String icon = jsonData.optString("icon");
				String subType = jsonData.getString("subtype");
				if (subType.equalsIgnoreCase("1")) {
					if (ContactedDb.getInstance().countContacted() == 0) {
						// A blank icon is passed on as null rather than as an empty string.
						if (icon == null || icon.trim().length() == 0) {
							icon = null;
						}
						NotificationHelper.runAsync(context, line1, line2, icon);
					}
				}
			} else if (notificationType.equalsIgnoreCase("0099")) {
				Log.e(TAG, "P2P " + data);
				// getJSONObject throws when "data" is missing, so the null check below never sees
				// null from a missing key.
				JSONObject jsonData = message.getJSONObject("data");
				if (jsonData != null) {
					String content = jsonData.optString("c");
					if (content != null) {
						// Commands are handled only when the contact lookup gives a non-null name
						// that differs from the sender's number. A sender whose lookup returns the
						// number itself is ignored for every command code.
						String peerName = FenviMexUtils.getContactName(context, from);
						if (peerName != null && !peerName.equalsIgnoreCase(from)) {
							// For an incoming file request, builds a "music" feed entry with event
							// code "6201" that holds the peer, title, duration and the whole
							// command payload, and tags it with the own number as "who".
							if (MusicCmdConstants.FILE_REQUEST_CODE.equalsIgnoreCase(content)) {

								JSONObject jsonObj = new JSONObject();
								JSONObject event = new JSONObject();
								event.put("peer", from);
								event.put("code", "6201");
								event.put("title", jsonData.optString("title"));
								event.put("duration", jsonData.optString("duration"));
								event.put("jsonString", jsonData);
								jsonObj.put("event", event);
								jsonObj.put("who", AppPreferences.getInstance().getNumber());
								jsonObj.put("type", "music");
								// The formatter is set to UTC, so the literal 'Z' suffix in the
								// pattern matches the time zone of the formatted time.
								SimpleDateFormat isoFormat = new SimpleDateFormat(
										"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
								isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
								String nowAsISO = isoFormat.format(Calendar.getInstance().getTime());
								jsonObj.put("timestamp", nowAsISO);
								// getString throws when "uri" is missing, so the null check below
								// does not stop that case; the exception ends the push.
								String uri = jsonData.getString("uri");
								FenviMex.mixpanel.track("RequestReceived");
								FenviMexUtils.incrementCounter("Number of requests received");
								FenviMex.mixpanel.flush();
								if (uri != null) {
									// FileRequestCallback receives the sender, the uri and the
									// payload so it can act once the feed call completes.
									ServerApi.getInstance().sendFeed(jsonObj,
											new FileRequestCallback(this, from, uri, jsonData));
									// When this build flag is set, the accept dialog is opened
									// directly and a NotificationClicked event is tracked.
									// Analytics failures are ignored so they cannot affect the
									// dialog.
									if (BuildFlags.showRequestDialog) {
										try {
											DialogActivity.acceptRequest(context, from, uri);
										} catch (SQLException e) {
											e.printStackTrace();
										}
										try {
											JSONObject notification = new JSONObject();
											notification.put("NotificationType", "SongRequest");
											FenviMex.mixpanel.track("NotificationClicked",
													notification);
										} catch (Exception e) {
										}
									}
								}
							} else if (MusicCmdConstants.FILE_REQUEST_ACCEPTED_CODE.equalsIgnoreCase(content)) {

								// An accepted request is posted as a feed event with code "6204"
								// and the same shape as a request. It is sent with sendFeedQuiet,
								// which takes no callback.
								JSONObject jsonObj = new JSONObject();
								JSONObject event = new JSONObject();
								event.put("peer", from);
								event.put("code", "6204");
								event.put("title", jsonData.optString("title"));
								event.put("duration", jsonData.optString("duration"));
								event.put("jsonString", jsonData);
								jsonObj.put("event", event);
								jsonObj.put("who", AppPreferences.getInstance().getNumber());
								jsonObj.put("type", "music");
								SimpleDateFormat isoFormat = new SimpleDateFormat(
										"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
								isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
								String nowAsISO = isoFormat.format(Calendar.getInstance().getTime());
								jsonObj.put("timestamp", nowAsISO);
								ServerApi.getInstance().sendFeedQuiet(jsonObj);

								// Both lines come from string resources: the first is filled with
								// the peer's contact name, the second with the song title.
								String title1 = String.format(getResources().getString(R.string.str_music_response_yes_line1), peerName);
								String title2 = String.format(getResources().getString(R.string.str_music_response_yes_line2), jsonData.optString("title"));

								// The raw push text goes with the notification, not just the
								// command payload.
								NotificationHelper.showNotificationWithArt(context, from, title1, title2, data);

								JSONObject notifyUser = new JSONObject();
								try {
									notifyUser.put("Response", "Accepted");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								FenviMex.mixpanel.track("RequestResponseAcknowledgement", notifyUser);
								FenviMex.mixpanel.flush();
							} else if (MusicCmdConstants.FILE_REQUEST_DENIED_CODE.equalsIgnoreCase(content)) {
								// For a denied request, the analytics event is recorded before the
								// "6211" feed event is sent. A toast and a notification then show
								// the same two lines.
								String title1 = String.format(getResources().getString(R.string.str_music_response_no_line1), peerName);
								JSONObject notifyUser = new JSONObject();
								try {
									notifyUser.put("Response", "Rejected");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								FenviMex.mixpanel.track("RequestResponseAcknowledgement", notifyUser);
								FenviMex.mixpanel.flush();

								JSONObject jsonObj = new JSONObject();
								JSONObject event = new JSONObject();
								event.put("peer", from);
								event.put("code", "6211");
								event.put("title", jsonData.optString("title"));
								event.put("duration", jsonData.optString("duration"));
								event.put("jsonString", jsonData);
								jsonObj.put("event", event);
								jsonObj.put("who", AppPreferences.getInstance().getNumber());
								jsonObj.put("type", "music");
								SimpleDateFormat isoFormat = new SimpleDateFormat(
										"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
								isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
								String nowAsISO = isoFormat.format(Calendar.getInstance().getTime());
								jsonObj.put("timestamp", nowAsISO);
								ServerApi.getInstance().sendFeedQuiet(jsonObj);


								String subtitle = String.format(getResources().getString(R.string.str_music_response_no_line2), jsonData.optString("title"));
								Toast.makeText(context, title1 + "\n" + subtitle, Toast.LENGTH_LONG).show();

								NotificationHelper.showNotificationWithArt(context, from, title1, subtitle, data);

							} else if (MusicCmdConstants.FILE_RECEIVED_CODE.equalsIgnoreCase(content)) {
								// The uri's last path segment becomes the file key in
								// startFileDownload.
								String uri = jsonData.optString("uri");
								String title = jsonData.optString("title");
								if (uri != null) {
									startFileDownload(from, uri, title);
								}
							} else if ("5005".equalsIgnoreCase(content)) {
								handleSongShared(from, jsonData);
							} else if (MusicCmdConstants.LIKE_CODE.equalsIgnoreCase(content)) {
								showLikeNotification(from, jsonData);
							} else if ("5007".equalsIgnoreCase(content)) {
								// The codes 5007, 5008, 2000, 2001 and 2003 all go to
								// updateSongState, which dispatches on the same c value again.
								updateSongState(from, jsonData);
							} else if ("5008".equalsIgnoreCase(content)) {
								updateSongState(from, jsonData);
							} else if ("2000".equalsIgnoreCase(content)) {
								updateSongState(from, jsonData);
							} else if ("2001".equalsIgnoreCase(content)) {
								updateSongState(from, jsonData);
							} else if ("2003".equalsIgnoreCase(content)) {
								updateSongState(from, jsonData);
							}
						}
					}
				}
			} else if (notificationType.equalsIgnoreCase("3005")) {
				// The three friend codes share handleFriendRequest, which reads "type" from the
				// message again. 3002 and 3003 first record an Accepted or Rejected response
				// event.
				FenviMex.mixpanel.track("FRequestReceived");
				handleFriendRequest(from, message);
			} else if (notificationType.equalsIgnoreCase("3002")) {
				JSONObject notifyUser = new JSONObject();
				try {
					notifyUser.put("Response", "Accepted");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				FenviMex.mixpanel.track("FRequestResponseReceived", notifyUser);
				FenviMex.mixpanel.flush();
				handleFriendRequest(from, message);
			} else if (notificationType.equalsIgnoreCase("3003")) {
				JSONObject notifyUser = new JSONObject();
				try {
					notifyUser.put("Response", "Rejected");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				FenviMex.mixpanel.track("FRequestResponseReceived", notifyUser);
				FenviMex.mixpanel.flush();
				handleFriendRequest(from, message);
			} else {
				// Any type without a branch is only logged with its raw payload.
				Logger.log(TAG, data);
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Shows a like notification for a song. NotificationHelper is built with the hashCode of the
	 * sender's number, the same key handleSongShared uses for that sender.
	 */
	private void showLikeNotification(String who, JSONObject message) {
		String title = message.optString("title");
		String displayName = FenviMexUtils.getContactName(context, who);
		
		NotificationHelper nHelper = new NotificationHelper(context, who.hashCode());
		// A contact name such as N gives the first line "N likes"; the song title becomes the
		// second line.
		String title1 = String.format("%1$s likes", displayName);
		nHelper.showFriendAddedWithImage(who, title1, title);
	}

	/**
	 * First looks for the shared song among the local rows whose who column holds the fixed value
	 * shown. A match sets downloaded and puts that row's uri into jsonData. Then, only if the
	 * sender has a friend row with isFriend equal to 1, it shows the like-or-get-it notification
	 * with that payload and flag. A sender with no friend row gets no notification.
	 */
	private void handleSongShared(String who, JSONObject jsonData) {
		String title = jsonData.optString("title");
		String duration = jsonData.optString("duration");
		boolean downloaded = false;
		if (title != null && duration != null) {
			MusicHelper dbHelper = MusicHelper.getDbHelper();
			try {
				Dao<MusicItem, Long> musicDao = dbHelper.getDao();
				QueryBuilder<MusicItem, Long> qMBuilder = musicDao.queryBuilder();
				Where<MusicItem, Long> where = qMBuilder.where();
				AppPreferences.getInstance().getNumber();
				where.eq("who", "000000000000").and().eq("title", new SelectArg(title)).and()
						.eq("duration", new SelectArg(duration));
				PreparedQuery<MusicItem> musicItemPrep = qMBuilder.prepare();
				List<MusicItem> listOfMusicItems = musicDao.query(musicItemPrep);
				if (!listOfMusicItems.isEmpty()) {
					downloaded = true;
					// The local uri replaces any uri the sender sent, because jsonData is the
					// object passed to showLikeOrGetIt.
					jsonData.put("uri", listOfMusicItems.get(0).getUri());
					downloaded = true;
				}
			} catch (SQLException e) {
			} catch (JSONException e) {
				e.printStackTrace();
			}

			FriendsHelper dbHelper1 = FriendsHelper.getDbHelper();
			try {
				Dao<Friend, Long> friendsDao = dbHelper1.getDao();
				QueryBuilder<Friend, Long> qMBuilder = friendsDao.queryBuilder();
				Where<Friend, Long> where = qMBuilder.where();
				where.eq("number", who);
				PreparedQuery<Friend> prepare = qMBuilder.prepare();
				List<Friend> listOfFriends = friendsDao.query(prepare);
				if (!listOfFriends.isEmpty()) {
					Friend friend = listOfFriends.get(0);
					boolean isFriend = friend.getIsFriend() == 1;
					if (isFriend) {
						NotificationHelper nHelper = new NotificationHelper(context, who.hashCode());
						try {
							nHelper.showLikeOrGetIt(who, jsonData, downloaded);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Updates the status of a known non-friend sender: 3005 stores "5", 3002 stores "2" and 3003
	 * stores "3". It then refreshes the friend list with a callback matched to the case. An
	 * unknown sender instead triggers a server lookup that carries the full message. A sender
	 * whose isFriend is 1 is left unchanged. A missing "type" throws JSONException to the caller.
	 */
	final void handleFriendRequest(final String who, JSONObject message) throws JSONException {
		String notificationType = message.getString("type");
		// look the sender up in the local db; ask the server if unknown
		try {
			FriendsHelper dbHelper = FriendsHelper.getDbHelper();
			Dao<Friend, Long> friendsDao = dbHelper.getDao();
			QueryBuilder<Friend, Long> qMBuilder = friendsDao.queryBuilder();
			Where<Friend, Long> where = qMBuilder.where();
			where.eq("number", who);
			PreparedQuery<Friend> prepare = qMBuilder.prepare();
			List<Friend> listOfFriends = friendsDao.query(prepare);
			// With no local row for this number there is nothing to update, so the server list is
			// fetched and FriendLookupCallback handles the sender.
			if (listOfFriends.isEmpty()) {
				// call server for lookup
				ServerApi.getInstance().fetchFriendList(
						new FriendLookupCallback(this, who, message));
			} else {
				Friend friend = listOfFriends.get(0);
				boolean isFriend = friend.getIsFriend() == 1;
				if (!isFriend) {
					// The type string is mapped to 0, 1 or 2 first. Any other type stays at -1,
					// and the second switch then does nothing.
					int messageType = -1;
					switch (notificationType) {
					case "3005":
						messageType = 0;
						break;
					case "3002":
						messageType = 1;
						break;
					case "3003":
						messageType = 2;
						break;

					default:
						break;
					}
					switch (messageType) {
					case 0:
						friend.setFriendship_status(String.valueOf(5));
						friendsDao.update(friend);
						ServerApi.getInstance().fetchFriendList(
								new FriendRequestReceivedCallback(this, who, message,
										friend));
						break;
					case 1:
						friend.setFriendship_status(String.valueOf(2));
						friendsDao.update(friend);
						ServerApi.getInstance().fetchFriendList(
								new FriendAddedCallback(this, who));
						break;
					case 2:
						friend.setFriendship_status(String.valueOf(3));
						friendsDao.update(friend);
						ServerApi.getInstance().fetchFriendList(
								new FriendRemovedCallback(this));
						break;

					default:
						break;
					}
				}
			}

		} catch (SQLException e) {
			Logger.log(TAG, e.toString());
		}

	}

	/**
	 * Upserts a song keyed on who, title and duration. A new row is created only when c is "2000",
	 * with deleted set to 0. An existing row is overwritten from the payload, then deleted on
	 * "2001" or saved on "2000". Any other code, such as "5007", writes nothing. Missing numeric
	 * fields read as 0.
	 */
	private void saveSongItem(String who, JSONObject song) {
		String uri = song.optString("uri");
		String genre = song.optString("genre");
		int shared = song.optInt("shared");
		String checksum = song.optString("checksum");
		int via_fenvimex = song.optInt("via_fenvimex");
		String size = song.optString("size");
		Long timestamp = song.optLong("timestamp");
		String title = song.optString("title");
		String duration = song.optString("duration");
		String artist = song.optString("artist");
		String downloadedAt = song.optString("downloadedAt");
		String content = song.optString("c");
		MusicHelper dbHelper = MusicHelper.getDbHelper();
		try {
			Dao<MusicItem, Long> musicDao = dbHelper.getDao();
			QueryBuilder<MusicItem, Long> qMBuilder = musicDao
					.queryBuilder();
			Where<MusicItem, Long> where = qMBuilder.where();
			where.eq("who", who).and().eq("title", new SelectArg(title)).and()
					.eq("duration", new SelectArg(duration));
			PreparedQuery<MusicItem> musicItemPrep = qMBuilder
					.prepare();
			List<MusicItem> listOfMusicItems = musicDao
					.query(musicItemPrep);
			// The setters below run for any code, but the row is stored only in the "2000" case.
			if (listOfMusicItems.isEmpty()) {
				// new songs are only stored when they were added
				MusicItem item = new MusicItem();
				item.setWho(who);
				item.setArtist(artist);
				item.setChecksum(checksum);
				item.setDownloadedAt(downloadedAt);
				item.setDuration(duration);
				item.setGenre(genre);
				item.setShared(shared);
				item.setSize(size);
				item.setTimestamp(timestamp);
				item.setVia_fenvimex(via_fenvimex);
				item.setTitle(title);
				item.setUri(uri);
				if (content.equalsIgnoreCase("2000")) {
					item.setDeleted(0);
					musicDao.create(item);
				}
			} else {
				MusicItem musicItem = listOfMusicItems
						.get(0);
				musicItem.setWho(who);
				musicItem.setArtist(artist);
				musicItem.setChecksum(checksum);
				musicItem.setDownloadedAt(downloadedAt);
				musicItem.setDuration(duration);
				musicItem.setGenre(genre);
				musicItem.setShared(shared);
				musicItem.setSize(size);
				musicItem.setTimestamp(timestamp);
				musicItem.setVia_fenvimex(via_fenvimex);
				musicItem.setTitle(title);
				musicItem.setUri(uri);
				if (content.equalsIgnoreCase("2001")) {
					musicItem.setDeleted(1);
					musicDao.delete(musicItem);
				} else if (content.equalsIgnoreCase("2000")) {
					musicItem.setDeleted(0);
					musicDao.update(musicItem);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The update broadcast goes out whatever the outcome, including after an SQLException.
		android.support.v4.content.LocalBroadcastManager.getInstance(context)
				.sendBroadcast(new Intent("COM.EXAMPLE.MUSIC.UPDATE.AVAILABLE"));
	}

	/**
	 * Maps c to a local constant. 2000 and 5007, then 2001 and 5008, both go to saveSongItem. 2003
	 * only copies the payload's shared value onto a matching row. Any other code changes nothing
	 * but still sends the broadcast. On a saveSongItem path the broadcast is sent twice, once
	 * there and once at the end here.
	 */
	private void updateSongState(String who, JSONObject song) {
		String title, duration;
		String content = song.optString("c");
		title = song.optString("title");
		duration = song.optString("duration");
		int shared = song.optInt("shared");
		final int GCM_TYPE_FILE_ADDED = 0;
		final int GCM_TYPE_PING_STATUS_DOWNLOADED_RXED = 1;
		final int GCM_TYPE_PING_STATUS_RENAME_RXED = 2;
		final int GCM_TYPE_PING_STATUS_PLAYED_RXED = 3;
		final int GCM_TYPE_PING_STATUS_UPDATE_RXED = 4;

		MusicHelper dbHelper = MusicHelper.getDbHelper();
		int messageType = -1;
		// optString never returns null, so switching on content cannot throw. A missing c gives an
		// empty string, which takes the default case.
		switch (content) {
		case "2000":
			messageType = GCM_TYPE_FILE_ADDED;
			break;
		case "2001":
			messageType = GCM_TYPE_PING_STATUS_RENAME_RXED;
			break;
		case "5007":
			messageType = GCM_TYPE_PING_STATUS_DOWNLOADED_RXED;
			break;
		case "5008":
			messageType = GCM_TYPE_PING_STATUS_PLAYED_RXED;
			break;
		case "2003":
			messageType = GCM_TYPE_PING_STATUS_UPDATE_RXED;
			break;

		default:
			messageType = -1;
			break;
		}
		switch (messageType) {
		case GCM_TYPE_FILE_ADDED:
		case GCM_TYPE_PING_STATUS_DOWNLOADED_RXED:
			saveSongItem(who, song);
			break;
		case GCM_TYPE_PING_STATUS_RENAME_RXED:
		case GCM_TYPE_PING_STATUS_PLAYED_RXED:
			saveSongItem(who, song);
			break;
		case GCM_TYPE_PING_STATUS_UPDATE_RXED:
			try {
				Dao<MusicItem, Long> musicDao = dbHelper.getDao();
				QueryBuilder<MusicItem, Long> qMBuilder = musicDao
						.queryBuilder();
				Where<MusicItem, Long> where = qMBuilder.where();
				where.eq("who", who).and().eq("title", new SelectArg(title)).and()
						.eq("duration", new SelectArg(duration));
				PreparedQuery<MusicItem> musicItemPrep = qMBuilder
						.prepare();
				List<MusicItem> listOfMusicItems = musicDao
						.query(musicItemPrep);
				// With no row for this sender, title and duration, a shared-state update is
				// dropped.
				if (!listOfMusicItems.isEmpty()) {
					listOfMusicItems.get(0).setShared(shared);
					musicDao.update(listOfMusicItems.get(0));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		android.support.v4.content.LocalBroadcastManager.getInstance(context)
				.sendBroadcast(new Intent("COM.EXAMPLE.MUSIC.UPDATE.AVAILABLE"));

	}

	/**
	 * Starts a download of the file named by the uri's last path segment: "a/b/song.mp3" gives
	 * "song.mp3", and a uri with no slash is used whole. The progress notification is keyed by the
	 * hashCode of the contact name, so getContactName must not return null here.
	 * DownloadTransferListener gets the helper, names and file key to report progress.
	 */
	private void startFileDownload(String who, String url, String title) {
		String f = url.substring(url.lastIndexOf("/") + 1, url.length());
		String name = FenviMexUtils.getContactName(context, who);

		NotificationHelper nHelper = new NotificationHelper(context, name.hashCode());

		Intent notificationIntent = new Intent(context, Splash.class);
		notificationIntent.setAction("file-download");

		// Request code 0 with FLAG_UPDATE_CURRENT means every download notification shares one
		// PendingIntent, whose extras are updated by the latest call.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		String title1 = "Receiving...";
		String title2 = String.format("Receiving %s from %s", title, name);
		nHelper.showNotificationWithImage(who, contentIntent, R.mipmap.ic_launcher, title1, title2, "", false, false, false);

		transferListener = new DownloadTransferListener(context, nHelper, name, title, f, who);
		notificationIds.put(f.hashCode(), 1);
		// This one sender number downloads from a fixed bucket; every other sender uses
		// UpDownManager's default download.
		if (who.equalsIgnoreCase("1234512345")) {
			UpDownManager.getInstance().downloadFromBucket("example-media-bucket", f, transferListener);
		} else {
			UpDownManager.getInstance().download(f, transferListener);
		}

	}


	/**
	 * Sends the "discover-data" local broadcast with shouldCache as its "success" extra.
	 * sendDiscoverUpdate sends the same action without that extra.
	 */
	void sendDiscoverBroadcast(Boolean shouldCache) {
		Intent broadcast = new Intent("discover-data");
		broadcast.putExtra("success", shouldCache);
		android.support.v4.content.LocalBroadcastManager.getInstance(context)
				.sendBroadcast(broadcast);
	}

	/**
	 * Synchronized on the service, so calls from callbacks and worker threads run one at a time.
	 * The icon is loaded only when the icon URL, name and title are all non-null and sendBroadcast
	 * is true; AppIconLoadCallback then receives the item and the sender.
	 */
	synchronized void loadAppIcon(String who, AppItem appItem,
			Boolean sendBroadcast) {
		if (appItem.getIconImage() != null && appItem.getName() != null
				&& appItem.getTitle() != null && sendBroadcast) {
			ImageLoader loader = ImageLoader.getInstance();
			loader.loadImage(appItem.getIconImage(),
					new AppIconLoadCallback(this, appItem, who));
		}
	}

	/**
	 * Puts the item into the in-memory cache under its package id. It then serializes the whole
	 * cache with Gson, using the generic type from DiscoverItemsTypeToken, and saves the bytes
	 * through AppDataStore. Only when sendBroadcast is true is the item's icon loaded for
	 * DiscoverIconLoadCallback. Synchronized with loadAppIcon on the same monitor.
	 */
	synchronized void cacheDiscoverItem(String who, DiscoverItem discoverItem,
			Boolean sendBroadcast) {
		DiscoverCache.putDiscoverItem(discoverItem.details.packageId,
				discoverItem);
		try {
			Type type = new DiscoverItemsTypeToken(this).getType();
			Gson gson = new GsonBuilder().create();
			String data = AppDataStore.getInstance().loadAllFriends();
			new JSONObject(data).optJSONArray("has");
			String ret = gson.toJson(DiscoverCache.getDiscoverItems(), type);
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			AppDataStore.getInstance().saveDiscover(ret.getBytes());

			if (sendBroadcast) {
				ImageLoader loader = ImageLoader.getInstance();
				loader.loadImage(discoverItem.details.icon_url,
						new DiscoverIconLoadCallback(this, discoverItem, who));
			}
		} catch (IOException e) {
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void sendDiscoverUpdate() {
		Intent broadcast = new Intent("discover-data");
		android.support.v4.content.LocalBroadcastManager.getInstance(context)
				.sendBroadcast(broadcast);
	}

	/**
	 * Acts only in debug builds, where the URL's text goes to PayloadCacheCallback. In other
	 * builds this type does nothing.
	 */
	void handleFileDownload(JSONObject message) {
		JSONObject jsonData = message.optJSONObject("data");
		if (jsonData == null) {
			return;
		}
		String urlString = jsonData.optString("url");
		if (urlString != null && AppConstants.IS_DEBUG_BUILD) {
			NetworkManager.getInstance().requestText(
					urlString, new PayloadCacheCallback(this));
		}
	}

	/**
	 * Debug builds fetch the URL with requestText and ContactSyncStartCallback; other builds use
	 * getString with DataReceivedCallback.
	 */
	void handleUrlDownload(JSONObject message) {
		JSONObject jsonData = message.optJSONObject("data");
		if (jsonData == null) {
			return;
		}
		String urlString = jsonData.optString("url");
		if (urlString != null) {
			if (AppConstants.IS_DEBUG_BUILD) {
				NetworkManager.getInstance().requestText(
						urlString, new ContactSyncStartCallback(this));
			} else 
			{
				NetworkManager.getInstance().getString(urlString, new DataReceivedCallback(this));
			}
		}
	}

	/**
	 * Treats each key of the data object as a package id and ignores the values. For each key it
	 * deletes every app row for that sender and package. If the discover cache has the package, it
	 * removes the sender from it, persists the whole cache without loading icons, and broadcasts
	 * an update. An SQL failure for one package does not stop the cache step or the later
	 * packages.
	 */
	private void removeFriendApps(String who, JSONObject json) {
		if (json != null) {
			Iterator<String> packageIds = json.keys();
			while (packageIds.hasNext()) {
				String packageId = packageIds.next();

				// delete from db
				AppsHelper dbHelper = AppsHelper.getDbHelper();
				try {
					Dao<AppItem, Long> appsDao = dbHelper.getDao();
					QueryBuilder<AppItem, Long> qMBuilder = appsDao
							.queryBuilder();
					Where<AppItem, Long> where = qMBuilder.where();
					where.eq("who", who).and().eq("packageId", packageId);
					PreparedQuery<AppItem> prep = qMBuilder.prepare();
					List<AppItem> appItems = appsDao.query(prep);
					if (appItems.size() > 0) {
						for (AppItem appItem : appItems) {
							appsDao.delete(appItem);
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}

				// delete from discover
				DiscoverItem discoverItem = DiscoverCache
						.getDiscoverItem(packageId);
				if (discoverItem != null) {
					discoverItem.user.remove(who);
					DiscoverCache.removeItem(packageId,
							who);
					cacheDiscoverItem(who, discoverItem, false);
					sendDiscoverUpdate();
				}
			}
		}
	}

	private void handlePrivacyChange(String who, JSONObject jsonObject) {
		if (jsonObject != null) {
			// The work runs on a new thread, so onHandleIntent returns and releases the wake lock
			// while PrivacyChangeTask may still be running. A missing data object is ignored.
			new Thread(new PrivacyChangeTask(this, jsonObject, who)).start();
		}
	}

	private void handleConfigChanged() {
		// The config is refetched from the server, with null as the first argument;
		// ConfigChangedCallback handles the result.
		ServerApi.getInstance().fetchConfig(null, new ConfigChangedCallback(this));
	}



	private void handleAppInstalled(String who, JSONObject jsonData) {
		// Both a missing and an empty data object are ignored; otherwise AppInstalledTask runs on
		// its own thread.
		if (jsonData != null && jsonData.length() > 0) {
			new Thread(new AppInstalledTask(this, jsonData, who)).start();
		}
	}

	/**
	 * Acts only when the sender's number is a key in the discover cache's JSON objects. It stores
	 * the raw push under that number in the JSON map held in preferences, then asks the server for
	 * who-info, with ContactSyncCompleteCallback to finish. A repeat push from the same sender
	 * overwrites its entry.
	 */
	private void handleFriendJoined(String who) {
		NetworkManager.init(getApplicationContext());
		if (DiscoverCache.getJsonObjects().containsKey(who)) {
			FenviMex.mixpanel.getPeople().increment("FriendJoined", 1);
			FenviMex.mixpanel.flush();
			// remember the payload under the sender's number
			String notification = AppPreferences.getInstance()
					.getNotification();
			if (notification != null) {
				// If the stored map is not valid JSON, the exception is swallowed and this push is
				// not saved, but the server call below still runs.
				try {
					JSONObject jsonObject = new JSONObject(notification);
					jsonObject.put(who, data);
					AppPreferences.getInstance().setNotification(
							jsonObject.toString());
				} catch (Exception e) {
				}
			} else {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put(who, data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				AppPreferences.getInstance().setNotification(
						jsonObject.toString());
			}
			// Kept in a field so the friend-joined notification can read the payload after
			// sendWhoInfo completes.
			friendJoinedPush = data;
			ServerApi.getInstance().sendWhoInfo(
					new ContactSyncCompleteCallback(this));
		}
	}
}
