/*
 * Builds Play Store invite links whose referrer parameter carries the inviter's stored number,
 * medium, content and campaign, and asks ServerApi to shorten them. Each shortening request gets a
 * ShortUrlCallback holding a source key. When the service runs, it shortens four of the links in
 * turn: action bar, my-friends, song share and other.
 */
package me.fenvimex.engine;

import android.app.IntentService;
import android.content.Intent;

import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.FenviMexUtils;

public class UrlShortnerService extends IntentService {
	/**
	 * Source keys passed to ShortUrlCallback to label each shortened link.
	 */
	public static final String ACTIONBAR_INVITE_SOURCE = "WHATASPP_ACTIONBAR_INVITE";
	public static final String MYFRIEND_INVITE_SOURCE = "WHATASPP_MYFRIEND_INVITE";
	public static final String SONGSHARE_INVITE_SOURCE = "WHATASPP_SONGSHARE_INVITE";
	public static final String OTHER_INVITE_SOURCE = "OTHER_INVITE";
	public static final String SMS_SOURCE = "SMS";

	public static final String BITLY_LINK_ONE = "http://bit.ly/1Yd3ivS";
	public static final String BITLY_LINK_TWO = "http://bit.ly/228OkYU";
	
    static final String TAG = UrlShortnerService.class.getSimpleName();

    public UrlShortnerService() {
		super("fenvimex-shortner");
	}

    /**
     * Each call makes a new random token and stores it as the song-share uid before building the
     * link, replacing any earlier one.
     */
    public static String buildSongShareInviteUrl(){
    	String userNumber = AppPreferences.getInstance().getNumber();

    	String uid = FenviMexUtils.generateRandomToken();
    	
    	AppPreferences.getInstance().setSongShareUid(uid);
    	// The referrer pairs are percent-encoded, %3D for = and %26 for &, so they stay inside the
    	// single referrer value; FenviMexInstallReferrer reverses exactly these two escapes.
    	return "https://play.google.com/store/apps/details?id=me.fenvimex.prod&referrer=utm_source%3D"
				+ userNumber
				+ "%26utm_medium%3DWhatsApp%26utm_content%3D"+uid+"%26utm_campaign%3DSongShare";
    }
    
    /**
     * Reuses the stored song-share uid instead of making a new one, so it matches the link from
     * the last buildSongShareInviteUrl call.
     */
    public static String buildDefaultInviteUrl(){
		return "https://play.google.com/store/apps/details?id=me.fenvimex.prod&referrer=utm_source%3D"
				+ AppPreferences.getInstance().getNumber()
				+ "%26utm_medium%3DWhatsApp%26utm_content%3D" + AppPreferences.getInstance().getSongShareUid() +  "%26utm_campaign%3DSongShare";
    }
	   
	public static String buildMyFriendsInviteUrl() {
		return "https://play.google.com/store/apps/details?id=me.fenvimex.prod&referrer=utm_source%3D"
				+ AppPreferences.getInstance().getNumber()
				+ "%26utm_medium%3DWhatsApp%26utm_content%3DMyFriendsPage%26utm_campaign%3DInvite";
	}
	
	public static String buildActionBarInviteUrl() {
		return "https://play.google.com/store/apps/details?id=me.fenvimex.prod&referrer=utm_source%3D"
				+ AppPreferences.getInstance().getNumber()
				+ "%26utm_medium%3DWhatsApp%26utm_content%3DActionBar%26utm_campaign%3DInvite";
	}
	
	/**
	 * This and the next two builders use SMS as the medium; onHandleIntent does not shorten any of
	 * them.
	 */
	public static String buildSmsMyFriendsInviteUrl() {
		return "https://play.google.com/store/apps/details?id=me.fenvimex.prod&referrer=utm_source%3D"
				+ AppPreferences.getInstance().getNumber()
				+ "%26utm_medium%3DSMS%26utm_content%3DMyFriendsPage%26utm_campaign%3DInvite";
	}
	
	public static String buildSmsActionBarInviteUrl() {
		return "https://play.google.com/store/apps/details?id=me.fenvimex.prod&referrer=utm_source%3D"
				+ AppPreferences.getInstance().getNumber()
				+ "%26utm_medium%3DSMS%26utm_content%3DActionBar%26utm_campaign%3DInvite";
	}

	public static String buildSmsNavDrawerInviteUrl(){
		return "https://play.google.com/store/apps/details?id=me.fenvimex.prod&referrer=utm_source%3D"
				+ AppPreferences.getInstance().getNumber()
				+ "%26utm_medium%3DSMS%26utm_content%3DNavDrawer%26utm_campaign%3DInvite";
	}
    
    
    @Override
    protected void onHandleIntent(Intent intent) {
        ServerApi api = ServerApi.getInstance();
        api.ignore(null);
        String url1 = buildActionBarInviteUrl();
        storeShortUrl(ACTIONBAR_INVITE_SOURCE, url1);
		String url2 = buildMyFriendsInviteUrl();
        storeShortUrl(MYFRIEND_INVITE_SOURCE, url2);
		// Building the song-share link here also replaces the stored uid, so a later
		// buildDefaultInviteUrl call carries the new token.
		url1 = buildSongShareInviteUrl();
		storeShortUrl(SONGSHARE_INVITE_SOURCE, url1);
		url1 = buildOtherInviteUrl();
		storeShortUrl(OTHER_INVITE_SOURCE, url1);

    }

	private String buildOtherInviteUrl() {
		return "https://play.google.com/store/apps/details?id=me.fenvimex.prod&referrer=utm_source%3D"
				+ AppPreferences.getInstance().getNumber()
				+ "%26utm_medium%3DOther%26utm_content%3DActionBarr%26utm_campaign%3DInvite";
	}

	/**
	 * Sends through shortenLink; ShortUrlCallback stores the result under the given source.
	 */
	public static void storeShortUrl(String source, String url) {
		ServerApi api = ServerApi.getInstance();
        api.shortenLink(url, new ShortUrlCallback(source, url));
	}
}
