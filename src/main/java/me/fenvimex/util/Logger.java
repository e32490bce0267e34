package me.fenvimex.util;

import android.util.Log;

import me.fenvimex2.BuildFlags;

public class Logger {
    private Logger() {}

    /**
     * Messages reach logcat only when BuildFlags.DEBUG is true; otherwise they are dropped.
     */
    public static void log(String tag, String message) {
        if (BuildFlags.DEBUG)
            Log.d(tag, message);
    }

    /**
     * Errors reach logcat only when BuildFlags.DEBUG is true; otherwise they are dropped.
     */
    public static void logError(String tag, String message) {
        if (BuildFlags.DEBUG)
            Log.e(tag, message);
    }
}
