/*
 * Holds the exact strings that analytics calls use as event names, property names and a few
 * property values, all as constants of one interface. Interface fields are implicitly public,
 * static and final. Each one is a compile-time constant, so Java copies its value into every class
 * that reads it, and a changed value reaches a caller only after that caller is recompiled. The
 * values mix camel-case keys, count properties, screen and tab names, and plain-text phrases.
 */
package me.fenvimex;

/**
 * Analytics event and property names. Several values repeat under different constants: AppDailies
 * appears three times, and FriendAppInstalled, FriendJoined, FriendJoinedFenviMex and
 * CountOfFriendsPageVisited each appear twice. Renaming one of these therefore changes only that
 * constant, not the event name the backend receives. Some values contain spaces and mixed case,
 * such as "Number of requests sent", so keep each string exactly as it is. Changing any string
 * splits its history, because past and future events would then be recorded under different names.
 */
public interface AnalyticsConstants {
    String APP_NAME = "AppName";
    String APP_CATEGORY = "AppCategory";
    String FRIENDS_HAVING_APP_COUNT = "NumberOfFriendsHavingApp";
    String FRIENDS_PAGE_VISIT_COUNT = "CountOfFriendsPageVisited";
    String NEW_APPS_COUNT = "NumberOfNewApps";
    String TOTAL_APPS_COUNT = "TotalNumberOfApps";
    String SOURCE = "Source";
    String APP_DETAIL_PAGE = "AppDetailPage";
    String APP_DETAIL_PAGE_VISIT_COUNT = "CountofAppDetailPageVisited";
    String GO_TO_PLAYSTORE = "GoToPlaystore";
    String PLAYSTORE_INITIATED_COUNT = "CountOfPlaystoreInitiated";
    /**
     * Despite the _ALT suffix this value differs from FRIENDS_HAVING_APP_COUNT ("CountOf" here,
     * "NumberOf" there), so the two are separate properties, not aliases of one name.
     */
    String FRIENDS_HAVING_APP_COUNT_ALT = "CountOfFriendsHavingApp";
    String APPS_INSTALLED_COUNT = "CountOfAppsInstalled";
    String APPS_ADDED_TO_LIST_COUNT = "CountOfAppsAddedToWhichList";
    String APPS_SHARED_COUNT = "CountOfAppsShared";
    String TOTAL_FRIENDS = "TotalNoOfFriends";
    String BOOSTER_STATUS = "BoosterStatus";
    String APP_INSTALLED = "AppInstalled";
    String INSTALLED_THROUGH_PINGOO = "InstalledThroughPingOO";
    String INSTALLED_THROUGH_PINGOO_DIRECT = "InstalledThroughPingOODirect";
    String APP_WAS_IN_LIST = "AppWasInWhichList";
    String APP_ADDED_TO_LIST = "AppAddedToWhichList";
    String APP_ADDED_TO_WHITE_LIST = "AppAddedToWhiteList";
    String APP_SHARE = "AppShare";
    String PAGE_VIEWED = "PageViewed";
    String NOTIFICATION_CLICKED = "NotificationClicked";
    String APP_VERSION = "AppVersion";
    String APP_DAILIES_ALT = "AppDailies";
    String FRIEND_APP_INSTALLED = "FriendAppInstalled";
    String APP_NAP = "AppNap";
    String SELF_APP_INSTALLED = "SelfAppInstalled";
    String FRIEND_JOINED = "FriendJoined";
    String UPDATE_AVAILABLE = "UpdateAvailable";
    /**
     * Lower case, unlike most names here; the case is part of the string that gets recorded, so
     * "Timestamp" would be a different property.
     */
    String TIMESTAMP = "timestamp";
    String FRIEND_APP_INSTALLED_ALT = "FriendAppInstalled";
    String APP_LOCAL_EXISTS = "AppLocalExists";
    String SHUT_REQUEST = "ShutRequest";
    String APP_UNINSTALL = "AppUninstall";
    String SONG_REQUESTED = "SongRequested";
    String REQUEST_RECEIVED = "RequestReceived";
    String REQUEST_RECEIVED_ACKNOWLEDGEMENT = "RequestReceivedAknowledgement";
    String REQUEST_RESPONSE_ACKNOWLEDGEMENT = "RequestResponseAcknowledgement";
    String SONG_SENT = "SongSent";
    String SONG_RECEIVED = "SongReceived";
    /**
     * From here on several counters are phrases with spaces, and the "No." forms keep their
     * period, so their text cannot be rebuilt from the constant name.
     */
    String REQUESTS_SENT_COUNT = "Number of requests sent";
    String REQUESTS_RECEIVED_COUNT = "Number of requests received";
    String REQUESTS_RESPONDED_COUNT = "Number of requests responded";
    String SONGS_SENT_COUNT = "Number of songs sent";
    String SONGS_RECEIVED_COUNT = "Number of songs received";
    String SONG_INSTALLED_FROM_FRIEND = "SongInstalledFromFriend";
    String SELF_INSTALLED_SONG = "SelfInstalledSong";
    String SONGS_DOWNLOADED_VIA_PINGOO_COUNT = "No. of songs downloaded via PingOO";
    String INVITES_SENT_COUNT = "No. of invites sent";
    String NOTIFICATION_TYPE = "NotificationType";
    String FRIEND_NEW_APP = "FriendNewApp";
    /**
     * The constant name and its value use different wording, so when tracing this event, search
     * for both the constant and the literal string.
     */
    String FRIEND_JOINED_WHICH_APP = "FriendJoinedFenviMex";
    String SELF_APP_INSTALL = "SelfAppInstall";
    /**
     * These AppDailies_ values correspond in wording to the plain-text labels
     * POPULAR_AMONG_FRIENDS, POPULAR_ON_WHICH_APP and APPS_PEOPLE_HIDE further down. The
     * app-of-the-day value has no such label among these constants.
     */
    String APP_DAILIES_POPULAR_AMONG_FRIENDS = "AppDailies_PopularAmongFriends";
    String APP_DAILIES_POPULAR_ON_WHICH_APP = "AppDailies_PopularOnFenviMex";
    String APP_DAILIES_APP_OF_THE_DAY = "AppDailies_AppOfTheDay";
    String APP_DAILIES_APP_PEOPLE_HIDE = "AppDailies_AppPeopleHide";
    String POPULAR_AMONG_FRIENDS = "Popular among friends";
    String POPULAR_ON_WHICH_APP = "Popular on FenviMex";
    String APPS_PEOPLE_HIDE = "Apps people Hide";
    String APP_DAILIES = "AppDailies";
    String FRIEND_JOINED_WHICH_APP_ALT = "FriendJoinedFenviMex";
    String NEW_FRIEND_APP = "NewFriendApp";
    String APP_DAILIES_TAB = "AppDailies";
    String MY_FRIENDS = "MyFriends";
    String FRESH_APPS = "FreshApps";
    String AWAITED_RESPONSE = "AwaitedResponse";
    String SELF_INSTALLED_APP = "SelfInstalledApp";
    String RATE_US_DIALOG = "RateUs_Dialog";
    String RATE_US_CLICKED = "RateUs_Clicked";
    String I_AM_ALIVE = "IAmAlive";
    String FRIEND_JOINED_ALT = "FriendJoined";
    String FRIENDS_AT_INSTALL = "FriendsAtInstall";
    String FRIEND_INSTALLED_APP = "FriendInstalledApp";
    String NOTIFICATION_SHOWN = "NotificationShown";
    String BUILD_TYPE = "BuildType";
    String NUMBER_OF_FRIENDS_NOT_ADDED = "NumberOfFriendsNotAdded";
    String NUMBER_OF_FRIENDS_ADDED = "NumberOfFriendsAdded";
    String F_REQUEST_RESPONSE_RECEIVED = "FRequestResponseReceived";
    String F_REQUEST_RESPONDED = "FRequestResponded";
    /**
     * IN_APP and NOTIFICATION are lower case, while RESPONSE, ACCEPTED and REJECTED that follow
     * are capitalised; any code comparing against them must use the same case.
     */
    String IN_APP = "in-app";
    String NOTIFICATION = "notification";
    String RESPONSE = "Response";
    String ACCEPTED = "Accepted";
    String REJECTED = "Rejected";
    String SHARE_A_SONG = "ShareASong";
    String REQUESTED = "Requested";
    String FRIENDS_PAGE_VISIT_COUNT_ALT = "CountOfFriendsPageVisited";
    String SONG_DOWNLOADED_VIA_PINGOO = "Song downloaded via PingOO";
    String LAST_SONG_DOWNLOADED_VIA_PINGOO = "Last song downloaded via PingOO";
    String SONG_REQUESTS_SENT_COUNT = "Number of songs requests sent";
    String SONG_REQUESTS_RECEIVED_COUNT = "Number of songs requests received";
    String INVITES_SENT_WHATSAPP_COUNT = "CountOfInvitesSentWhatsApp";
    String TOTAL_NO_OF_MY_SONGS = "TotalNoOfMySongs";
    String TOTAL_NO_OF_MY_APPS = "TotalNoOfMyApps";
    String TOTAL_NO_OF_MY_GAMES = "TotalNoOfMyGames";
    String INVITES_SENT_WHATSAPP = "No of invites sent WhatsApp";
    /**
     * All lower case, unlike the WhatsApp counterpart on the line above, so the two differ in more
     * than the channel word.
     */
    String INVITES_SENT_SMS = "no of invites sent sms";
    String APPS_DOWNLOADED_COUNT = "No. of apps downloaded";
    String APPS_DOWNLOADED_VIA_PINGOO_COUNT = "No. of apps downloaded via PingOO";
    String APPS_DOWNLOADED_VIA_PINGOO_DIRECT_COUNT = "No. of apps downloaded via PingOODirect";
    String SONGS_DOWNLOADED_VIA_PINGOO_DIRECT_COUNT = "No. songs downloaded via PingOODirect";
    String SONGS_SHARED_COUNT = "NoOfSongsShared";
    String PINGOO_DIRECT_USED = "PingOODirectUsed";
    String FRIEND_REQUESTS_SENT_COUNT = "NumberOfFriendsRequestSent";
    String REQUESTS_PENDING_COUNT = "NumberOfRequestPending";
    String SENT_FRIEND_REQUESTS_PENDING = "SentFRequestsPending";
    String INCOMING_FRIEND_REQUESTS_PENDING = "IncomingFRequestsPending";
    /**
     * The only constant here not named in upper snake case; its name equals its value, so code
     * must refer to it as CountOfFenviMexOpen.
     */
    String CountOfFenviMexOpen = "CountOfFenviMexOpen";

    /**
     * The groups from here down, separated by blank lines, gather verification and profile names,
     * privacy counts, persona sharing, and invite-related names and counts.
     */
    String VERIFICATION_COMPLETE = "VerificationComplete";
    String MOBILE_NUMBER = "MobileNumber";
    String ACCOUNT_CREATED_DATE = "AccountCreatedDate";
    String AUTO_VERIFICATION = "AutoVerification";
    String SET_USER_PROFILE = "SetUserProfile";
    String MANAGE_PRIVACY = "ManagePrivacy";
    String PRIVATE_COUNT = "CountMadePrivate";
    String PUBLIC_COUNT = "CountMadePublic";

    String HAS_INVITE = "HasInvite";
    String MY_APP_PERSONA = "MyAppPersona";
    String SHARE_ON_FB = "ShareOnFB";
    String PERSONA = "Persona";

    String INVITE_SENT = "InviteSent";
    String PATH = "Path";
    String WHATSAPP_IMAGE = "WhatsAppImage";
    String WHATS_NUMBER = "WhatsNumber";

    String ASK_ON_FB = "AskOnFB";
    String SKIP = "Skip";
    String INVITE_X_FRIENDS = "InviteXFriends";
    String WHATSAPP = "WhatsApp";
    String FREE_SMS_INVITE_COUNT = "CountOfInvitesSentFreeSMS";
    String APP_TILE_RESPONSE = "AppTileResponse";
    String APP_TILE_ACTION = "AppTileAction";
}
