/*
 * Keeps the app's persisted settings and one-time flags in one key-value store reached through a
 * PrefsWrapper, behind a process-wide singleton. initialize or getOrCreate builds the single
 * instance from the first Context passed in, and getInstance hands it out afterwards, so one of
 * those two must run before getInstance is relied on. Nearly every member is a getter or setter
 * over one string key: setters chain edit(), a put, remove or clear, then commit(), and most
 * return the boolean commit() yields, while getters read with a fixed default that stands for
 * never written. A few methods build keys from their arguments, and the country getters and the
 * two link builders can answer without reading the store.
 */
package me.fenvimex.prefs;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Calendar;

import junit.framework.Assert;

import me.fenvimex.util.FenviMexUtils;

/**
 * One instance per process: the constructor is private, and the static instance field is assigned
 * only by initialize and getOrCreate, each only while it is still null.
 */
public class AppPreferences {
	/**
	 * Backing store for every getter and setter, built in the constructor from the same Context
	 * that is kept in context.
	 */
	private PrefsWrapper prefs;

	/**
	 * Stores the numeric version under "app_version" and returns whatever commit() reports for the
	 * write.
	 */
	public boolean setAppVersion(int keyValue){		
		return prefs.edit().putInt("app_version", keyValue).commit();
	}
	
	public boolean setFreeMem(int keyValue){
		return prefs.edit().putInt("FREE_MEM_", keyValue).commit();
	}
	
	/**
	 * Returns 0 when nothing was stored, so a stored 0 and a missing value look the same to
	 * callers.
	 */
	public int getFreeMem(){
		return prefs.getInt("FREE_MEM_", 0);
	}
		
	/**
	 * Defaults to Integer.MIN_VALUE rather than 0, so a caller can tell a version that was never
	 * stored from a real stored value. The key differs from the "APP_VERSION" string used by
	 * setAppVersionName, so the number and the name never overwrite each other.
	 */
	public int getAppVersion(){
		return prefs.getInt("app_version", Integer.MIN_VALUE);
	}
	
	public boolean setGcmRegId(String keyValue){
		return prefs.edit().putString("gcm_reg_id", keyValue).commit();
	}
	
	/**
	 * Returns the empty string, not null, when no id was stored, so callers must test for
	 * emptiness rather than for null.
	 */
	public String getGcmRegId(){
		return prefs.getString("gcm_reg_id", "");
	}
	
	/**
	 * One-way flag: this class only ever writes true here; removeKey, clearAll or wipe are the
	 * only ways back to the false default.
	 */
	public Boolean setJoinedPushSent(){
		return prefs.edit().putBoolean("joined_push_sent", true).commit();
	}
	
	public Boolean getJoinedPushSent(){
		return prefs.getBoolean("joined_push_sent", false);
	}
	
	/**
	 * Set once by initialize or getOrCreate and never reset, so it lasts for the rest of the
	 * process; clearAll and wipe empty the store but keep this object.
	 */
	private static AppPreferences instance = null;
	
	/**
	 * Used by the system-service lookup in saveSimCountry, the not-null assertions in the country
	 * setters and the package name in the two link builders.
	 */
	private Context context = null;
	
	/**
	 * The Context given here is the one every later call uses, since no other code path replaces
	 * either field.
	 */
	private AppPreferences(Context context) {
		super();
		prefs = new PrefsWrapper(context);
		this.context = context;
			
	}
	
	/**
	 * Creates the instance only on the first call; a later call with a different Context is
	 * ignored and the first Context stays in use.
	 */
	public static void initialize(Context context){
		if (instance == null)
			instance = new AppPreferences(context);
	}
	
	/**
	 * Returns null until initialize or getOrCreate has run at least once; it never creates the
	 * instance itself.
	 */
	public static AppPreferences getInstance(){
		return instance;
	}
	
	private static final String _FIRST_APP_DAILIES_ = "_FIRST_APP_DAILIES_";
	/**
	 * Defaults to true, so a fresh or cleared store reports a first run until
	 * setFirstAppDailiesDone writes false.
	 */
	public boolean isFirstAppDailies(){
		return prefs.getBoolean(_FIRST_APP_DAILIES_, true);
	}
	
	public boolean setFirstAppDailiesDone(){
		return prefs.edit().putBoolean(_FIRST_APP_DAILIES_, false).commit();
	}
	
	/**
	 * Returns 0 when setFriendsAtInstall has never run.
	 */
	public int getFriendsAtInstall(){
		return prefs.getInt("FRIENDS_AT_INSTALL_", 0);
	}
	
	public boolean setFriendsAtInstall(int friends){
		return prefs.edit().putInt("FRIENDS_AT_INSTALL_", friends).commit();
	}
	
	/**
	 * Builds the singleton on first use like initialize, then returns it, so unlike getInstance it
	 * does not return null; ctx is ignored when an instance already exists.
	 */
	public static AppPreferences getOrCreate(Context ctx){
		if (instance == null)
			instance = new AppPreferences(ctx);
		
		return instance;
	}
	
	/**
	 * Empties the whole store, the same operation as wipe. Getters with a true default, such as
	 * isSoundEnabled, go back to true, and all others return their false, zero or null defaults.
	 */
	public void clearAll(){
		prefs.edit().clear().commit();
	}
	
	/**
	 * Overwrites any earlier number; the matching getter returns null until this has been called.
	 */
	public boolean setNumber(String keyValue){
		return prefs.edit().putString("number", keyValue).commit();
	}

	/**
	 * One-way flag like joined_push_sent: only true is written by this class.
	 */
	public boolean setMigrationNotificationShown(){
		return prefs.edit().putBoolean("MIGRATION_NOTIFICATION_SHOWN", true).commit();
	}
	
	public Boolean isMigrationNotificationShown(){
		return prefs.getBoolean("MIGRATION_NOTIFICATION_SHOWN", false);
	}
	
	public String getNumber(){
		return prefs.getString("number", null);
	}

	//set rate us dialog
	public Boolean setRateUsDialogShown(Boolean keyvalue){
		return prefs.edit().putBoolean("RateUsDialogShown", keyvalue).commit();
	}

	//is rate us dialog
	public Boolean isRateUsDialogShown(){
		return prefs.getBoolean("RateUsDialogShown",false);
	}
	
	//set rate us dialog
	public Boolean setShowRateUsDialog(Boolean keyvalue){
		return prefs.edit().putBoolean("ShowRateUsDialog", keyvalue).commit();
	}

	//is rate us dialog
	public Boolean isShowRateUsDialog(){
		return prefs.getBoolean("ShowRateUsDialog",false);
	}
	
	/**
	 * Stored under "mvc" as given; getMvc returns null when nothing was stored.
	 */
	public boolean setMvc(String mvc) {
		return prefs.edit().putString("mvc", mvc).commit();
	}

	public String getMvc() {
		return prefs.getString("mvc",null);
	}

	/**
	 * Writes true only; nothing in this class writes false under "valid", so isValid stays true
	 * until the key is removed or the store is cleared.
	 */
	public boolean setValid(){
		return prefs.edit().putBoolean("valid", true).commit();
	}
	public boolean isValid(){
		return prefs.getBoolean("valid", false);
	}

	/**
	 * Defaults to false until setUserCreated runs.
	 */
	public boolean isUserCreated() {
		return prefs.getBoolean("usercreated",false);
	}

	public boolean setUserCreated() {
		return prefs.edit().putBoolean("usercreated",true).commit();
	}

	/**
	 * Reads the SIM's ISO country code from TelephonyManager and stores it upper-cased under
	 * "country", the same key that setCountry writes and getCountry reads. Returns false without
	 * writing when the code is null or empty, otherwise commit()'s result; for example a code of
	 * "in" is stored as "IN".
	 */
	public boolean saveSimCountry() {
		
		boolean hasSavedCountry = false;

		// junit's Assert throws an AssertionFailedError when context is null, so the method stops
		// before anything is read or written.
		Assert.assertNotNull(context);
		TelephonyManager tel = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		String country = tel.getSimCountryIso();

		// A null or empty code leaves any earlier stored country untouched, and the method returns
		// false.
		if (country != null && country.length() > 0) {
			country = country.toUpperCase();
			
			hasSavedCountry = prefs.edit().putString("country", country)
					.commit();
		}
		
		return hasSavedCountry;
		
	}
	
	/**
	 * A null value writes nothing and returns false, so a stored name cannot be cleared through
	 * this setter; any other value is stored as given, without case changes.
	 */
	public boolean setCountryName(String value) {

		boolean hasSavedCountry = false;

		// Throws before the null check when context is null, even though only the store is used
		// afterwards.
		Assert.assertNotNull(context);
		if (value != null) {
			hasSavedCountry = prefs.edit().putString("country_name", value).commit();
		}
		
		return hasSavedCountry;
		
	}
	
	/**
	 * Unlike the country code, the name keeps whatever case setCountryName was given.
	 */
	public String getCountryName() {
		
		// On a build whose Build.PRODUCT equals "sdk", ignoring case, the fixed name is returned
		// and the stored one is never read; elsewhere null means nothing was stored.
		if (Build.PRODUCT.equalsIgnoreCase("sdk")){
			return "India";
		} else {
			return prefs.getString("country_name",null);
		}
	}
	
	/**
	 * A null value writes nothing and returns false; otherwise the value is upper-cased before
	 * storing, so "in" becomes "IN".
	 */
	public boolean setCountryCode(String value) {

		boolean hasSavedCountryCode = false;

		Assert.assertNotNull(context);
		if (value != null) {
			value = value.toUpperCase();
			hasSavedCountryCode = prefs.edit().putString("country_code", value).commit();
		}
		
		return hasSavedCountryCode;
		
	}
	
	/**
	 * Null when setCountryCode has never stored a non-null value.
	 */
	public String getCountryCode() {
		return prefs.getString("country_code",null);
	}
	
	/**
	 * Shares the "country" key with saveSimCountry, so whichever of the two ran last decides what
	 * getCountry returns. Null input writes nothing and returns false; other input is upper-cased
	 * first.
	 */
	public boolean setCountry(String country) {

		boolean hasSavedCountry = false;

		Assert.assertNotNull(context);
		if (country != null) {
			country = country.toUpperCase();
			hasSavedCountry = prefs.edit().putString("country", country).commit();
		}
		
		return hasSavedCountry;
		
	}
	
	public String getCountry() {

		// On a build whose Build.PRODUCT equals "sdk", ignoring case, returns the fixed upper-case
		// code without reading the store, matching the upper-case form the setters write.
		if (Build.PRODUCT.equalsIgnoreCase("sdk")){
			return "IN";
		} else {
			return prefs.getString("country",null);
		}
	}
	
	//global sync
	public void setSynced() {
		// The commit() result is discarded, so callers of setSynced cannot learn whether the write
		// succeeded.
		prefs.edit().putBoolean("SYNCED", true).commit();
	}

	public Boolean isSynced() {
		return this.prefs.getBoolean("SYNCED", false);
	}
	
	/**
	 * Holds milliseconds since the epoch from the device clock.
	 */
	private static final String LAST_RUN_TIMESTAMP = "LAST_RUN_TIMESTAMP";
	/**
	 * 0 means updateLastRunTimestamp has never run.
	 */
	public long getLastRunTimestamp() {
		return this.prefs.getLong(LAST_RUN_TIMESTAMP, 0);
	}
	
	/**
	 * Reads the current device time at call time; the caller passes no value.
	 */
	public void updateLastRunTimestamp() {
		prefs.edit().putLong(LAST_RUN_TIMESTAMP,Calendar.getInstance().getTimeInMillis()).commit();
	}
	
	public void setLoginDone() {
		prefs.edit().putBoolean("LOGIN_DONE", true).commit();
	}
	
	public Boolean isLoginDone() {
		return prefs.getBoolean("LOGIN_DONE", false);
	}
	
	/**
	 * Unlike the one-way flags, FIRST_SYNC can be turned on by markFirstSync and off again by
	 * clearFirstSync.
	 */
	public Boolean isFirstSync() {
		return prefs.getBoolean("FIRST_SYNC", false);
	}
	
	public Boolean clearFirstSync() {
		return prefs.edit().putBoolean("FIRST_SYNC", false).commit();
	}
	
	public Boolean markFirstSync() {
		return prefs.edit().putBoolean("FIRST_SYNC", true).commit();
	}
	
	//for self avatar url
	private static final String AVATAR_URL = "AVATAR_URL";

	/**
	 * Holds the user's own avatar; per-friend avatars use separate keys built in
	 * setFriendAvatarUrl.
	 */
	public Boolean setAvatarUrl(String avatarurl) {
		return this.prefs.edit().putString(AVATAR_URL, avatarurl).commit();
	}
	
	public String getAvatarUrl() {
		return this.prefs.getString(AVATAR_URL, null);
	}
	
	/**
	 * The key is the friend id, an underscore and "AVATAR_URL"; for example id "42" gives
	 * "42_AVATAR_URL", so each friend has an independent entry in the same store.
	 */
	public Boolean setFriendAvatarUrl(String friendid, String avatarUrl) {
		return this.prefs.edit().putString(friendid + "_" + AVATAR_URL, avatarUrl).commit();
	}
	
	/**
	 * Builds the same key as setFriendAvatarUrl, so null comes back for any friend id never
	 * stored.
	 */
	public String getFriendAvatarUrl(String friendid) {
		return this.prefs.getString(friendid + "_" + AVATAR_URL, null);
	}
	

	//self name
	public Boolean setSelfName(String selfName) {
		return this.prefs.edit().putString("SELF_NAME", selfName).commit();
	}
	
	public String getSelfName() {
		return this.prefs.getString("SELF_NAME", null);
	}
	
	public Boolean setSelfInvited() {
		return this.prefs.edit().putBoolean("SELF_INVITED", true).commit();		
	}
	
	public Boolean setInvitedAll() {
		return this.prefs.edit().putBoolean("_INVITED_ALL_", true).commit();				
	}
	
	public Boolean isInvitedAll() {
		return this.prefs.getBoolean("_INVITED_ALL_",false);						
	}
	
	public Boolean isSelfInvited() {
		return this.prefs.getBoolean("SELF_INVITED",false);		
	}
	
	private static final String FIRST_LAUNCH = "FIRST_LAUNCH";

	/**
	 * Reads FIRST_LAUNCH with default false and negates it: before setFirstLaunch has run this
	 * returns true, and once setFirstLaunch has written true it returns false.
	 */
	public Boolean isNotFirstLaunch() {
		return !this.prefs.getBoolean(AppPreferences.FIRST_LAUNCH, false);
	}
	
	public Boolean setFirstLaunch() {
		return this.prefs.edit().putBoolean(AppPreferences.FIRST_LAUNCH, true).commit();
	}
	
	private static final String NEW_APP_SYNC = "NEW_APP_SYNC";
	/**
	 * NEW_APP_SYNC can be set here and turned off again by clearNewAppSync.
	 */
	public Boolean setNewAppSync() {
		return this.prefs.edit().putBoolean(AppPreferences.NEW_APP_SYNC, true).commit();
	}
	
	public Boolean isNewAppSync() {
		return this.prefs.getBoolean(AppPreferences.NEW_APP_SYNC,false);
	}
	
	public Boolean clearNewAppSync() {
		return this.prefs.edit().putBoolean(AppPreferences.NEW_APP_SYNC, false).commit();
	}
	
	/* sound / vibration settings */
	private static final String SETTING_PLAYING_MUSIC_BROADCAST_ = "SETTING_PLAYING_MUSIC_BROADCAST_";
	public Boolean setPlayingMusicBroadcast(Boolean broadcast) {
		return this.prefs.edit().putBoolean(SETTING_PLAYING_MUSIC_BROADCAST_, broadcast).commit();

	}
	
	/**
	 * Defaults to true, as do the sound, notification and vibration settings below, so each counts
	 * as on until a setter stores false.
	 */
	public Boolean isPlayingMusicBroadcast() {
		return this.prefs.getBoolean(SETTING_PLAYING_MUSIC_BROADCAST_,true);		
	}
	
	private static final String SETTING_SOUND = "SETTING_SOUND";
	public Boolean setSoundEnabled(Boolean enabled) {
		return this.prefs.edit().putBoolean(SETTING_SOUND, enabled).commit();

	}
	
	public Boolean isSoundEnabled() {
		return this.prefs.getBoolean(SETTING_SOUND,true);		
	}
	
	private static final String SETTING_NOTIFICATION = "SETTING_NOTIFICATION";
	public Boolean setNotificationEnabled(Boolean enabled) {
		return this.prefs.edit().putBoolean(SETTING_NOTIFICATION, enabled).commit();

	}

	public Boolean isNotificationEnabled() {
		return this.prefs.getBoolean(SETTING_NOTIFICATION,true);		
	}
	
	private static final String SETTING_VIBRATION = "SETTING_VIBRATION";
	public Boolean setVibrationEnabled(Boolean enabled) {
		return this.prefs.edit().putBoolean(SETTING_VIBRATION, enabled).commit();

	}

	public Boolean isVibrationEnabled() {
		return this.prefs.getBoolean(SETTING_VIBRATION,true);		
	}
	
	private static final String NOTIFICATION_SENT_FOR = "NOTIFICATION_SENT_FOR";
	/**
	 * Holds one string only; each call replaces the previous value.
	 */
	public Boolean setNotificationSentFor(String notificationSentFor) {
		return this.prefs.edit().putString(NOTIFICATION_SENT_FOR, notificationSentFor).commit();

	}
	
	public String getNotificationSentFor() {
		return this.prefs.getString(NOTIFICATION_SENT_FOR,null);		
	}

	/**
	 * Removes any key by name, including the keys behind the named getters, which then return
	 * their defaults.
	 */
	public boolean removeKey(String key) {
		return this.prefs.edit().remove(key).commit();

	}

	/**
	 * Stores the key as its own value, so getValue(key) returns the key once marked and null
	 * otherwise; with removeKey this pair works as a set of string markers.
	 */
	public boolean markKey(String key) {
		return this.prefs.edit().putString(key, key).commit();

	}
	
	/**
	 * Reads any string key, so it also returns values written by the named string setters when
	 * given their key.
	 */
	public String getValue(String key) {
		return this.prefs.getString(key, null);

	}
	
	private static final String SELECTED_CATEGORIES = "SELECTED_CATEGORIES";
	public boolean setSelectedCategories(String categories) {
		return this.prefs.edit().putString(SELECTED_CATEGORIES, categories).commit();

	}

	public String getSelectedCategories() {
		return this.prefs.getString(SELECTED_CATEGORIES, null);

	}
	
	private static final String FENVIMEX_PENDING_NOTIFICATION = "FENVIMEX_PENDING_NOTIFICATION";
	public boolean setFenvimexPendingNotification(String type) {
		return this.prefs.edit().putString(FENVIMEX_PENDING_NOTIFICATION, type).commit();

	}
	
	public String getFenvimexPendingNotification() {
		return this.prefs.getString(FENVIMEX_PENDING_NOTIFICATION, null);

	}
	
	private static final String FENVIMEX_COACHMARK_ = "FENVIMEX_COACHMARK_";
	public boolean setCoachmarkShown(int coachmarkType) {
		// One flag per coachmark type, keyed by appending the number. For example, type 3 gives
		// "FENVIMEX_COACHMARK_3".
		return this.prefs.edit().putBoolean(FENVIMEX_COACHMARK_ + coachmarkType, true).commit();

	}
	
	/**
	 * Each type is an independent flag, false for any type never passed to setCoachmarkShown.
	 */
	public boolean isCoachmarkShown(int coachmarkType) {
		return this.prefs.getBoolean(FENVIMEX_COACHMARK_ + coachmarkType, false);

	}

	private static final String SMS_VERIFICATION_MANUAL = "SMS_VERIFICATION_MANUAL";
	/**
	 * The stored value is what isSmsVerificationManual returns, false when never stored.
	 */
	public boolean setSmsVerificationManual(Boolean manual) {
		return this.prefs.edit().putBoolean(SMS_VERIFICATION_MANUAL, manual).commit();

	}
	
	public boolean isSmsVerificationManual() {
		return this.prefs.getBoolean(SMS_VERIFICATION_MANUAL, false);

	}
	
	private static final String DISCOVER_URL = "DISCOVER_URL";
	public boolean setDiscoverUrl(String url) {
		return this.prefs.edit().putString(DISCOVER_URL, url).commit();

	}
	
	public String getDiscoverUrl() {
		return this.prefs.getString(DISCOVER_URL, null);

	}
	
	private static final String DISCOVER_DATA = "DISCOVER_DATA";
	public boolean setDiscoverData(String data) {
		return this.prefs.edit().putString(DISCOVER_DATA, data).commit();

	}
	
	public String getDiscoverData() {
		return this.prefs.getString(DISCOVER_DATA, null);

	}
	
	private static final String MYAPPS_FIRST_ = "MYAPPS_FIRST_";
	/**
	 * Defaults to true; clearMyAppsFirst writes false, and nothing here writes true again except
	 * clearing the store.
	 */
	public boolean isMyAppsFirst() {
		return this.prefs.getBoolean(MYAPPS_FIRST_, true);
	}
	
	public boolean clearMyAppsFirst() {
		return this.prefs.edit().putBoolean(MYAPPS_FIRST_, false).commit();
	}
	
	private static final String MYAPPS_SYNC_COMPLETE_= "MYAPPS_SYNC_COMPLETE_";
	/**
	 * Defaults to false until setMyAppsSyncComplete runs; the music flag below is tracked
	 * separately under its own key.
	 */
	public boolean isMyAppsSyncComplete() {
		return this.prefs.getBoolean(MYAPPS_SYNC_COMPLETE_, false);
	}
	
	public boolean setMyAppsSyncComplete() {
		return this.prefs.edit().putBoolean(MYAPPS_SYNC_COMPLETE_, true).commit();
	}

	private static final String MYMUSIC_SYNC_COMPLETE_= "MYMUSIC_SYNC_COMPLETE_";
	public boolean isMyMusicSyncComplete() {
		return this.prefs.getBoolean(MYMUSIC_SYNC_COMPLETE_, false);
	}
	
	public boolean setMyMusicSyncComplete() {
		return this.prefs.edit().putBoolean(MYMUSIC_SYNC_COMPLETE_, true).commit();
	}
	
	private static final String CASE="CASE";
	/**
	 * Stored under "CASE" as given; getCase returns null when nothing was stored.
	 */
	public boolean setCase(String thisCase)
	{
		return this.prefs.edit().putString(CASE, thisCase).commit();
	}
	
	public String getCase()
	{
		return this.prefs.getString(CASE, null);
	}
	
	private static final String CONTACTS_FIRST_ = "CONTACTS_FIRST_";
	/**
	 * Stores the given value, so this flag can be turned on and off, unlike GCM_FIRST_, which
	 * setGcmFirst only turns on.
	 */
	public boolean setContactsFirst(Boolean contactsFirst)
	{
		return this.prefs.edit().putBoolean(CONTACTS_FIRST_, contactsFirst).commit();
	}
	
	public boolean isContactsFirst()
	{
		return this.prefs.getBoolean(CONTACTS_FIRST_, false);
	}
	private static final String APPS_FIRST_ = "APPS_FIRST_";
	public boolean setAppsFirst(Boolean appsFirst)
	{
		return this.prefs.edit().putBoolean(APPS_FIRST_, appsFirst).commit();
	}
	
	private static final String GCM_FIRST_ = "GCM_FIRST_";
	public boolean isGcmFirst() {
		return this.prefs.getBoolean(GCM_FIRST_, false);
	}
	
	public boolean setGcmFirst() {
		return this.prefs.edit().putBoolean(GCM_FIRST_, true).commit();
	}
	
	/**
	 * Reads the flag setAppsFirst writes, false by default.
	 */
	public boolean isAppsFirst()
	{
		return this.prefs.getBoolean(APPS_FIRST_, false);
	}
	
	// Last launched screen
	private static final String LAST_LAUNCHED_SCREEN_ = "LAST_LAUNCHED_SCREEN_";
	public boolean setLastLaunchedScreen(int value)
	{
		return this.prefs.edit().putInt(LAST_LAUNCHED_SCREEN_, value).commit();
	}
	
	public int getLastLaunchedScreen()
	{
		// Returns -1 when no screen has been stored, so callers can tell that case from any stored
		// value other than -1.
		return this.prefs.getInt(LAST_LAUNCHED_SCREEN_, -1);
	}
	
	private static final String PERSONA_ = "PERSONA_";
	/**
	 * PERSONA_, PERSONA_OBJ and PERSONA_URL are three separate keys, so setting one leaves the
	 * others unchanged.
	 */
	public boolean setPersona(String value)
	{
		return this.prefs.edit().putString(PERSONA_, value).commit();
	}

	private static final String PERSONA_OBJ = "PERSONA_OBJ";
	public boolean setPersonaObj(String value) {
		return this.prefs.edit().putString(PERSONA_OBJ, value).commit();
	}

	public String getPersonaObj() {
		return this.prefs.getString(PERSONA_OBJ, null);
	}

	public String getPersona()
	{
		return this.prefs.getString(PERSONA_, null);
	}
	
	private static final String PERSONA_URL = "PERSONA_URL";
	public boolean setPersonaUrl(String value)
	{
		return this.prefs.edit().putString(PERSONA_URL, value).commit();
	}
	
	public String getPersonaUrl()
	{
		return this.prefs.getString(PERSONA_URL, null);
	}

	private static final String FBToken_ = "FBToken_";
	/**
	 * Stored as given under "FBToken_"; getFbToken returns null when nothing was stored.
	 */
	public boolean setFbToken(String value)
	{
		return this.prefs.edit().putString(FBToken_, value).commit();
	}
	
	public String getFbToken()
	{
		return this.prefs.getString(FBToken_, null);
	}

	private static final String MyFriendsApps_Source = "MyFriendsApps_Source";
	public boolean setMyFriendsAppsSource(String value)
	{
		return this.prefs.edit().putString(MyFriendsApps_Source, value).commit();
	}
	
	public String getMyFriendsAppsSource()
	{
		return this.prefs.getString(MyFriendsApps_Source, null);
	}

	/**
	 * The same operation as clearAll: every key goes, and the singleton keeps its store and
	 * context.
	 */
	public void wipe() {
		this.prefs.edit().clear().commit();
		
	}
	
	private static final String SOPHIE_FIRST_ = "SOPHIE_FIRST_";
	public boolean isSophieFirst() {
		return this.prefs.getBoolean(SOPHIE_FIRST_, false);
	}
	
	public boolean setSophieFirst() {
		return prefs.edit().putBoolean(SOPHIE_FIRST_, true).commit();
	}

	private static final String FRIENDSFOUND_FIRST_ = "FRIENDSFOUND_FIRST_";
	public boolean isFriendsFoundFirst() {
		return this.prefs.getBoolean(FRIENDSFOUND_FIRST_, false);
	}
	
	public boolean setFriendsFoundFirst() {
		return prefs.edit().putBoolean(FRIENDSFOUND_FIRST_, true).commit();
	}

	private static final String APPDAILIES_BAR_FIRST_ = "APPDAILIES_BAR_FIRST_";
	public boolean isAppDailiesBarFirst() {
		return this.prefs.getBoolean(APPDAILIES_BAR_FIRST_, false);
	}
	
	public boolean setAppDailiesBarFirst() {
		return prefs.edit().putBoolean(APPDAILIES_BAR_FIRST_, true).commit();
	}
	
	private static final String APPDAILIES_LAST_UPDATED_ = "APPDAILIES_LAST_UPDATED_";
	/**
	 * Returns 0 when never set; the caller supplies the value, unlike updateCleanupLastUpdated,
	 * which reads the device clock.
	 */
	public long getAppDailiesLastUpdated() {
		return this.prefs.getLong(APPDAILIES_LAST_UPDATED_, 0);
	}
	
	public boolean setAppDailiesLastUpdated(long lastUpdated) {
		return prefs.edit().putLong(APPDAILIES_LAST_UPDATED_, lastUpdated).commit();
	}
	
	private static final String APPDAILIES_LAST_NOTIFICATION_ = "APPDAILIES_LAST_NOTIFICATION_";
	public String getAppDailiesLastNotification() {
		return this.prefs.getString(APPDAILIES_LAST_NOTIFICATION_, null);
	}
	
	public boolean setAppDailiesLastNotification(String lastNotification) {
		return prefs.edit().putString(APPDAILIES_LAST_NOTIFICATION_, lastNotification).commit();
	}
	
	private static final String APPDAILIES_PENDING_ = "APPDAILIES_PENDING_";
	/**
	 * Stores the given value, so pending can be set and cleared, and reads false when never
	 * stored.
	 */
	public Boolean isAppDailiesPending() {
		return this.prefs.getBoolean(APPDAILIES_PENDING_, false);
	}
	
	public boolean setAppDailiesPending(Boolean pending) {
		return prefs.edit().putBoolean(APPDAILIES_PENDING_, pending).commit();
	}
	
	private static final String REFERRER_DATA = "REFERRER_DATA";
	public boolean setReferrerData(String referrerData) {
		return this.prefs.edit().putString(REFERRER_DATA, referrerData).commit();
	}
	
	public String getReferrerData() {
		return this.prefs.getString(REFERRER_DATA, null);
	}
	
	private static final String SMS_CONFIG = "SMS_CONFIG";
	public boolean setSmsConfig(String smsConfig) {
		return this.prefs.edit().putString(SMS_CONFIG, smsConfig).commit();
	}
	
	public String getSmsConfig() {
		return this.prefs.getString(SMS_CONFIG, null);
	}
	
	private static final String _NOTIFICATION_ = "_NOTIFICATION_";
	public boolean setNotification(String data) {
		return this.prefs.edit().putString(_NOTIFICATION_, data).commit();
	}
	
	public String getNotification() {
		return this.prefs.getString(_NOTIFICATION_, null);
	}
	
	private static final String IDENTIFIED = "IDENTIFIED";
	/**
	 * Defaults to false; setIdentified turns it on and discards commit()'s result.
	 */
	public boolean isIdentified() {
		return this.prefs.getBoolean(IDENTIFIED, false);
	}
	
	public void setIdentified() {
		prefs.edit().putBoolean(IDENTIFIED, true).commit();
	}
	
	private static final String MIXPANEL_ID = "MIXPANEL_ID";

	public String getMixpanelId() {
		return this.prefs.getString(MIXPANEL_ID, null);
	}
	
	/**
	 * The commit() result is discarded, unlike most setters here.
	 */
	public void setMixpanelId(String mixpanelId) {
		prefs.edit().putString(MIXPANEL_ID,mixpanelId).commit();
	}
	
	private static final String APP_VERSION_NAME = "APP_VERSION";
	/**
	 * The key string is "APP_VERSION", which differs from the lowercase "app_version" key used by
	 * setAppVersion, so the name and the number are kept separately.
	 */
	public boolean setAppVersionName(String versionName) {
		return prefs.edit().putString(APP_VERSION_NAME, versionName).commit();
	}
	
	public String getAppVersionName() {
		return this.prefs.getString(APP_VERSION_NAME, null);		
	}
	
	/**
	 * Builds the link from a fixed prefix, this app's package name and fixed query parameters;
	 * nothing is read from or written to the store, and only the final campaign parameter differs
	 * from getAskOnFbLink.
	 */
	public String getPersonaInviteLink()
	{
		return "http://go.onelink.me/" + this.context.getPackageName() + "?pid=Social_Facebook&c=Persona";
	}
	
	public String getAskOnFbLink()
	{
		return "http://go.onelink.me/" + this.context.getPackageName() + "?pid=Social_Facebook&c=AskOnFB";
	}
	
	/**
	 * The key string begins with an underscore; the count reads 0 when never stored.
	 */
	private static final String LAST_CHANGED_CONTACTS = "_LAST_CHANGED_CONTACTS";
	public boolean setLastChangedContacts(int count) {
		return this.prefs.edit().putInt(LAST_CHANGED_CONTACTS, count).commit();
	}
	
	public int getLastChangedContacts() {
		return this.prefs.getInt(LAST_CHANGED_CONTACTS, 0);
	}
	
	private static final String WHATSAPP_INVITE_IMG_PATH = "whatsapp_invite_img_path";
	public boolean setWhatsappInviteImgPath(String path) {
		return this.prefs.edit().putString(WHATSAPP_INVITE_IMG_PATH, path).commit();
	}
	
	public String getWhatsappInviteImgPath() {
		return this.prefs.getString(WHATSAPP_INVITE_IMG_PATH, null);
	}
	

	private static final String WHATSAPP_INVITE_TEXT = "whatsapp_invite_text";
	public boolean setWhatsappInviteText(String text) {
		return this.prefs.edit().putString(WHATSAPP_INVITE_TEXT, text).commit();
	}
	
	public String getWhatsappInviteText() {
		return this.prefs.getString(WHATSAPP_INVITE_TEXT, null);
	}
	
	private static final String WHATSAPP_IMAGE = "b_whatsapp_image";
	/**
	 * The stored value is what isWhatsappImage returns, false when never stored.
	 */
	public boolean setWhatsappImage(Boolean enable) {
		return this.prefs.edit().putBoolean(WHATSAPP_IMAGE, enable).commit();
	}
	
	public boolean isWhatsappImage() {
		return this.prefs.getBoolean(WHATSAPP_IMAGE, false);
	}
	
	//CleanUp
	private static final String CLEANUP_DLG_SHOWN_ = "CLEANUP_DLG_SHOWN_";
	/**
	 * Defaults to false until setCleanupDlgShown runs.
	 */
	public Boolean isCleanupDlgShown() {
		return this.prefs.getBoolean(CLEANUP_DLG_SHOWN_, false);
	}

	public boolean setCleanupDlgShown() {
		return this.prefs.edit().putBoolean(CLEANUP_DLG_SHOWN_, true).commit();
	}

	private static final String CLEANUP_BOOSTER_ENABLED_ = "CLEANUP_BOOSTER_ENABLED_";
	/**
	 * Defaults to true, so the booster counts as enabled until a setter stores false.
	 */
	public Boolean isCleanupBoosterEnabled() {
		return this.prefs.getBoolean(CLEANUP_BOOSTER_ENABLED_, true);
	}

	public boolean setCleanupBoosterEnabled(Boolean enable) {
		return this.prefs.edit().putBoolean(CLEANUP_BOOSTER_ENABLED_, enable).commit();
	}

	private static final String CLEANUP_LAST_UPDATED_ = "CLEANUP_LAST_UPDATED_";
	public long getCleanupLastUpdated() {
		return this.prefs.getLong(CLEANUP_LAST_UPDATED_, 0);
	}

	/**
	 * Stores the current device time in milliseconds; getCleanupLastUpdated returns 0 when this
	 * has never run.
	 */
	public boolean updateCleanupLastUpdated() {
		return this.prefs.edit().putLong(CLEANUP_LAST_UPDATED_,Calendar.getInstance().getTimeInMillis()).commit();
	}

	private static final String CLEANUP_BOOSTER_TYPE_ = "CLEANUP_BOOSTER_TYPE_";
	/**
	 * Defaults to 1 when no type has been stored.
	 */
	public int getCleanupBoosterType() {
		return this.prefs.getInt(CLEANUP_BOOSTER_TYPE_, 1);
	}

	public boolean setCleanupBoosterType(int type) {
		return this.prefs.edit().putInt(CLEANUP_BOOSTER_TYPE_, type).commit();
	}
	
	//App Nap App
	private static final String APPNAP_LOADED_ = "APPNAP_LOADED_";
	public boolean isAppNapLoaded()
	{
		return this.prefs.getBoolean(APPNAP_LOADED_, false);
	}
	/**
	 * Both setters for this flag discard commit()'s result and return nothing.
	 */
	public void setAppNapLoaded()
	{
		this.prefs.edit().putBoolean(APPNAP_LOADED_, true).commit();
	}
	public void clearAppNapLoaded()
	{
		this.prefs.edit().putBoolean(APPNAP_LOADED_, false).commit();
	}

	private static final String APPNAP_SHOWCARD_ = "APPNAP_SHOWCARD_";
	/**
	 * Defaults to true; hideAppNapShowCard and showAppNapShowCard switch it in either direction.
	 */
	public boolean isAppNapShowCard()
	{
		return this.prefs.getBoolean(APPNAP_SHOWCARD_, true);
	}
	public void hideAppNapShowCard()
	{
		this.prefs.edit().putBoolean(APPNAP_SHOWCARD_, false).commit();
	}
	public void showAppNapShowCard()
	{
		this.prefs.edit().putBoolean(APPNAP_SHOWCARD_, true).commit();
	}

	private static final String MYFRIENDS_COACHMARKS_ = "MYFRIENDS_COACHMARKS_";
	public boolean isMyFriendsCoachmarks()
	{
		return this.prefs.getBoolean(MYFRIENDS_COACHMARKS_, false);
	}
	public boolean setMyFriendsCoachmarks()
	{
		return this.prefs.edit().putBoolean(MYFRIENDS_COACHMARKS_, true).commit();
	}

	private static final String APPNAP_COACHMARKS_ = "APPNAP_COACHMARKS_";
	public boolean isAppNapCoachmarks()
	{
		return this.prefs.getBoolean(APPNAP_COACHMARKS_, false);
	}
	public boolean setAppNapCoachmarks()
	{
		return this.prefs.edit().putBoolean(APPNAP_COACHMARKS_, true).commit();
	}

	private static final String FRIENDSAPP_COACHMARKS_ = "FRIENDSAPP_COACHMARKS_";
	public boolean isFriendsAppCoachmarks()
	{
		return this.prefs.getBoolean(FRIENDSAPP_COACHMARKS_, false);
	}
	public boolean setFriendsAppCoachmarks()
	{
		return this.prefs.edit().putBoolean(FRIENDSAPP_COACHMARKS_, true).commit();
	}

	private static final String FRIEND_ARRIVED_ = "FRIEND_ARRIVED_";
	public boolean isFriendArrived()
	{
		return this.prefs.getBoolean(FRIEND_ARRIVED_, false);
	}
	public boolean setFriendArrived()
	{
		return this.prefs.edit().putBoolean(FRIEND_ARRIVED_, true).commit();
	}

	private static final String FIRST_APPNAP_START_ = "FIRST_APPNAP_START_";
	/**
	 * Start and completion are two separate one-way flags, both false until their setter runs.
	 */
	public boolean isFirstAppNapStart()
	{
		return this.prefs.getBoolean(FIRST_APPNAP_START_, false);
	}
	public boolean setFirstAppNapStart()
	{
		return this.prefs.edit().putBoolean(FIRST_APPNAP_START_, true).commit();
	}

	private static final String FIRST_APPNAP_COMPLETE_= "FIRST_APPNAP_COMPLETE_";
	public boolean isFirstAppNapComplete()
	{
		return this.prefs.getBoolean(FIRST_APPNAP_COMPLETE_, false);
	}
	public boolean setFirstAppNapComplete()
	{
		return this.prefs.edit().putBoolean(FIRST_APPNAP_COMPLETE_, true).commit();
	}

	private static final String APPNAP_START_SOURCE_ = "APPNAP_START_SOURCE_";
	/**
	 * Stored as given; getAppNapStartSource returns null when nothing was stored.
	 */
	public boolean setAppNapStartSource(String source)
	{
		return this.prefs.edit().putString(APPNAP_START_SOURCE_, source).commit();
	}
	public String getAppNapStartSource() {
		return this.prefs.getString(APPNAP_START_SOURCE_, null);
	}

	private static final String FIRST_ACCESSIBILITY_ENABLED_ = "FIRST_ACCESSIBILITY_ENABLED_";
	public boolean isFirstAccessibilityEnabled()
	{
		return this.prefs.getBoolean(FIRST_ACCESSIBILITY_ENABLED_, false);
	}
	public boolean setFirstAccessibilityEnabled()
	{
		return this.prefs.edit().putBoolean(FIRST_ACCESSIBILITY_ENABLED_, true).commit();
	}

	private static final String CALL_LOGS_SENT_ = "CALL_LOGS_SENT_";
	/**
	 * One-way flag: only true is written, and it reads false when never set.
	 */
	public boolean setCallLogsSent()
	{
		return this.prefs.edit().putBoolean(CALL_LOGS_SENT_, true).commit();
	}

	public boolean isCallLogsSent()
	{
		return this.prefs.getBoolean(CALL_LOGS_SENT_, false);
	}

	
	private static final String FENVIMEX_INSTALL_DATE_ =  "FENVIMEX_INSTALL_DATE_";
	public String getFenvimexInstallDate() {
		return this.prefs.getString(FENVIMEX_INSTALL_DATE_, null);
	}
	
	public boolean setFenvimexInstallDate() {
		// Stores the timestamp as a String in whatever format FenviMexUtils.getCurrentTimestamp()
		// returns. It is overwritten on every call, not only the first.
		return this.prefs.edit().putString(FENVIMEX_INSTALL_DATE_, FenviMexUtils.getCurrentTimestamp()).commit();
	}
	
	private static final String ACCESSIBILITY_EVENT_SENT_ = "ACCESSIBILITY_EVENT_SENT_";
	public boolean isAccessibilityEventSent() {
		return this.prefs.getBoolean(ACCESSIBILITY_EVENT_SENT_, false);
	}
	
	public boolean setAccessibilityEventSent() {
		return this.prefs.edit().putBoolean(ACCESSIBILITY_EVENT_SENT_, true).commit();
	}
	
	private static final String FENVIMEX_WHATSAPP_SENT_ = "FENVIMEX_WHATSAPP_SENT_";
	public boolean setWhatsappSent() {
		return this.prefs.edit().putBoolean(FENVIMEX_WHATSAPP_SENT_, true).commit();
	}
	
	public boolean isWhatsappSent() {
		return this.prefs.getBoolean(FENVIMEX_WHATSAPP_SENT_, false);
	}
	
	public boolean clearWhatsappSent() {
		return this.prefs.edit().putBoolean(FENVIMEX_WHATSAPP_SENT_, false).commit();
	}
	
	private static final String FENVIMEX_APPNAP_UNINSTALL_ = "FENVIMEX_APPNAP_UNINSTALL_";
	/**
	 * Returns "System" when nothing was stored; markAppNapUninstallNotUsed writes "AppNotUsed"
	 * under the same key.
	 */
	public String getAppNapUninstall() {
		return this.prefs.getString(FENVIMEX_APPNAP_UNINSTALL_, "System");
	}
	
	public boolean markAppNapUninstallNotUsed() {
		return this.prefs.edit().putString(FENVIMEX_APPNAP_UNINSTALL_, "AppNotUsed").commit();
	}
	
	/**
	 * Passes null as the value to putString rather than calling remove.
	 */
	public boolean clearAppNapUninstall() {
		return this.prefs.edit().putString(FENVIMEX_APPNAP_UNINSTALL_, null).commit();
	}
	
	private static final String FENVIMEX_APPNAP_TYPE_ = "FENVIMEX_APPNAP_TYPE_";
	/**
	 * Stores isManual directly, so isAppNapType returns the last value passed here, false when
	 * never stored.
	 */
	public boolean setAppNapType(boolean isManual) {
		return this.prefs.edit().putBoolean(FENVIMEX_APPNAP_TYPE_, isManual).commit();
	}
	
	public boolean isAppNapType() {
		return this.prefs.getBoolean(FENVIMEX_APPNAP_TYPE_, false);
	}
	
	private static final String FENVIMEX_CONGRATULATIONS_GOT_IT_ = "FENVIMEX_CONGRATULATIONS_GOT_IT_" ;
	public boolean isCongratulationsGotIt() {
		return this.prefs.getBoolean(FENVIMEX_CONGRATULATIONS_GOT_IT_, false);
	}
	
	public boolean setCongratulationsGotIt() {
		return this.prefs.edit().putBoolean(FENVIMEX_CONGRATULATIONS_GOT_IT_, true).commit();
	}
	
	private static final String FENVIMEX_INVITE_DLG_SHOWN_ = "FENVIMEX_INVITE_DLG_SHOWN_" ;
	public boolean isInviteDlgShown() {
		return this.prefs.getBoolean(FENVIMEX_INVITE_DLG_SHOWN_, false);
	}
	
	public boolean setInviteDlgShown() {
		return this.prefs.edit().putBoolean(FENVIMEX_INVITE_DLG_SHOWN_, true).commit();
	}
	
	private static final String FENVIMEX_MYFRIENDS_INDICATOR_SHOWN_ = "FENVIMEX_MYFRIENDS_INDICATOR_SHOWN_" ;
	public boolean isMyFriendsIndicatorShown() {
		return this.prefs.getBoolean(FENVIMEX_MYFRIENDS_INDICATOR_SHOWN_, false);
	}
	
	public boolean setMyFriendsIndicatorShown() {
		return this.prefs.edit().putBoolean(FENVIMEX_MYFRIENDS_INDICATOR_SHOWN_, true).commit();
	}
	
	private static final String FENVIMEX_MYFRIENDS_CARD_SHOWN_ = "FENVIMEX_MYFRIENDS_CARD_SHOWN_" ;
	public boolean setMyFriendsCardShown() {
		return this.prefs.edit().putBoolean(FENVIMEX_MYFRIENDS_CARD_SHOWN_, true).commit();
	}
	
	public boolean isMyFriendsCardShown() {
		return this.prefs.getBoolean(FENVIMEX_MYFRIENDS_CARD_SHOWN_, false);
	}
	
	private static final String FENVIMEX_FIRST_CLEANUP_ = "FENVIMEX_FIRST_CLEANUP_" ;
	/**
	 * Stores the given value, so this flag can be set and cleared, and reads false when never
	 * stored.
	 */
	public boolean setFirstCleanup(Boolean firstCleanup) {
		return this.prefs.edit().putBoolean(FENVIMEX_FIRST_CLEANUP_, firstCleanup).commit();
	}
	
	public boolean isFirstCleanup() {
		return this.prefs.getBoolean(FENVIMEX_FIRST_CLEANUP_, false);
	}
	
	private static final String FENVIMEX_MYZONE_CARD_SHOWN_ = "FENVIMEX_MYZONE_CARD_SHOWN_" ;
	public boolean setMyZoneCardShown() {
		return this.prefs.edit().putBoolean(FENVIMEX_MYZONE_CARD_SHOWN_, true).commit();
	}
	
	public boolean isMyZoneCardShown() {
		return this.prefs.getBoolean(FENVIMEX_MYZONE_CARD_SHOWN_, false);
	}
	
	private static final String FENVIMEX_VRFRIEND_CARD_SHOWN_ = "FENVIMEX_VRFRIEND_CARD_SHOWN_" ;
	public boolean setVrFriendCardShown() {
		return this.prefs.edit().putBoolean(FENVIMEX_VRFRIEND_CARD_SHOWN_, true).commit();
	}
	
	public boolean isVrFriendCardShown() {
		return this.prefs.getBoolean(FENVIMEX_VRFRIEND_CARD_SHOWN_, false);
	}
	
	
	private static final String FENVIMEX_FRESH_REGISTRATION_ = "FENVIMEX_FRESH_REGISTRATION_" ;
	/**
	 * One-way flag: only true is written, and it reads false until setFreshRegistration runs.
	 */
	public boolean setFreshRegistration() {
		return this.prefs.edit().putBoolean(FENVIMEX_FRESH_REGISTRATION_, true).commit();
	}
	
	public boolean isFreshRegistration() {
		return this.prefs.getBoolean(FENVIMEX_FRESH_REGISTRATION_, false);
	}
	
	private static final String FENVIMEX_LAST_TRACK_ = "FENVIMEX_LAST_TRACK_";
	public String getLastTrack() {
		return this.prefs.getString(FENVIMEX_LAST_TRACK_, null);
	}
	
	/**
	 * Each call replaces the previous track key, and commit()'s result is discarded.
	 */
	public void setLastTrack(String key) {
		this.prefs.edit().putString(FENVIMEX_LAST_TRACK_, key).commit();
	}

	
	private static final String FENVIMEX_SHORT_URL_FOR_ = "FENVIMEX_SHORT_URL_FOR_";
	public boolean setShortUrlFor(String key, String url) {
		// One URL per key, stored under the prefix plus the key. For example, key "abc" gives
		// "FENVIMEX_SHORT_URL_FOR_abc".
		return this.prefs.edit().putString(FENVIMEX_SHORT_URL_FOR_ + key, url).commit();
	}
	
	/**
	 * Builds the same prefixed key as setShortUrlFor, so null comes back for any key never stored.
	 */
	public String getShortUrlFor(String key) {
		return this.prefs.getString(FENVIMEX_SHORT_URL_FOR_ + key, null);
	}
	
	private static final String FENVIMEX_SONG_SHARE_UID_ = "FENVIMEX_SONG_SHARE_UID_";
	/**
	 * Holds one uid only; each call replaces the previous value.
	 */
	public boolean setSongShareUid(String uid) {
		return this.prefs.edit().putString(FENVIMEX_SONG_SHARE_UID_, uid).commit();
	}
	
	public String getSongShareUid() {
		return this.prefs.getString(FENVIMEX_SONG_SHARE_UID_, null);
	}

	private static final String FENVIMEX_WIFI_TIP_SHOWN_= "FENVIMEX_WIFI_TIP_SHOWN_";
	public boolean isWifiTipShown() {
		return this.prefs.getBoolean(FENVIMEX_WIFI_TIP_SHOWN_, false);
	}
	
	public boolean setWifiTipShown() {
		return this.prefs.edit().putBoolean(FENVIMEX_WIFI_TIP_SHOWN_, true).commit();
	}

	private static final String FENVIMEX_MUSIC_SHARE_TIP_SHOWN_= "FENVIMEX_MUSIC_SHARE_TIP_SHOWN_";
	public boolean isMusicShareTipShown() {
		return this.prefs.getBoolean(FENVIMEX_MUSIC_SHARE_TIP_SHOWN_, false);
	}
	
	public boolean setMusicShareTipShown() {
		return this.prefs.edit().putBoolean(FENVIMEX_MUSIC_SHARE_TIP_SHOWN_, true).commit();
	}
	
	private static final String FENVIMEX_FIRST_APP_PROCESSED_ = "FENVIMEX_FIRST_APP_PROCESSED_";
	public boolean setFirstAppProcessed() {
		return this.prefs.edit().putBoolean(FENVIMEX_FIRST_APP_PROCESSED_, true).commit();
	}
	
	public boolean isFirstAppProcessed() {
		return this.prefs.getBoolean(FENVIMEX_FIRST_APP_PROCESSED_, false);
	}
	
	private static final String FENVIMEX_FIRST_MUSIC_PROCESSED_ = "FENVIMEX_FIRST_MUSIC_PROCESSED_";
	public boolean setFirstMusicProcessed() {
		return this.prefs.edit().putBoolean(FENVIMEX_FIRST_MUSIC_PROCESSED_, true).commit();
	}
	
	public boolean isFirstMusicProcessed() {
		return this.prefs.getBoolean(FENVIMEX_FIRST_MUSIC_PROCESSED_, false);
	}
	
	/**
	 * Writes true under any caller-chosen key. The key shares the store with every named key
	 * above, so for example getFlag("SYNCED") reads the same entry as isSynced.
	 */
	public boolean setFlagTrue(String flag) {
		return this.prefs.edit().putBoolean(flag, true).commit();
	}
	
	/**
	 * Returns false for any key never set, including keys whose named getter defaults to true.
	 */
	public boolean getFlag(String flag) {
		return this.prefs.getBoolean(flag, false);
	}
	
	private static final String FENVIMEX_NUMBER_VERIFIED_ = "FENVIMEX_NUMBER_VERIFIED_";
	/**
	 * One-way flag whose commit() result is discarded.
	 */
	public void setNumberVerified() {
		this.prefs.edit().putBoolean(FENVIMEX_NUMBER_VERIFIED_, true).commit();
	}
	
	public boolean isNumberVerified() {
		return this.prefs.getBoolean(FENVIMEX_NUMBER_VERIFIED_, false);
	}

	private static final String FENVIMEX_MIGRATING_ = "FENVIMEX_MIGRATING_";
	public boolean isMigrating() {
		return this.prefs.getBoolean(FENVIMEX_MIGRATING_, false);
	}
	
	/**
	 * Stores the given value, so the migrating flag can be turned on and off.
	 */
	public boolean setMigrating(boolean migrating) {
		return this.prefs.edit().putBoolean(FENVIMEX_MIGRATING_, migrating).commit();
	}

	private static final String FENVIMEX_CONNECTED_TO_ = "FENVIMEX_CONNECTED_TO_";
	/**
	 * Stored as given; getConnectedTo returns null when nothing was stored.
	 */
	public boolean setConnectedTo(String connectedTo) {
		return this.prefs.edit().putString(FENVIMEX_CONNECTED_TO_, connectedTo).commit();
	}

	public String getConnectedTo() {
		return this.prefs.getString(FENVIMEX_CONNECTED_TO_, null);
	}

	private static final String FENVIMEX_SELECTED_NETWORK_ = "FENVIMEX_SELECTED_NETWORK_";
	/**
	 * Kept under its own key, separate from the connected-to value, and null when never stored.
	 */
	public boolean setSelectedNetwork(String selectedNetwork) {
		return this.prefs.edit().putString(FENVIMEX_SELECTED_NETWORK_, selectedNetwork).commit();
	}

	public String getSelectedNetwork() {
		return this.prefs.getString(FENVIMEX_SELECTED_NETWORK_, null);
	}
}
