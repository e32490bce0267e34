package me.fenvimex.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file, read and written by AppPreferences.
 */
class PrefsWrapper {
	/**
	 * Renaming this file makes every stored value unreachable, so existing installs would fall
	 * back to defaults.
	 */
	private static final String PREFS_NAME = "fenvimex_prefs";
	private final SharedPreferences prefs;

	PrefsWrapper(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Changes made through the returned editor are stored only after commit or apply.
	 */
	SharedPreferences.Editor edit() {
		return prefs.edit();
	}

	int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}
}
