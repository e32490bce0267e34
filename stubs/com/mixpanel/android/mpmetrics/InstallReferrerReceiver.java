// Stand-in for Mixpanel's InstallReferrerReceiver (not served in a registry): keeps the utm_*
// parameters of the Play Store referrer and adds them to every event the stand-in tracks.
package com.mixpanel.android.mpmetrics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReferrerReceiver extends BroadcastReceiver {
    /**
     * Held in memory only, unlike Mixpanel, which keeps referrer values in shared preferences.
     */
    static final JSONObject referrer = new JSONObject();

    @Override
    public void onReceive(Context context, Intent intent) {
        String value = intent.getStringExtra("referrer");
        if (value == null)
            return;
        Uri query = Uri.parse("?" + Uri.decode(value));
        synchronized (referrer) {
            for (String name : query.getQueryParameterNames()) {
                if (name.startsWith("utm_")) {
                    try {
                        referrer.put(name, query.getQueryParameter(name));
                    } catch (JSONException e) {
                        // names are non-null strings, so put does not fail
                    }
                }
            }
        }
    }
}
