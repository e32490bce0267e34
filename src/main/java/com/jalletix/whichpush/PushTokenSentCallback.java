package com.jalletix.whichpush;

import android.content.Context;

import me.fenvimex.init.ContactSyncManager;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppPreferences;

/**
 * Marks push registration done once the server has the token, then starts the contact sync that
 * the splash screen otherwise starts itself.
 */
class PushTokenSentCallback implements NetworkManager.StringCallback {

    final Context context;

    PushTokenSentCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResult(Boolean success, String response) {
        // Push registration is marked done only when the send succeeded.
        if (success) {
            AppPreferences.getInstance().setGcmFirst();
        }
        // The sync starts whether or not the send succeeded, so contacts are never held back by a
        // failed send.
        ContactSyncManager.getInstance(context).requestSync();
    }
}
