/*
 * Collects the string command codes that travel as the "c" field of JSON messages or as broadcast
 * actions. It also holds the intent action names for progress, contact upload, user creation and
 * file upload or download broadcasts, and a helper that turns some codes into readable labels.
 */
package me.fenvimex.music;

public class MusicCmdConstants {
    /**
     * COMMAND CODES
     */
    public static final String FILE_REQUEST_CODE = "5000";

    public static final String FILE_REQUEST_DENIED_CODE = "5001";

    public static final String FILE_REQUEST_ACCEPTED_CODE = "5002";

    public static final String FILE_RECEIVED_CODE = "5003";

    public static final String FILE_SENT_CODE = "5004";

    public static final String PRESENCE_CODE = "5005";

    public static final String FRIEND_JOINED_CODE = "5006";

    /**
     * LIKE_CODE and SONG_REQUEST_CODE are matched as intent actions in RequestHandler, where
     * LIKE_CODE is also written into the payload's "c" field before the payload is sent back to
     * the friend.
     */
    public static final String LIKE_CODE = "5020";

    public static final String SONG_REQUEST_CODE = "5021";

    public static final String SONG_SHARE_CODE = "5022";

    public static final String CODE_5007 = "5007";

    public static final String CODE_5008 = "5008";

    public static final String CODE_5009 = "5009";

    /**
     * describeCode has no label for NONE_CODE, so "0000" comes back unchanged.
     */
    public static final String NONE_CODE = "0000";

    public static final String PROGRESS_HIDE_ACTION = "COM.JALLETIX.MEDIABUDDY.PROGRESS.HIDE";

    public static final String PROGRESS_SHOW_ACTION = "COM.JALLETIX.MEDIABUDDY.PROGRESS.SHOW";

    /**
     * Broadcast constants
     */

    public static String MUSIC_SEARCH_COMPLETE_ACTION = "COM.JALLETIX.MUSIC.SEARCH.COMPLETE";

    public static final String CONTACTS_UPLOAD_START_ACTION = "COM.JALLETIX.MEDIABUDDY.CONTACTS.UPLOAD.START";

    public static final String CONTACTS_UPLOAD_STOP_ACTION = "COM.JALLETIX.MEDIABUDDY.CONTACTS.UPLOAD.STOP";

    public static final String USER_CREATED_ACTION = "COM.JALLETIX.MEDIABUDDY.USERCREATED";

    public static final String USER_CREATE_FAILED_ACTION = "COM.JALLETIX.MEDIABUDDY.USERCREATE_FAILED";

    public static final String FILE_UPLOAD_PROGRESS_ACTION = "COM.JALLETIX.MEDIABUDDY.FILEUPLOAD.PROGRESS";
    public static final String FILE_UPLOAD_COMPLETE_ACTION = "COM.JALLETIX.MEDIABUDDY.FILEUPLOAD.COMPLETE";
    public static final String FILE_UPLOAD_ERROR_ACTION = "COM.JALLETIX.MEDIABUDDY.FILEUPLOAD.ERROR";

    public static final String FILE_DOWNLOAD_PROGRESS_ACTION = "COM.JALLETIX.MEDIABUDDY.FILEDOWNLOAD.PROGRESS";
    public static final String FILE_DOWNLOAD_COMPLETE_ACTION = "COM.JALLETIX.MEDIABUDDY.FILEDOWNLOAD.COMPLETE";
    public static final String FILE_DOWNLOAD_ERROR_ACTION = "COM.JALLETIX.MEDIABUDDY.FILEDOWNLOAD.ERROR";

    /**
     * Compares the input case-insensitively against five codes and returns a label, so "5002"
     * gives "File Request accepted". Any other input comes back as given, including null, because
     * equalsIgnoreCase on a constant returns false for a null argument.
     */
    public static String describeCode(String code) {
        if (FILE_REQUEST_CODE.equalsIgnoreCase(code)) {
            code = "File Request";
        } else if (FILE_REQUEST_DENIED_CODE.equalsIgnoreCase(code)) {
            code = "File Request denied";
        } else if (FILE_REQUEST_ACCEPTED_CODE.equalsIgnoreCase(code)) {
            code = "File Request accepted";
        } else if (FRIEND_JOINED_CODE.equalsIgnoreCase(code)) {
            code = "Friend joined";
        } else if (FILE_RECEIVED_CODE.equalsIgnoreCase(code)) {
            code = "File Received";
        }
        return code;
    }
}
