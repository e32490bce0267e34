package com.jalletix.appnap;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Shared-preference store using the package-named file. getInstance returns null until init runs,
 * and later init calls are ignored.
 */
class KillerPrefs {

	static final String ACTION_TASK_FINISHED = "com.jalletix.killer.taskfinished";
	static final String ACTION_DEVICE_UNLOCKED = "com.jalletix.killer.DEVICE_UNLOCKED";
	static final String ACTION_DONE_WITH = "com.jalletix.killer.done.with";
	static final String EXTRA_NEW_APP_NAME = "com.jalletix.killer.newappname";
	static final String ACTION_NEW_APP_LAUNCHED = "com.jalletix.killer.newapplaunched";
	
	static final String KEY_LAST_PROCESSED_PACKAGE = "LAST_PROCESSED_PACKAGE";
	static final String KEY_FIRST_TIME_KILLER = "FIRST_TIME_KILLER";
	static final String KEY_APP_LIST = "APPLIST";
	static final String KEY_PROCESSED_APP_LIST = "PROCESSED_APPLIST";
	static final String KEY_CURRENT_INDEX = "CURRENT_INDEX";
	static final String KEY_TOTAL_PACKAGE = "TOTAL_PACKAGE";
	private SharedPreferences prefs;
	private static KillerPrefs instance = null;

	static void init(Context ctx)
	{
		if(instance == null)
			instance = new KillerPrefs(ctx);
	}
	
	static KillerPrefs getInstance()
	{
		return instance;
	}
	
	private KillerPrefs(Context ctx)
	{
        prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * True until markFirstMail is called, since an absent key reads as false.
	 */
	Boolean isFirstMail() {
		return !prefs.getBoolean("first_mail",false);
	}
	
	void markFirstMail() {
		prefs.edit().putBoolean("first_mail", true).commit();
	}
	
	/**
	 * Same rule: first time until markFirstTimeKiller stores true.
	 */
	Boolean isFirstTimeKiller() {
		return !prefs.getBoolean(KEY_FIRST_TIME_KILLER,false);
	}
	
	void markFirstTimeKiller() {
		prefs.edit().putBoolean(KEY_FIRST_TIME_KILLER, true).commit();
	}
	
	
	/**
	 * Stored as a set, so duplicates collapse and order is lost. getAppList returns items in set
	 * iteration order.
	 */
	void setAppList(final ArrayList<String> apps) {
		final Set<String> mySet = new HashSet<String>(apps);
		prefs.edit().putStringSet(KEY_APP_LIST, mySet).commit();
	}
	
	/**
	 * Returns an empty list, never null, when nothing is stored.
	 */
	ArrayList<String> getAppList() {
		Set<String> mySet = prefs.getStringSet(KEY_APP_LIST, null);
		final ArrayList<String> arrayList = new ArrayList<String>();
		if(mySet != null) {
			final Iterator<String> iterator = mySet.iterator();
			while(iterator.hasNext()) {
				arrayList.add(iterator.next());
			}
		}
		
		return arrayList;
	}
	
	/**
	 * Same set semantics as the app list: no duplicates and no order.
	 */
	void setProcessedAppList(final ArrayList<String> apps) {
		final Set<String> mySet = new HashSet<String>(apps);
		prefs.edit().putStringSet(KEY_PROCESSED_APP_LIST, mySet).commit();
	}
	
	ArrayList<String> getProcessedAppList() {
		Set<String> mySet = prefs.getStringSet(KEY_PROCESSED_APP_LIST, null);
		final ArrayList<String> arrayList = new ArrayList<String>();
		if(mySet != null) {
			final Iterator<String> iterator = mySet.iterator();
			while(iterator.hasNext()) {
				arrayList.add(iterator.next());
			}
		}
		
		return arrayList;
	}
	/**
	 * getLastProcessedPackage returns null when no package has been stored.
	 */
	void setLastProcessedPackage(final String pkg) {
		prefs.edit().putString(KEY_LAST_PROCESSED_PACKAGE, pkg).commit();
	}
	
	String getLastProcessedPackage() {
		return prefs.getString(KEY_LAST_PROCESSED_PACKAGE, null);
	}
	
	/**
	 * Read then write, so concurrent callers can lose an increment.
	 */
	void incrementCurrentIndex() {
		final int currentIndex = this.getCurrentIndex();
		setCurrentIndex(currentIndex+1);
	}
	
	void resetCurrentIndex() {
		setCurrentIndex(0);
	}
	
	private void setCurrentIndex(final int val) {
		prefs.edit().putInt(KEY_CURRENT_INDEX, val).commit();
	}
	
	/**
	 * Defaults to 0 when no value has been stored.
	 */
	int getCurrentIndex() {
		return prefs.getInt(KEY_CURRENT_INDEX, 0);
	}
	
	void setTotalPackage(final int count) {
		prefs.edit().putInt(KEY_TOTAL_PACKAGE, count).commit();
	}
	
	int getTotalPackage() {
		return prefs.getInt(KEY_TOTAL_PACKAGE, 0);
	}

    void setLastApp(final String pkg) {
        prefs.edit().putString("LAST_APP",pkg).commit();
    }

    /**
     * Returns null when no last app has been stored.
     */
    String getLastApp() {
        return prefs.getString("LAST_APP",null);
    }

    /**
     * Returns null until setMixpanelId has been called.
     */
    public String getMixpanelId() {return prefs.getString("MIXPANEL_ID",null);}

    public void setMixpanelId(final String id) {
        prefs.edit().putString("MIXPANEL_ID",id).commit();
    }
}
