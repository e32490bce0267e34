package me.fenvimex.network;

public class ApiUrls {

	/**
	 * The private constructor allows no instances, since every member is static.
	 */
	private ApiUrls() { }

    /**
     * Used as the base whenever the system property is unset; it has a scheme and no trailing
     * slash, the form every builder below expects.
     */
    private static final String DOMAIN = "http://prod.api.example";

	// The setting fenvimex.api.url points the app at another server, such as a local one.
	public static String baseUrl() {
		// The property is read on every call and not cached, so it can be set at any time before a
		// URL is built.
		return System.getProperty("fenvimex.api.url", DOMAIN);
	}

    /**
     * Each builder below only appends its own path segment; that string goes on the wire as
     * written, so its exact spelling and case must be kept even where it differs from the method
     * name.
     */
    public static String findFriendsUrl() {
        return baseUrl() + "/FindFriends";
    }

    public static String getFriendsListUrl() {
        return baseUrl() + "/GetFriendsList";
    }

    public static String getAppsUrl() {
        return baseUrl() + "/GetApps";
    }

    public static String getAppDetailUrl() {
        return baseUrl() + "/GetAppDetail";
    }


	public static String userAppsUrl() {
		return baseUrl() + "/UserApps";
	}

    public static String updateAppsUrl() {
        return baseUrl() + "/UpdateApps";
    }

    public static String updateContactsUrl() {
        return baseUrl() + "/UpdateContacts";
    }

    public static String contactsUploadUrl() {
        return baseUrl() + "/ContactsUpload";
    }

    public static String uploadMyAppsUrl() {
        return baseUrl() + "/UploadMyApps";
    }


    public static String joiningPushUrl() {
        return baseUrl() + "/JoiningPush";
    }

    public static String personaUrl() {
        return baseUrl() + "/Persona";
    }

    public static String discover5AppUrl(){
        return baseUrl() + "/Discover5App";
    }

    public static String feedback5AppUrl(){
        return baseUrl() + "/FeedBack5App";
    }

    public static String dataProcessorUrl() {
        return baseUrl() + "/DataProcessor";
    }

    public static String getProfilePictureUrl() {
        return baseUrl() + "/GetProfilePicture";
    }

    public static String configServiceUrl() {
        return baseUrl() + "/ConfigService";
    }

    public static String userCountryUrl() {
        return baseUrl() + "/UserCountry";
    }

    public static String inviteAllUrl() {
        return baseUrl() + "/InviteAll";
    }

    public static String inviteUrl() {
        return baseUrl() + "/Invite";
    }

    public static String inviteCheckUrl() {
        return baseUrl() + "/InviteCheck";
    }

    public static String invitePostBackUrl() {
        return baseUrl() + "/InvitePostBack";
    }

    public static String rateUsUrl() {
        return baseUrl() + "/RateUs";
    }

    public static String linkShortenerUrl() {
        // The path is spelled differently from the method name and is sent exactly as written.
        return baseUrl() + "/LinkShortner";
    }

    public static String getStringUrl() {
        return baseUrl() + "/GetString";
    }

    public static String appDailiesSanitizerUrl() {
        return baseUrl() + "/AppDailiesSanitizer";
    }

    public static String signupOrSigninUrl() {
        return baseUrl() + "/SignupOrSignin";
    }

    public static String pushRegistrationUrl() {
        return baseUrl() + "/PushRegistration";
    }

    public static String p2pUrl() {
        return baseUrl() + "/P2P";
    }

    public static String getSophieUrl() {
        return baseUrl() + "/GetSophie";
    }

    public static String logsReceiverUrl() {
        // The path is spelled differently from the method name and is sent exactly as written.
        return baseUrl() + "/LogsReciever";
    }

    public static String uploadMySongsUrl() {
        return baseUrl() + "/UploadMySongs";
    }

    public static String updateSongsUrl() {
        return baseUrl() + "/UpdateSongs";
    }

    public static String getUserSongsUrl() {
        // This path starts with a lowercase letter, unlike the rest; it is sent verbatim, so its
        // case must stay as it is.
        return baseUrl() + "/getUserSongs";
    }

    /**
     * The one-line builders from here to the end follow the same pattern as those above.
     */
    public static String pushAcknowledgementUrl() { return baseUrl() + "/PushAcknowledgement"; }

    public static String feedReceiverUrl() { return baseUrl() + "/FeedReciever"; }

    public static String getFeedUrl() { return baseUrl() + "/GetFeed"; }

    public static String getUserAppsUrl() { return baseUrl() + "/GetUserApps"; }

    public static String checkGamesAndPrivateAppsUrl() {return baseUrl() + "/CheckGamesAndPrivateApps"; }

    public static String friendRequestApiUrl() {return  baseUrl() + "/FriendRequestApi"; }

    public static String getFriendRequestStatusUrl() {return baseUrl() + "/GetFriendRequestStatus"; }

    public static String shareSongsApiUrl() {return baseUrl() + "/ShareSongsApi"; }

    public static String getShareSongsUrl() {return baseUrl() + "/GetShareSongs"; }

    public static String invalidContactsApiUrl() {return baseUrl() + "/InvalidContactsApi"; }

    public static String updateUserProfileUrl() {return baseUrl() + "/UpdateUserProfile"; }
}
