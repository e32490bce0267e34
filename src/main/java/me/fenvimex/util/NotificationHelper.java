/*
 * Builds and posts the app's status-bar notifications. These cover progress and status text,
 * friend and app-install alerts, update notices, song-download cards, and music-request,
 * friend-request and like/get-it cards. Instance methods share one NotificationCompat builder and
 * post each build under the helper's notificationId, so successive calls on one helper update a
 * single tray entry; static methods build a separate notification per call with their own id.
 * Methods that need a contact or remote image pass its URI to ImageLoader with a listener and
 * return, leaving the posting to that listener. Taps open Splash with a "data" JSON extra, button
 * presses broadcast to RequestHandler with an action code, and showLikeOrGetIt saves its inputs in
 * a static map so restoreLikeNotification can redraw that card later in its liked state.
 */
package me.fenvimex.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.List;

import me.fenvimex.FenviMex;
import me.fenvimex.music.MusicCmdConstants;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.prefs.DiscoverCache;
import me.fenvimex.friends.db.Friend;
import me.fenvimex.friends.db.FriendsHelper;
import me.fenvimex.music.RequestHandler;
import me.fenvimex.ui.activity.Splash;
import me.fenvimex2.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper
{

	/**
	 * Static, so entries outlive any one helper. Keyed by notificationId, so a later
	 * showLikeOrGetIt with the same id replaces the earlier entry, and restoreLikeNotification
	 * finds nothing for an id that was never stored.
	 */
	static android.util.SparseArray<PendingNotification> pendingNotifications = new android.util.SparseArray<PendingNotification>();

	/**
	 * Snapshot of a like/get-it card's inputs. data holds the very JSONObject the caller passed,
	 * not a copy, so keys put into it after construction are visible here too. Being a non-static
	 * inner class, each instance belongs to a helper instance.
	 */
	class PendingNotification {
		String number = null;
		JSONObject data = null;
		boolean available = false;
		public PendingNotification(String number, JSONObject data, boolean available) {
			this.number = number;
			this.data = data;
			this.available = available;
		}
	}

	@SuppressWarnings("unused")
	private NotificationHelper(){
	}

	/**
	 * The only constructor that sets context, manager and builder, and every instance method posts
	 * through these. The builder is the v7 compat type, while the static methods build with the v4
	 * one.
	 */
	public NotificationHelper(Context context, int notificationId) {
		this.notificationId = notificationId;
		this.context = context;
		mNotificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new android.support.v7.app.NotificationCompat.Builder(this.context);
	}

	/**
	 * Tray slot for every instance post and for cancel; two helpers created with the same id
	 * overwrite each other's notification.
	 */
	private int notificationId;
	/**
	 * Uptime in milliseconds truncated to int; restamped when the request, friend-added and like
	 * cards start building.
	 */
	int updateTime = (int) SystemClock.uptimeMillis();
	Context context;
	private Notification mNotification;
	private android.support.v7.app.NotificationCompat.Builder mBuilder;
	private NotificationManager mNotificationManager;

	/**
	 * setProgress(0, 0, false) removes any bar left by showProgress, so the message takes its
	 * place instead of sharing the row.
	 */
	public void showMessage(String message) {
		mBuilder.setContentText(message).setProgress(0, 0, false);
		refresh();
	}

	/**
	 * Fixed English text rather than a string resource; clears the bar the same way as
	 * showMessage.
	 */
	public void showComplete() {
		mBuilder.setContentText("Complete").setProgress(0, 0, false);
		refresh();
	}

	public void showFailed() {
		mBuilder.setContentText("Failed").setProgress(0, 0, false);
		refresh();
	}

	/**
	 * Only configures the shared builder; nothing is posted until refresh is called. The small
	 * icon is always ic_launcher_48, and auto-cancel dismisses the entry when tapped.
	 */
	final void buildNotification(String number,
			PendingIntent pendingIntent, int icon, String contentInfo,
			String contentTitle, String contentText, Bitmap largeIcon,
			boolean sound, boolean vibration, boolean led) {

		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setSmallIcon(R.mipmap.ic_launcher_48);
		mBuilder.setContentInfo(contentInfo);
		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setContentTitle(contentTitle);
		mBuilder.setContentText(contentText);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setAutoCancel(true);
		mBuilder.setPriority(Notification.PRIORITY_MAX);

		// Defaults form a bit mask: sound=true, vibration=false, led=true gives DEFAULT_SOUND |
		// DEFAULT_LIGHTS, and all false gives 0, so no default sound, vibration or light is
		// requested.
		int flag = sound ? Notification.DEFAULT_SOUND : 0;
		flag = vibration ? flag | Notification.DEFAULT_VIBRATE : flag;
		flag = led ? flag | Notification.DEFAULT_LIGHTS : flag;
		mBuilder.setDefaults(flag);
	}

	/**
	 * Same builder settings as buildNotification, but this one also posts, with smallView as the
	 * collapsed layout and views as the expanded one.
	 */
	final void showExpandedNotification(RemoteViews views,
			RemoteViews smallView, String number, PendingIntent pendingIntent,
			int icon, String contentInfo, String contentTitle,
			String contentText, Bitmap largeIcon, boolean sound,
			boolean vibration, boolean led) {
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setSmallIcon(R.mipmap.ic_launcher_48);
		mBuilder.setContentInfo(contentInfo);
		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setContentTitle(contentTitle);
		mBuilder.setContentText(contentText);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setAutoCancel(true);
		mBuilder.setPriority(Notification.PRIORITY_MAX);

		int flag = 0;
		flag = sound ? Notification.DEFAULT_SOUND : flag;
		flag = vibration ? flag | Notification.DEFAULT_VIBRATE : flag;
		flag = led ? flag | Notification.DEFAULT_LIGHTS : flag;
		mBuilder.setDefaults(flag);
		mBuilder.setContent(smallView);
		mNotification = mBuilder.build();
		// Assigned on the built object, not the builder, so a later rebuild through refresh or
		// showProgress yields a Notification without this expanded layout.
		mNotification.bigContentView = views;

		// The images are set after build but before notify; views is the same object held in
		// bigContentView, and because notify comes last the posted notification carries them.
		smallView.setImageViewBitmap(R.id.iconView, largeIcon);
		views.setImageViewBitmap(R.id.iconView, largeIcon);
		mNotificationManager.notify(notificationId, mNotification);
	}

	/**
	 * Rebuilds from the builder's current state and reposts under the same id, replacing the
	 * visible entry in place rather than adding a new one.
	 */
	final void refresh() {
		mNotification = mBuilder.build();
		mNotificationManager.notify(notificationId, mNotification);
	}

	/**
	 * Max is fixed at 100, so progress reads as a percentage: 40 draws the bar 40% full. Unlike
	 * refresh, the text and other settings stay whatever the builder already holds.
	 */
	public void showProgress(int progress) {
		mBuilder.setProgress(100, progress, false);
		mNotification = mBuilder.build();
		mNotificationManager.notify(notificationId, mNotification);
	}

	public void showNotificationWithImage(String number,
			PendingIntent pendingIntent, int icon, String contentInfo,
			String contentTitle, String contentText, boolean sound,
			boolean vibration, boolean led) {
		// The contact name is resolved synchronously here, before the photo load starts.
		String contactName = FenviMexUtils.getContactName(context, number);
		String albumArtUri = DiscoverCache.getPhotoUri(number);
		// ImageLoader calls FullNotifyListener later; the listener receives this helper and every
		// display setting, and this method returns before anything is posted.
		ImageLoader.getInstance().loadImage(albumArtUri,
				new FullNotifyListener(this, contactName, pendingIntent, icon,
						contentInfo, contentTitle, contentText, sound,
						vibration, led));
	}

	public static void trackEvent(String event)
	{
	}

	/**
	 * Scales against a density of 3.0: density 2.0 gives 0.667, so a 144-px icon becomes 96 px;
	 * density 3.0 leaves it unchanged, and higher densities enlarge it.
	 */
	public static float getIconScale(Resources resources){
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float density = metrics.density;
		float scale =  density / 3f;
		return scale;
	}

	/**
	 * Each call starts a fresh thread running NotificationPoster and returns at once without
	 * joining, so the caller cannot tell when or whether a notification was posted.
	 */
	public static void runAsync(Context context, String title, String text, String imageUrl) {
		Thread thread = new Thread(new NotificationPoster(context, imageUrl, title, text));
		thread.start();
	}

	/**
	 * Posts "a friend installed an app" only after several gates: display-name checks here, then a
	 * database lookup that must find the number with friendship status 2.
	 */
	public static void showFriendAppInstalled(Context context, String  packageName, String title, String number, Bitmap installedIcon)
	{
		Intent notificationIntent = new Intent(context, Splash.class);
		String contact = DiscoverCache.getDisplayName(number);

		// Passes when the sender is literally "A Friend", or when the cached display name differs
		// from the number, compared case-insensitively.
		if (number.equalsIgnoreCase("A Friend") || contact.equalsIgnoreCase(number) == false)
		{
			// For "A Friend" this also requires the cache not to hold exactly one JSON object; any
			// other number already passed above and passes here too.
			if (number.equalsIgnoreCase("A Friend") == false || DiscoverCache.getJsonObjects().size() != 1)
			{
				String text = null;
				String titleFormatString = context.getResources().getString(R.string.push_friend_app_installed);

				String installedTag = context.getResources().getString(R.string.push_friend_app_installed2);

				// Payload Splash receives on tap: sender, type "0002" and the package. A put
				// failure is swallowed and the intent still gets whatever was filled in.
				JSONObject notificationJson = new JSONObject();
				try
				{
					notificationJson.put("from", number);
					notificationJson.put("type", "0002");
					notificationJson.put("package", packageName);
				} catch (Exception e)
				{
				}
				notificationIntent.putExtra("data", notificationJson.toString());

				int requestCode;
				if (number.equalsIgnoreCase("A Friend"))
					requestCode = (int) (System.currentTimeMillis() & 0xfffffff);
				else
					requestCode = number.hashCode();

				// Keeps the low 28 bits of the current millis, so the code is always between 0 and
				// 268,435,455. It also serves as the notification id below, giving each such alert
				// its own tray slot.
				requestCode = (int) (System.currentTimeMillis() & 0xfffffff);
				PendingIntent intent = PendingIntent.getActivity(context, requestCode, notificationIntent, 0);

				Bitmap bitmap = null;
				// Without a supplied icon the launcher drawable is converted, and any failure
				// leaves bitmap null so no large icon is shown. A supplied icon is scaled by
				// getIconScale, e.g. by 0.667 on a density-2.0 screen.
				if (installedIcon== null)
				{
					try
					{
						Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_launcher);
						bitmap = FenviMexUtils.drawableToBitmap(drawable);
					} catch (Exception e)
					{
					}
				}
				else
				{

					float scale = getIconScale(context.getResources());
					bitmap = Bitmap.createScaledBitmap(installedIcon, (int) (installedIcon.getWidth() * scale), (int) (installedIcon.getHeight() * scale), false);
				}

				// Checks this device, not the friend's, for the package.
				boolean isAppInstalled = isAppInstalled(context, packageName);

				// The first format string gets the contact name and becomes the title; the second
				// gets the app title and becomes the body. When the package is already on this
				// device the body becomes a fixed English sentence instead.
				text = String.format(titleFormatString, contact);
				String title2 = String.format(installedTag, title);
				if (isAppInstalled)
					title2 = "found an app. Thanks to You!";

				Notification notification = new NotificationCompat.Builder(
						context).setContentTitle(text)
						.setContentText(title2)
						.setSmallIcon(R.mipmap.ic_launcher_48)
						.setLargeIcon(bitmap)
						.setContentIntent(intent)
						.getNotification();

				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// hide the notification after its selected
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;

				// The notification is built beforehand but posted only if the friends table has
				// this number with friendship_status "2", compared case-insensitively; only the
				// first matching row is checked. A SQLException is printed and nothing is posted.
				FriendsHelper dbHelper = FriendsHelper.getDbHelper();
				try
				{
					Dao<Friend, Long> friendDao = dbHelper.getDao();
					QueryBuilder<Friend, Long> queryBuilder = friendDao.queryBuilder();
					queryBuilder.where().eq("number", number);
					final List<Friend> friends = friendDao.query(queryBuilder.prepare());

					if (!friends.isEmpty()) {
						Friend friend = friends.get(0);
						if (friend.getFriendship_status().equalsIgnoreCase(String.valueOf(2)))
						{
							notificationManager.notify(requestCode, notification);
							FenviMexUtils.playNotificationFeedback(context);
							trackEvent("FriendAppInstalled");
						}
					}
				} catch (SQLException e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
	 * the only way this returns false.
	 */
	private static boolean isAppInstalled(Context context, String packageName)
	{
		PackageManager packageManager = context.getPackageManager();
		boolean installed = false;
		try
		{
			packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			installed = true;
		} catch (PackageManager.NameNotFoundException e)
		{
			installed = false;
		}
		return installed;
	}

	public static void showNewFriend(final Context context, final String number, final String issueTarget)
	{
		// Display name is read from the cache before the photo load; the notification itself is
		// left to NewFriendImageListener once ImageLoader calls back.
		final String displayName = DiscoverCache.getDisplayName(number);

		String albumArtUri = DiscoverCache.getPhotoUri(number);
		ImageLoader.getInstance().loadImage(albumArtUri,
				new NewFriendImageListener(context, number, displayName, issueTarget));
	}

	/**
	 * message goes into the tap intent unchanged. The notify id equals the time-based request
	 * code, so repeated joins stack rather than replace one another.
	 */
	static void showFriendJoined(final Context context, String number, String displayName, Bitmap icon, String message)
	{
		Intent notificationIntent = new Intent(context, Splash.class);
		String titleFormatString = context.getResources().getString(R.string.push_new_friend_joined);
		String installedTag = context.getResources().getString(R.string.push_new_friend_joined2);

		notificationIntent.putExtra("data", message);

		int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);
		PendingIntent intent = PendingIntent.getActivity(context, requestCode, notificationIntent, 0);

		String title2 = String.format(titleFormatString, displayName);
		Notification notification = new NotificationCompat.Builder(
				context).setContentTitle(title2)
				.setContentText(installedTag)
				.setSmallIcon(R.mipmap.ic_launcher_48)
				.setLargeIcon(icon)
				.setContentIntent(intent)
				.getNotification();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// hide the notification after its selected
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notificationManager.notify(requestCode, notification);
		FenviMexUtils.playNotificationFeedback(context);

		// After posting, number is removed as a key from the JSON kept in AppPreferences. If the
		// stored string does not parse, the error is printed and the stored value stays as it was;
		// the notification has already been shown either way.
		String seenNotifications = AppPreferences.getInstance().getNotification();
		JSONObject seen = null;
		try {
			seen = new JSONObject(seenNotifications);
			seen.remove(number);
			AppPreferences.getInstance().setNotification(seen.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		trackEvent("FriendJoined");
	}

	public static void showUpdateAvailable(Context context, JSONObject jsonObject)
	{
		// The l1, l2 and a fields supply title, body and action.
		String title = jsonObject.optString("l1");
		String message = jsonObject.optString("l2");
		String action = jsonObject.optString("a");

		if (title != null && message != null && action != null)
		{
			Intent notificationIntent = new Intent(context, Splash.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.putExtra("data", jsonObject.toString());
			// Request code and notify id are both 0x1111 and FLAG_CANCEL_CURRENT is used, so a new
			// update notice cancels the old PendingIntent and replaces the old tray entry; at most
			// one shows at a time. FLAG_ACTIVITY_SINGLE_TOP reuses Splash if it is already on top.
			PendingIntent intent = PendingIntent.getActivity(context, 0x1111, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_launcher);
			Bitmap bitmap = FenviMexUtils.drawableToBitmap(drawable);

			Notification notification = new NotificationCompat.Builder(
					context).setContentTitle(title)
					.setContentText(message)
					.setSmallIcon(R.mipmap.ic_launcher_48)
					.setLargeIcon(bitmap)
					.setContentIntent(intent)
					.getNotification();

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// hide the notification after its selected
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;

			// Action "1" means a version check: the notice is posted only when "code" differs from
			// this app's version code as text. Installed 42 with code "42" shows nothing; code
			// "43" shows it. Any other action posts without the check and without tracking.
			if (action.equalsIgnoreCase("1"))
			{
				String code = jsonObject.optString("code");
				if (code != null && !String.valueOf(FenviMexUtils.getVersionCode(context)).equalsIgnoreCase(code))
				{
					notificationManager.notify(0x1111, notification);
					FenviMexUtils.playNotificationFeedback(context);
					trackEvent("UpdateAvailable");
				}
			}
			else
			{
				notificationManager.notify(0x1111, notification);
				FenviMexUtils.playNotificationFeedback(context);
			}
		}
	}

	/**
	 * The caller picks the notify id through requestCode, while the PendingIntent's request code
	 * is separately time-based. The large icon is the named package's own icon, with the launcher
	 * bitmap as fallback.
	 */
	public static void showSelfAppInstalled(int requestCode, Context context, String packageName, String release, String code)
	{
		Bitmap bitmap = null;
		// Any exception here, such as a missing package, is swallowed and leaves bitmap null for
		// the fallback below.
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);
			bitmap = FenviMexUtils.drawableToBitmap(drawable);
		} catch (Exception e)
		{
		}

		Intent notificationIntent = new Intent(context, Splash.class);

		String titleFormatString = context.getResources().getString(R.string.push_self_app_installed);
		String installedTag = context.getResources().getString(R.string.push_self_app_installed2);
		JSONObject notificationJson = new JSONObject();
		try
		{
			// Type "8888" marks the tap payload for Splash.
			notificationJson.put("type", "8888");
			notificationJson.put("package", packageName);
		} catch (Exception e)
		{
		}
		notificationIntent.putExtra("data", notificationJson.toString());

		PendingIntent intent = PendingIntent.getActivity(context, (int) (System.currentTimeMillis() & 0xfffffff), notificationIntent, 0);

		if (bitmap == null)
		{
			try
			{
				// A decode failure is swallowed too, leaving the notification without a large
				// icon.
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
			} catch (Exception e)
			{
			}
		}

		// The format receives release and code as its two arguments, in that order.
		String title = String.format(titleFormatString, release, code);
		Notification notification = new NotificationCompat.Builder(
				context).setContentTitle(title)
				.setContentText(installedTag)
				.setSmallIcon(R.mipmap.ic_launcher_48)
				.setLargeIcon(bitmap)
				.setContentIntent(intent)
				.getNotification();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// hide the notification after its selected
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		notificationManager.notify(requestCode, notification);
		FenviMexUtils.playNotificationFeedback(context);

		trackEvent("SelfAppInstalled");
	}

	/**
	 * Same lookup as showNotificationWithImage but static: ArtNotificationListener gets the
	 * context, contact name, texts and data, and does the posting.
	 */
	public static void showNotificationWithArt(Context context,
			String number, String myTitle, String subtitle,
			String data) {
		String contactName = FenviMexUtils.getContactName(context, number);
		String albumArtUri = DiscoverCache.getPhotoUri(number);
		ImageLoader.getInstance().loadImage(albumArtUri,
				new ArtNotificationListener(context, contactName, myTitle, subtitle, data));
	}

	/**
	 * Same as showNotificationWithArt but with IconNotificationListener as the callback.
	 */
	public static void showNotificationWithIcon(Context context,
			String number, String myTitle, String subtitle,
			String data) {
		String contactName = FenviMexUtils.getContactName(context, number);
		String albumArtUri = DiscoverCache.getPhotoUri(number);
		ImageLoader.getInstance().loadImage(albumArtUri,
				new IconNotificationListener(context, contactName, myTitle, subtitle, data));
	}

	/**
	 * Both the PendingIntent request code and the notify id are number.hashCode(). A second
	 * notification for the same number therefore replaces the first, and FLAG_UPDATE_CURRENT swaps
	 * in the new extras; different numbers whose hashes collide share one slot as well.
	 */
	static void showSimpleNotification(Context context, String number,
			String contentTitle, String contentText, Bitmap iconBitmap, String data)
	{
		Intent notificationIntent = new Intent(context, Splash.class);
		try {
			// The intent receives the data with NOTIFICATION_ID added, or unchanged if it is not JSON.
			JSONObject json = new JSONObject(data);
			json.put("NOTIFICATION_ID", number.hashCode());
			data = json.toString();
		}catch (JSONException e){
			e.printStackTrace();
		}

		notificationIntent.putExtra("data", data.toString());

		PendingIntent contentIntent = PendingIntent.getActivity(context, number.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Sound is set explicitly to the user's default notification tone; no vibration or light
		// defaults are requested.
		Uri DEFAULT_SOUND = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.mipmap.ic_launcher_48)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setLargeIcon(iconBitmap)
				.setAutoCancel(true)
				.setSound(DEFAULT_SOUND)
				.setContentIntent(contentIntent);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.notify(number.hashCode(), builder.getNotification());
	}


	/**
	 * Uses custom collapsed and expanded layouts. Tapping rightContainer or bottomLayout fires the
	 * same activity intent as the body, and the id and replacement rules match
	 * showSimpleNotification.
	 */
	static void showSongDownloaded(Context context, String number,
			String myTitle, String subtitle, Bitmap albumArtBitmap, String data)
	{
		Intent notificationIntent = new Intent(context, Splash.class);
		try {
			// As in showSimpleNotification, the data goes with NOTIFICATION_ID added.
			JSONObject json = new JSONObject(data);
			json.put("NOTIFICATION_ID", number.hashCode());
			data = json.toString();
		}catch (JSONException e){
			e.printStackTrace();
		}
		notificationIntent.putExtra("data", data.toString());
		PendingIntent contentIntent = PendingIntent.getActivity(context, number.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Uri DEFAULT_SOUND = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		RemoteViews viewsCollapsed = new RemoteViews(context.getPackageName(), R.layout.song_downloaded_play_small);
		RemoteViews viewsExpanded = new RemoteViews(context.getPackageName(), R.layout.song_downloaded_play_big);

		viewsCollapsed.setOnClickPendingIntent(R.id.rightContainer, contentIntent);
		viewsExpanded.setOnClickPendingIntent(R.id.bottomLayout, contentIntent);

		viewsCollapsed.setTextViewText(R.id.line1, myTitle);
		viewsCollapsed.setTextViewText(R.id.line2, subtitle);
		viewsExpanded.setTextViewText(R.id.line1, myTitle);
		viewsExpanded.setTextViewText(R.id.line2, subtitle);

		Notification mNotification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.mipmap.ic_launcher_48)
				.setContent(viewsCollapsed)
				.setLargeIcon(albumArtBitmap)
				.setAutoCancel(true)
				.setSound(DEFAULT_SOUND)
				.setContentIntent(contentIntent)
				.getNotification();

		// Both views are assigned directly on the built object; the bitmaps set after this still
		// reach the tray because notify is called last.
		mNotification.bigContentView = viewsExpanded;
		mNotification.contentView = viewsCollapsed;

		viewsExpanded.setImageViewBitmap(R.id.iconView, albumArtBitmap);
		viewsCollapsed.setImageViewBitmap(R.id.iconView, albumArtBitmap);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(number.hashCode(), mNotification);
	}

	/**
	 * Mutates the caller's data (type "0099", NOTIFICATION_ID) before copying it three ways. The
	 * copies differ only in code: accepted, denied, and "0000" with subtype musicrequest for
	 * opening the details.
	 */
	public void showMusicRequest(String number, JSONObject data) throws JSONException {
		updateTime = (int) SystemClock.uptimeMillis();

		data.put("type", "0099");
		data.put("NOTIFICATION_ID",notificationId);
		JSONObject notAccept = new JSONObject(data.toString());

		JSONObject notReject = new JSONObject(data.toString());
		JSONObject notOpen = new JSONObject(data.toString());
		notAccept.put("code", MusicCmdConstants.FILE_REQUEST_ACCEPTED_CODE);
		notReject.put("code", MusicCmdConstants.FILE_REQUEST_DENIED_CODE);
		notOpen.put("code","0000");
		notOpen.put("subtype","musicrequest");

		Intent detailsIntent = new Intent(context, Splash.class);
		detailsIntent.putExtra("data", notOpen.toString());
		Intent acceptIntent = new Intent(context, RequestHandler.class);
		acceptIntent.putExtra("data", notAccept.toString());
		acceptIntent.setAction(MusicCmdConstants.FILE_REQUEST_ACCEPTED_CODE);
		Intent rejectIntent = new Intent(context, RequestHandler.class);
		rejectIntent.putExtra("data", notReject.toString());
		rejectIntent.setAction(MusicCmdConstants.FILE_REQUEST_DENIED_CODE);

		// Accept and reject share this request code, and their different actions keep them
		// distinct PendingIntents. With equal actions the second getBroadcast would match the
		// first and FLAG_UPDATE_CURRENT would overwrite its extras. The int cast keeps the low 32
		// bits, so the value may be negative, which is allowed.
		int requestCode = (int) System.currentTimeMillis();
		final PendingIntent detailsPI =
			PendingIntent.getActivity(FenviMex.getInstance(), (int) System.currentTimeMillis(), detailsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent acceptPI = PendingIntent.getBroadcast(FenviMex.getInstance(), requestCode, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent rejectPI = PendingIntent.getBroadcast(FenviMex.getInstance(), requestCode, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		String contactName = FenviMexUtils.getContactName(context, number);
		String contentText = String.format("%1$s wants a song", contactName);

		final String title = data.optString("title");

		// Actions accumulate on the shared builder: they stay on any later build from this helper,
		// and a second call adds a second pair.
		mBuilder.addAction(R.drawable.ic_ab_close_cyan, "Reject", rejectPI);
		mBuilder.addAction(R.drawable.ic_done_cyan_24dp, "Accept", acceptPI);

		String albumArtUri = DiscoverCache.getPhotoUri(number);
		ImageLoader.getInstance().loadImage(albumArtUri,
			new MusicRequestImageListener(this, contactName, detailsPI, title, contentText)
		);
	}

	/**
	 * data goes into the tap intent unchanged. The photo comes from the device contacts URI, and
	 * when there is none loadImage receives null.
	 */
	public void showFriendAdded(String number, String data)
	{
		Intent detailsIntent = new Intent(context, Splash.class);
		detailsIntent.putExtra("data",data);

		PendingIntent detailsPI =
				PendingIntent.getActivity(context, number.hashCode(), detailsIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		updateTime = (int) SystemClock.uptimeMillis();
		Uri contactUri = FenviMexUtils.getContactUri(context, number);
		String albumArtUri = contactUri != null ? contactUri.toString() : null;
		String contactName = FenviMexUtils.getContactName(context, number);
		String contentText = String.format("%1$s is now a friend", contactName);
		ImageLoader.getInstance().loadImage(albumArtUri,
				new FriendAddedImageListener(this, contactName, detailsPI, contentText)
		);
	}

	/**
	 * Same payload scheme as showMusicRequest, with "3002" for accept and "3003" for reject, which
	 * also serve as the broadcast actions that keep the two PendingIntents apart.
	 */
	public void showFriendRequest(String number, JSONObject data) throws JSONException {
		updateTime = (int) SystemClock.uptimeMillis();

		data.put("type", "0099");
		data.put("NOTIFICATION_ID",notificationId);
		JSONObject notAccept = new JSONObject(data.toString());

		JSONObject notReject = new JSONObject(data.toString());
		JSONObject notOpen = new JSONObject(data.toString());
		notAccept.put("code", "3002");
		notReject.put("code", "3003");
		notOpen.put("code","0000");
		notOpen.put("subtype","friendrequest");

		Intent detailsIntent = new Intent(context, Splash.class);
		detailsIntent.putExtra("data", notOpen.toString());
		Intent acceptIntent = new Intent(context, RequestHandler.class);
		acceptIntent.putExtra("data", notAccept.toString());
		acceptIntent.setAction("3002");
		Intent rejectIntent = new Intent(context, RequestHandler.class);
		rejectIntent.putExtra("data", notReject.toString());
		rejectIntent.setAction("3003");

		int requestCode = (int) System.currentTimeMillis();
		final PendingIntent detailsPI =
				PendingIntent.getActivity(FenviMex.getInstance(), (int) System.currentTimeMillis(), detailsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent acceptPI = PendingIntent.getBroadcast(FenviMex.getInstance(), requestCode, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent rejectPI = PendingIntent.getBroadcast(FenviMex.getInstance(), requestCode, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		String contactName = FenviMexUtils.getContactName(context, number);
		String contentText = String.format("%1$s", contactName);

 		RemoteViews viewsCollapsed = new RemoteViews(context.getPackageName(), R.layout.friend_request_small);
		RemoteViews viewsExpanded = new RemoteViews(context.getPackageName(), R.layout.friend_request_big);

		// The card body and both buttons are wired in both layouts, so the buttons work whether
		// the notification is collapsed or expanded.
		viewsCollapsed.setOnClickPendingIntent(R.id.notification, detailsPI);
		viewsExpanded.setOnClickPendingIntent(R.id.notification, detailsPI);


		viewsCollapsed.setTextViewText(R.id.line1, contentText);
		viewsCollapsed.setTextViewText(R.id.line2, "has sent a friend request");

		viewsExpanded.setTextViewText(R.id.line1, contentText);
		viewsExpanded.setTextViewText(R.id.line2, "has sent a friend request");

		viewsCollapsed.setOnClickPendingIntent(R.id.btnReject, rejectPI);
		viewsExpanded.setOnClickPendingIntent(R.id.btnReject, rejectPI);
		viewsCollapsed.setOnClickPendingIntent(R.id.btnAccept, acceptPI);
		viewsExpanded.setOnClickPendingIntent(R.id.btnAccept, acceptPI);


		String albumArtUri = DiscoverCache.getPhotoUri(number);
		ImageLoader.getInstance().loadImage(albumArtUri,
				new FriendRequestListener(this, viewsExpanded, viewsCollapsed, contactName, detailsPI, contentText)
		);
	}

	/**
	 * Removes only this helper's tray entry; any pendingNotifications entry stays, so
	 * restoreLikeNotification can still redraw it.
	 */
	public void cancel()
	{
		mNotificationManager.cancel(notificationId);
	}

	/**
	 * icon is an image URI loaded directly with no contact lookup, so the listener receives null
	 * as the contact name.
	 */
	public void showImageNotification(String icon, String contentTitle, String contentText, String data)
	{
		Intent notificationIntent = new Intent(context, Splash.class);
		notificationIntent.putExtra("data",data);

		PendingIntent detailsPI =
				PendingIntent.getActivity(FenviMex.getInstance(), (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		ImageLoader.getInstance().loadImage(icon,
				new DefaultNotifyListener(this, null, detailsPI, contentText, contentTitle)
		);
	}

	/**
	 * body serves as both content info and text, and sound, vibration and lights defaults are all
	 * on. The notification is posted at once under notificationId.
	 */
	public void showTitledMessage(String title, String body)
	{
		Intent notificationIntent = new Intent(context, Splash.class);

		PendingIntent intent = PendingIntent.getActivity(FenviMex.getInstance(), (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Bitmap bitmap = FenviMexUtils.drawableToBitmap(context.getResources().getDrawable(R.mipmap.ic_launcher));

		buildNotification(null, intent, R.mipmap.ic_launcher, body, title, body, bitmap, true, true, true);
		refresh();
	}

	/**
	 * Without a contact URI there is nothing to load, so the launcher bitmap is decoded and posted
	 * at once; a decode failure gives a notification without a large icon. The tap intent carries
	 * no extras.
	 */
	public void showFriendAddedWithImage(String number, String title, String body)
	{
		String contactName = FenviMexUtils.getContactName(context, number);
		Uri contactUri = FenviMexUtils.getContactUri(context, number);
		Intent notificationIntent = new Intent(context, Splash.class);
		PendingIntent intent = PendingIntent.getActivity(FenviMex.getInstance(), (int) System.currentTimeMillis(), notificationIntent, 0);

		if (contactUri != null)
		{
			String albumArtUri = contactUri.toString();
			ImageLoader.getInstance().loadImage(albumArtUri,
					new DefaultNotifyListener(this, contactName, intent, body, title)
			);
		}
		else
		{
			Bitmap bitmap = null;
			try
			{
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
			} catch (Exception e)
			{
			}

			buildNotification(contactName, intent, R.mipmap.ic_launcher, body, title, body, bitmap, true, true, true);
			refresh();
		}
	}

	public void showLikeOrGetIt(String number, JSONObject data, boolean installed) throws JSONException {

		// Stored before data is mutated, but it is the same object, so the entry also ends up
		// holding type, NOTIFICATION_ID and available.
		pendingNotifications.put(notificationId, new PendingNotification(number, data, installed));

		updateTime = (int) SystemClock.uptimeMillis();

		data.put("type", "0099");
		data.put("NOTIFICATION_ID",notificationId);
		data.put("available", installed);

		// The three copies differ only in code: SONG_REQUEST_CODE for get-it, LIKE_CODE for like,
		// and SONG_SHARE_CODE for opening the details.
		JSONObject notGetIt = new JSONObject(data.toString());
		JSONObject notLike = new JSONObject(data.toString());
		JSONObject notOpen = new JSONObject(data.toString());
		notGetIt.put("code", MusicCmdConstants.SONG_REQUEST_CODE);
		notLike.put("code", MusicCmdConstants.LIKE_CODE);
		notOpen.put("code",MusicCmdConstants.SONG_SHARE_CODE);

		Intent detailsIntent = new Intent(context, Splash.class);
		detailsIntent.putExtra("data", notOpen.toString());

		Intent getItIntent = new Intent(context, RequestHandler.class);
		getItIntent.putExtra("data", notGetIt.toString());
		getItIntent.setAction(MusicCmdConstants.SONG_REQUEST_CODE);
		Intent likeIntent = new Intent(context, RequestHandler.class);
		likeIntent.putExtra("data", notLike.toString());
		likeIntent.setAction(MusicCmdConstants.LIKE_CODE);

		// Get-it and like share this request code, with their actions keeping the PendingIntents
		// distinct, as in showMusicRequest.
		int requestCode = (int) System.currentTimeMillis();
		final PendingIntent detailsPI = PendingIntent.getActivity(FenviMex.getInstance(), (int) System.currentTimeMillis(), detailsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent getItPI = PendingIntent.getBroadcast(FenviMex.getInstance(), requestCode, getItIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent likePI = PendingIntent.getBroadcast(FenviMex.getInstance(), requestCode, likeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		String contactName = FenviMexUtils.getContactName(context, number);
		String contentText = String.format("%1$s playing", contactName);

		final String title = data.optString("title");

		RemoteViews viewsCollapsed = new RemoteViews(context.getPackageName(), R.layout.music_like_getit_small);
		RemoteViews viewsExpanded = new RemoteViews(context.getPackageName(), R.layout.music_like_getit_layout);

		viewsCollapsed.setOnClickPendingIntent(R.id.btnLike, likePI);
		viewsExpanded.setOnClickPendingIntent(R.id.btnLike, likePI);

		viewsCollapsed.setTextViewText(R.id.line1, title);
		viewsCollapsed.setTextViewText(R.id.line2, contentText);
		viewsExpanded.setTextViewText(R.id.line1, title);
		viewsExpanded.setTextViewText(R.id.line2, contentText);

		viewsCollapsed.setOnClickPendingIntent(R.id.btnLike, likePI);
		viewsExpanded.setOnClickPendingIntent(R.id.btnLikeLayout, likePI);
		viewsCollapsed.setOnClickPendingIntent(R.id.btnGetIt, getItPI);
		viewsExpanded.setOnClickPendingIntent(R.id.btnGetItLayout, getItPI);


		// The heart starts empty, labelled LIKE. installed picks the play icon with PLAY,
		// otherwise the download icon with GET IT; only the expanded layout has text labels.
		viewsCollapsed.setImageViewResource(R.id.btnLike, R.drawable.heart_empty_32);
		viewsExpanded.setImageViewResource(R.id.btnLike, R.drawable.heart_empty_32);
		viewsExpanded.setTextViewText(R.id.textLike,"LIKE");
		if (installed)
		{
			viewsCollapsed.setImageViewResource(R.id.btnGetIt, R.drawable.ic_play_circle_outline_black_24dp);
			viewsExpanded.setImageViewResource(R.id.btnGetIt, R.drawable.ic_play_circle_outline_black_24dp);
			viewsExpanded.setTextViewText(R.id.btnGetItText, "PLAY");
		}
		else
		{
			viewsCollapsed.setImageViewResource(R.id.btnGetIt, R.drawable.ic_get_app_black_24dp);
			viewsExpanded.setImageViewResource(R.id.btnGetIt, R.drawable.ic_get_app_black_24dp);
			viewsExpanded.setTextViewText(R.id.btnGetItText, "GET IT");
		}
		String albumArtUri = DiscoverCache.getPhotoUri(number);
		ImageLoader.getInstance().loadImage(albumArtUri,
			new LikeOrGetItImageListener(this, viewsExpanded, viewsCollapsed, contactName, detailsPI, title, contentText)
		);
	}

	/**
	 * Does nothing when no entry exists for this id. Otherwise it rebuilds the card from the
	 * stored inputs with a filled heart and LIKED; the puts write the same keys and values the
	 * first call wrote, so the stored data keeps its content.
	 */
	public void restoreLikeNotification() throws JSONException {
		PendingNotification pendingNotification = pendingNotifications.get(notificationId);
		if (pendingNotification != null) {
			String number = pendingNotification.number;
			JSONObject data = pendingNotification.data;
			boolean installed = pendingNotification.available;

			updateTime = (int) SystemClock.uptimeMillis();

			data.put("type", "0099");
			data.put("NOTIFICATION_ID", notificationId);
			data.put("available", installed);

			JSONObject notGetIt = new JSONObject(data.toString());
			JSONObject notLike = new JSONObject(data.toString());
			JSONObject notOpen = new JSONObject(data.toString());
			notGetIt.put("code", MusicCmdConstants.SONG_REQUEST_CODE);
			notLike.put("code", MusicCmdConstants.LIKE_CODE);
			notOpen.put("code", MusicCmdConstants.SONG_SHARE_CODE);

			Intent detailsIntent = new Intent(context, Splash.class);
			detailsIntent.putExtra("data", notOpen.toString());

			Intent getItIntent = new Intent(context, RequestHandler.class);
			getItIntent.putExtra("data", notGetIt.toString());
			getItIntent.setAction(MusicCmdConstants.SONG_REQUEST_CODE);
			Intent likeIntent = new Intent(context, RequestHandler.class);
			likeIntent.putExtra("data", notLike.toString());
			likeIntent.setAction(MusicCmdConstants.LIKE_CODE);

			int requestCode = (int) System.currentTimeMillis();
			final PendingIntent detailsPI = PendingIntent.getActivity(FenviMex.getInstance(), (int) System.currentTimeMillis(), detailsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent getItPI = PendingIntent.getBroadcast(FenviMex.getInstance(), requestCode, getItIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent likePI = PendingIntent.getBroadcast(FenviMex.getInstance(), requestCode, likeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			String contactName = FenviMexUtils.getContactName(context, number);
			String contentText = String.format("%1$s playing", contactName);

			final String songTitle = data.optString("title");

			RemoteViews viewsCollapsed = new RemoteViews(context.getPackageName(), R.layout.music_like_getit_small);
			RemoteViews viewsExpanded = new RemoteViews(context.getPackageName(), R.layout.music_like_getit_layout);

			viewsCollapsed.setImageViewResource(R.id.btnLike, R.drawable.heart_coral_filled);
			viewsExpanded.setImageViewResource(R.id.btnLike, R.drawable.heart_coral_filled);
			viewsExpanded.setTextViewText(R.id.textLike,"LIKED");

			viewsCollapsed.setTextViewText(R.id.line1, songTitle);
			viewsCollapsed.setTextViewText(R.id.line2, contentText);
			viewsExpanded.setTextViewText(R.id.line1, songTitle);
			viewsExpanded.setTextViewText(R.id.line2, contentText);

			viewsCollapsed.setOnClickPendingIntent(R.id.btnLike, likePI);
			viewsExpanded.setOnClickPendingIntent(R.id.btnLikeLayout, likePI);
			viewsCollapsed.setOnClickPendingIntent(R.id.btnGetIt, getItPI);
			viewsExpanded.setOnClickPendingIntent(R.id.btnGetItLayout, getItPI);

			if (installed) {
				viewsCollapsed.setImageViewResource(R.id.btnGetIt, R.drawable.ic_play_circle_outline_black_24dp);
				viewsExpanded.setImageViewResource(R.id.btnGetIt, R.drawable.ic_play_circle_outline_black_24dp);
				viewsExpanded.setTextViewText(R.id.btnGetItText, "PLAY");
			} else {
				viewsCollapsed.setImageViewResource(R.id.btnGetIt, R.drawable.ic_get_app_black_24dp);
				viewsExpanded.setImageViewResource(R.id.btnGetIt, R.drawable.ic_get_app_black_24dp);
				viewsExpanded.setTextViewText(R.id.btnGetItText, "GET IT");
			}
			String albumArtUri = DiscoverCache.getPhotoUri(number);
			ImageLoader.getInstance().loadImage(albumArtUri,
				new LikedImageListener(this, viewsExpanded, viewsCollapsed, contactName, detailsPI, songTitle, contentText)
			);
		}
	}
}
