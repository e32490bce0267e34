/*
 * Receives the Play Store install-referrer broadcast and passes it on to the Mixpanel referrer
 * receiver. It stores the raw referrer string in preferences and logs its decoded parameters. The
 * invite URLs built in UrlShortnerService carry their parameters percent-encoded inside this
 * referrer value.
 */
package me.fenvimex.engine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.mixpanel.android.mpmetrics.InstallReferrerReceiver;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.Logger;
import me.fenvimex.util.FenviMexUtils;

public class FenviMexInstallReferrer extends WakefulBroadcastReceiver {

    private static final String TAG = FenviMexInstallReferrer.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("com.android.vending.INSTALL_REFERRER")) {
            InstallReferrerReceiver receiver = new InstallReferrerReceiver();
            receiver.onReceive(context, intent);
            Uri referrerUri = intent.getData();
            String referrerProps = intent.getStringExtra("referrer");
            if (referrerProps!=null && referrerProps.trim().length()!=0) {
                AppPreferences.getInstance().setReferrerData(referrerProps);
                // Decodes only the two escapes used in the referrer, then drops everything up to
                // the first '&'. For example, utm_source%3D123%26utm_medium%3DSMS becomes
                // utm_source=123&utm_medium=SMS and then utm_medium=SMS.
                referrerProps = referrerProps.replace("%3D", "=").replace("%26", "&");
                int x = referrerProps.indexOf('&');
                if (x!=-1) {
                    referrerProps = referrerProps.substring(x+1);
                }
                try {
                    Map<String,String> propertiesMap = FenviMexUtils.parseQueryString(referrerProps);
                    Logger.log(TAG, propertiesMap.toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Reached only when the referrer extra is non-blank.
                completeWakefulIntent(intent);
            }
        }
    }
}
