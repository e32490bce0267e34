// Stand-in for Google Cloud Messaging (play-services, not served in a registry): a push reaches
// the app as the system delivers it, a com.google.android.c2dm.intent.RECEIVE broadcast.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null)
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        return instance;
    }

    /**
     * Push sign-up: a token made on the device, kept so that the same senders get the same token
     * again, as the real service does until the app is reinstalled.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0)
            throw new IllegalArgumentException("No senderIds");
        // Never throws IOException here, unlike Google Cloud Messaging, where a failed connection
        // to the service does.
        SharedPreferences tokens = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        String key = TextUtils.join(",", senderIds);
        String token = tokens.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.edit().putString(key, token).commit();
        }
        return token;
    }

    /** The broadcast's message_type extra; a plain data message carries none. */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
            return null;
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
