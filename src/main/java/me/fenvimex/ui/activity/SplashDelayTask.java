/*
 * Timer task that picks the splash screen's next step once the delay ends. With valid saved
 * preferences it may first start WhichRegistrationIntentService or a contact sync, then passes the
 * last launched screen code to Splash.proceed. Otherwise it opens RegistrationActivity and
 * finishes the splash.
 */
package me.fenvimex.ui.activity;

import android.content.Intent;

import com.jalletix.whichpush.WhichRegistrationIntentService;

import java.util.TimerTask;

import me.fenvimex.init.ContactSyncManager;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.registration.RegistrationActivity;
import me.fenvimex.util.FenviMexUtils;

class SplashDelayTask extends TimerTask {
    final Splash splash;
    SplashDelayTask(Splash ref) {
        splash = ref;
    }
    public void run() {
        // Read once up front so both proceed calls below get the same screen code.
        int lastScreenCode = AppPreferences.getInstance().getLastLaunchedScreen();
        if (AppPreferences.getOrCreate(splash.context).isValid()) {
            // Only when isContactsFirst is false is one of the two background starts made; proceed
            // follows either way.
            if (!AppPreferences.getInstance().isContactsFirst()) {
                if (!AppPreferences.getInstance().isGcmFirst()) {
                    Intent intent = new Intent(splash, WhichRegistrationIntentService.class);
                    splash.startService(intent);
                } else {
                    ContactSyncManager.getInstance(splash).requestSync();
                }
                splash.proceed(lastScreenCode);
            } else {
                splash.proceed(lastScreenCode);
            }
        } else {
            FenviMexUtils.startActivityWithData(splash.context, RegistrationActivity.class, null);
            splash.finish();
        }
    }
}
