/*
 * Builds the JSON command messages sent to friends, each stamped with a code under "c" and this
 * device's number from AppPreferences under "from". It also formats durations and file sizes for
 * display, and opens a local audio file in an app that handles audio viewing.
 */
package me.fenvimex.music;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import me.fenvimex.music.db.MusicItem;
import me.fenvimex.prefs.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicUtils {

    /**
     * The request carries the song's uri, title and duration so the receiver can identify the
     * file. A JSONException is only printed, which leaves a partly filled object.
     */
    public static JSONObject buildFileRequestJSON(MusicItem musicItem) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("c", MusicCmdConstants.FILE_REQUEST_CODE);
            jsonObject.put("uri", musicItem.getUri());
            jsonObject.put("title", musicItem.getTitle());
            jsonObject.put("duration", musicItem.getDuration());
            jsonObject.put("from", AppPreferences.getInstance().getNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONObject buildPingJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("c", MusicCmdConstants.PRESENCE_CODE);
            jsonObject.put("from", AppPreferences.getInstance().getNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Package-private, unlike the other builders, so only classes in this package can build the
     * friend-joined message.
     */
    static JSONObject buildFriendJoinedJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("c", MusicCmdConstants.FRIEND_JOINED_CODE);
            jsonObject.put("from", AppPreferences.getInstance().getNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONObject buildFileReceivedJSON(MusicItem musicItem) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("c", MusicCmdConstants.FILE_RECEIVED_CODE);
            jsonObject.put("uri", musicItem.getUri());
            jsonObject.put("title", musicItem.getTitle());
            jsonObject.put("duration", musicItem.getDuration());
            jsonObject.put("from", AppPreferences.getInstance().getNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Treats the input as seconds and drops leading zero units: 3725 gives 1h 2m 5s, 3600 gives 1h
     * 0m 0s, 45 gives 45s, and negatives give 0s. Hours wrap at 24 and days at 365, so whole years
     * do not appear.
     */
    public static String formatDuration(long inputDuration) {
        if (inputDuration <= 0) {
            inputDuration = 0;
        }
        long min = inputDuration / 60 % 60;
        long hour = inputDuration / 3600 % 24;
        long day = inputDuration / (3600 * 24) % 365;
        String duration = inputDuration % 60 + "s";
        if (min > 0 || hour > 0 || day > 0) {
            duration = String.format("%dm %s", min, duration);
        }
        if ((day > 0 || hour > 0)) {
            duration = String.format("%dh %s", hour, duration);
        }
        if ((day > 0)) {
            duration = String.format("%dd %s", day, duration);
        }
        return duration;
    }

    /**
     * Uses binary units with integer division, so 1536 gives "1 KB", 1048576 gives "1 MB" and 1023
     * gives "1023 Bytes"; negatives become "0 Bytes".
     */
    public static String formatFileSize(long fileSize) {
        if (fileSize <= 0) {
            fileSize = 0;
        }
        String units = null;
        // Now for displaying we need whole number so...
        if (fileSize < 1024) { // Less than 1 KB
            units = " Bytes";
        } else if (fileSize < 1048576) { // Less than 1 MB
            fileSize /= 1024;
            units = " KB";
        } else if (fileSize < 1073741824) {
            fileSize /= 1048576;
            units = " MB";
        } else {
            fileSize /= 1073741824;
            units = " GB";
        }
        return fileSize + units;
    }

    public static void openAudioFile(Context context, String filePath) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets this start an activity from a context that is not an
        // Activity, such as a broadcast receiver's.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(filePath);
        Uri data = Uri.fromFile(file);
        intent.setDataAndType(data, "audio/*");
        context.startActivity(intent);
    }
}
