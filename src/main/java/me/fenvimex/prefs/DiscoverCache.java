/*
 * Holds in-memory caches for the discover screens in static maps shared by all callers: discover
 * items by package, and display names, photo URIs, item lists and drawables by friend, plus the
 * friends JSON text and the contact JSON objects. Every accessor is synchronized on the class, so
 * all maps share one lock. Empty caches are filled from AppDataStore files, AppPreferences or the
 * device contacts. getDisplayName and getPhotoUri read the context stored by init, so init must
 * run before them.
 */
package me.fenvimex.prefs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

import me.fenvimex.model.DiscoverItem;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// cache for discover items
public class DiscoverCache {

	private static DiscoverCache instance = null;

	public static int[] avatarResIds = { R.drawable.avatar_circle_01,
			R.drawable.avatar_circle_02, R.drawable.avatar_circle_03,
			R.drawable.avatar_circle_04, R.drawable.avatar_circle_05 };

	static Map<String, DiscoverItem> discoverItems = new HashMap<String, DiscoverItem>();
	static Map<String, String> displayNames = new HashMap<String, String>();
	static Map<String, ArrayList<DiscoverItem>> itemsByFriend = new HashMap<String, ArrayList<DiscoverItem>>();
	static Map<String, String> photoUris = new HashMap<String, String>();
	static Map<String, String> prefCache = new HashMap<String, String>();
	static Map<String, Drawable> drawables = new HashMap<String, Drawable>();
	static String jsonCache = null;
	static Map<String, JSONObject> jsonObjects = new HashMap<String, JSONObject>();

	private Context context = null;

	public static void init(Context context) {
		Assert.assertNotNull(context);
		if (instance == null) {
			instance = new DiscoverCache();
			instance.context = context;
		}
	}

	private DiscoverCache() {
	}

	public synchronized static void setDiscoverItems(Map<String, DiscoverItem> du) {
		try {
			// The map is copied, so later changes to the caller's map do not show here. A null
			// argument makes the constructor throw, which is printed and leaves the old map in
			// place.
			discoverItems = new HashMap<String, DiscoverItem>(du);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public synchronized static Map<String, String> getItemUsers(String packageId){
		DiscoverItem item = discoverItems.get(packageId);
		Map<String, String> users = null;
		if(item != null){
			users = new HashMap<String, String>(item.user);	
		}
		return users;
	}

	public synchronized static void putDisplayName(String mobileNumber,
			String displayName) {
		displayNames.put(mobileNumber, displayName);
	}

	public synchronized static String getDisplayName(String mobileNumber) {
		String displayName;
		if (mobileNumber.length() < 10) {
			// must be other than mobile number
			return instance.context.getString(R.string.str_anonymous_friend);
		}
		if (mobileNumber.equalsIgnoreCase("1234512345")) {
			// special-case number
			displayName = "Sophie";
		} else {

			displayName = displayNames.get(mobileNumber);

			// A missing entry or the literal text "null" triggers a contact lookup, and whatever
			// it returns is stored for later calls.
			if (displayName == null || displayName.equalsIgnoreCase("null")) {
				displayName = FenviMexUtils.getContactName(instance.context,
						mobileNumber);
				displayNames.put(mobileNumber, displayName);
			}

		}
		return displayName;
	}

	public synchronized static void setDisplayNames(Map<String, String> dn) {
		displayNames = new HashMap<String, String>(dn);
	}

	public synchronized static void prefetchFriendItems(String mobileNumber) {
		itemsByFriend.get(mobileNumber);
	}

	public synchronized static void removeItem(String packageId,
			String mobileNumber) {
		ArrayList<DiscoverItem> friendItems = itemsByFriend.get(mobileNumber);
		DiscoverItem itemToRemove = null;
		if (friendItems != null) {
			for (DiscoverItem item : friendItems) {
				if (item.details.packageId.equalsIgnoreCase(packageId)) {
					itemToRemove = item;
					break;
				}
			}
			if (itemToRemove != null) {
				// Only the first item whose package ID matches, ignoring case, is removed. The
				// list is the one held in the map, so the change is visible to anyone already
				// holding it.
				friendItems.remove(itemToRemove);
				// upping the item
				itemsByFriend.put(mobileNumber, friendItems);
			}

		}
	}

	public synchronized static ArrayList<DiscoverItem> getFriendItems(
			String number) {
		return loadFriendItems(number, false);
	}

	public synchronized static ArrayList<DiscoverItem> loadFriendItems(
			String mobileNumber, Boolean forceRefresh) {
		ArrayList<DiscoverItem> friendItems = itemsByFriend.get(mobileNumber);
		// Scans every discover item for one whose user map has this number as a key: with items A
		// and B where only B lists "5550001111", that friend gets [B]. The list is cached and
		// returned as is until forceRefresh is true.
		if (friendItems == null || forceRefresh) {
			friendItems = new ArrayList<DiscoverItem>();
			ArrayList<String> keys = new ArrayList<String>(
					discoverItems.keySet());
			for (String key : keys) {
				DiscoverItem item = discoverItems.get(key);
				if (item.user.containsKey(mobileNumber)) {
					friendItems.add(item);
				}
			}
			itemsByFriend.put(mobileNumber, friendItems);
		}
		return friendItems;
	}

	public synchronized static void setPhotoUris(Map<String, String> pu) {
		photoUris = new HashMap<String, String>(pu);
	}

	public synchronized static String getPhotoUri(String mobileNumber) {
		// Lookup order is the avatar URL from preferences, then the photoUris map, then the device
		// contact URI; the first non-null answer is stored in photoUris.
		String photoUri = prefCache.get(mobileNumber);
		if (photoUri == null) {
			photoUri = AppPreferences.getInstance().getFriendAvatarUrl(
					mobileNumber);
			// cache it
			prefCache.put(mobileNumber, photoUri);
		}
		if (photoUri == null) {
			photoUri = photoUris.get(mobileNumber);
			if (photoUri == null) {
				Uri uri = FenviMexUtils.getContactUri(instance.context,
						mobileNumber);
				if (uri != null) {
					photoUri = uri.toString();
					photoUris.put(mobileNumber, photoUri);
				}
			}
		} else {
			photoUris.put(mobileNumber, photoUri);
		}
		return photoUri;
	}

	public synchronized static Drawable getDrawable(String friend) {
		return drawables.get(friend);
	}

	public synchronized static void putDrawable(String friend, Drawable d) {
		drawables.put(friend, d);
	}

	// discover items
	public synchronized static DiscoverItem getDiscoverItem(String packageName) {
		return discoverItems.get(packageName);
	}

	public synchronized static void putDiscoverItem(String packageName,
			DiscoverItem item) {
		discoverItems.put(packageName, item);
	}

	public synchronized static Map<String, DiscoverItem> getDiscoverItems() {
		return discoverItems;
	}

	public synchronized static ArrayList<String> getAvailableUserIds() {
		try {
			ArrayList<String> availableContacts = new ArrayList<String>();
			getJsonObjects();
			String json = getCachedJson();
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If parsing failed, jsonObject is still null and this throws NullPointerException, as
			// does a missing "has" array on the next line; the outer catch returns an empty list.
			JSONArray jsonArray = jsonObject.optJSONArray("has");
			availableContacts = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					String mobileNum = (String) jsonArray.get(i);
					// An entry is kept if it equals the fixed number, or if it has at least eight
					// characters and is a key in the contacts map: ["1234", "5550001111"] with
					// only the second as a contact key gives ["5550001111"].
					if (mobileNum.equalsIgnoreCase("1234512345")
							|| (mobileNum.length() >= 8 && jsonObjects
									.containsKey(mobileNum))) {
						availableContacts.add(mobileNum);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return availableContacts;
		} catch (NullPointerException e) {
			return new ArrayList<String>();
		}
	}

	public synchronized static String getCachedJson() {
		if (jsonCache != null) {
			return jsonCache;
		}
		try {
			String json = AppDataStore.getInstance().loadAllFriends();
			// Parsing only checks that the text is valid JSON. On a failed load or parse the cache
			// stays null and null is returned, so the next call reads the file again.
			new JSONObject(json);
			jsonCache = json;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jsonCache;
	}

	public synchronized static String refreshJson(Boolean forceRefresh) {
		try {
			String json = AppDataStore.getInstance().loadAllFriends();
			// Unlike getCachedJson, this always rereads the file, and a failure keeps the
			// previously cached text.
			new JSONObject(json);
			jsonCache = json;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jsonCache;
	}

	public synchronized static Map<String, JSONObject> getJsonObjects() {
		// Filled only while empty, from the contacts file parsed by Gson into JSONObject values,
		// so later changes to that file are not picked up.
		if (jsonObjects.size() == 0) {
			try {
				String contactsJson = AppDataStore.getInstance().loadContacts();
				Gson gson = new GsonBuilder().create();
				Map<String, JSONObject> dataMap = gson.fromJson(contactsJson,
						new JsonMapTypeToken().getType());
				Object[] keys = dataMap.keySet().toArray();
				for (Object key : keys) {
					jsonObjects.put((String) key, dataMap.get(key));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return jsonObjects;
	}

}
