package com.jalletix.whichpush;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import me.fenvimex.engine.ServerApi;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.Logger;

/**
 * Registers the app for push messages and sends the token to the server under the user's number;
 * the contact sync follows.
 */
public class WhichRegistrationIntentService extends IntentService {

    static final String TAG = WhichRegistrationIntentService.class.getSimpleName();

    // the push project's number; the GCM stand-in in stubs/ accepts any
    private static final String SENDER_ID = "000000000000";

    public WhichRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // register blocks on the network, which the IntentService worker thread allows, and
            // throws IOException when registration fails.
            String token = GoogleCloudMessaging.getInstance(this).register(SENDER_ID);
            Logger.log(TAG, "Push token " + token);
            // The token is saved before the server has it, so it is kept even if the send fails.
            AppPreferences.getOrCreate(this).setGcmRegId(token);
            ServerApi.getInstance().sendPushRegistration(token,
                    new PushTokenSentCallback(getApplicationContext()));
        } catch (IOException e) {
            // On failure nothing is saved or sent and PushTokenSentCallback never runs, so no
            // contact sync starts from here.
            Logger.log(TAG, "Push registration failed " + e);
        }
    }
}
