package com.jalletix.network.mime;

import java.util.HashMap;
import java.util.Map;

/**
 * MIME types of the files the local server sends, by lower-case file extension: songs and APKs.
 */
public class MimeTypes {

    /**
     * Keys are lower-case extensions without the dot, e.g. "mp3". An extension not listed gives
     * null, so callers need their own default type.
     */
    public static final Map<String, String> byExtension = new HashMap<String, String>();

    static {
        byExtension.put("mp3", "audio/mpeg");
        byExtension.put("m4a", "audio/mp4");
        byExtension.put("aac", "audio/aac");
        byExtension.put("ogg", "audio/ogg");
        byExtension.put("wav", "audio/x-wav");
        byExtension.put("flac", "audio/flac");
        byExtension.put("amr", "audio/amr");
        byExtension.put("mid", "audio/midi");
        byExtension.put("wma", "audio/x-ms-wma");
        byExtension.put("apk", "application/vnd.android.package-archive");
    }
}
