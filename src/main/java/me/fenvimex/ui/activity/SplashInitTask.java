/*
 * Background start-up work for the splash screen. onPreExecute shows the progress view, and the
 * background step prepares Splash, reads the stored version suffix and inspects saved contacts. It
 * then resets stored data, starts MigrationService, or starts MyAppsService. needsMigration is
 * written in the background step and read in onPostExecute; when it is true the progress view
 * stays visible and proceed is not called here.
 */
package me.fenvimex.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;
import java.util.Iterator;

import me.fenvimex.engine.MigrationService;
import me.fenvimex.engine.MyAppsService;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

class SplashInitTask extends AsyncTask {
    Boolean needsMigration = false;
    final Splash splash;

    SplashInitTask(Splash ref) {
        splash = ref;
    }

    protected Object doInBackground(Object params[]) {
        return initInBackground((Void[])params);
    }

    protected void onPostExecute(Object result) {
        afterInit((Void)result);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        splash.progressView.setVisibility(View.VISIBLE);
    }

    protected void afterInit(Void result) {
        super.onPostExecute(result);
        if (!needsMigration) {
            splash.progressView.setVisibility(View.GONE);
            splash.proceed();
        }
    }

    protected Void initInBackground(Void params[]) {
        String version = null;
        int versionCode = 0;
        splash.prepare();
        // Keeps the text after the last '-': "2.1-330" gives 330. With no '-' the whole name is
        // parsed, so "2.1.0" fails and leaves 0.
        version = AppPreferences.getInstance().getAppVersionName();
        if (version != null)
            version = version.substring(version.lastIndexOf('-') + 1);
        try {
            if (version != null)
                versionCode = Integer.parseInt(version);
        } catch (NumberFormatException e) {
            // an unparsable suffix counts as version 0
        }

        try {
            String contacts = AppDataStore.getInstance().loadContacts();
            JSONObject jsonObject = new JSONObject(contacts);
            // Only the first key returned is checked: its value must be a JSON object holding a
            // "name" string, or the stored contacts need migration.
            Iterator keys = jsonObject.keys();
            // an empty store, as the contact sync writes on a phone with no contacts, is not old
            JSONObject contactInfo = keys.hasNext() ? jsonObject.optJSONObject((String) keys.next()) : new JSONObject();
            if (contactInfo == null) {
                needsMigration = true;
            } else if (jsonObject.length() > 0) {
                String name = contactInfo.optString("name", null);
                if (name == null) {
                    needsMigration = true;
                }
            }
        } catch (IOException ioException) {
            // A store that cannot be read or parsed is cleared rather than migrated, and
            // needsMigration stays false.
            ioException.printStackTrace();
            AppDataStore.getInstance().clearAll();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            AppDataStore.getInstance().clearAll();
        }
        // Data stored by an older version is discarded and the preferences rebuilt, so there is
        // nothing left to migrate
        if (versionCode < 324) {
            needsMigration = false;
            AppDataStore.getInstance().clearAll();
            AppPreferences.getInstance().wipe();
            // saveSimCountry runs after the wipe and before getCountry reads the country back
            // below.
            AppPreferences.getOrCreate(splash.getApplicationContext()).saveSimCountry();
            try {
                String country = AppPreferences.getInstance().getCountry();
                String countrycodes = com.jalletix.ui.countrypicker.CountryCodeLoader.readJson(splash);
                JSONObject codesJson = new JSONObject(countrycodes);
                JSONObject countryJson = codesJson.getJSONObject(country);
                // The code is the first key under this country's entry in the JSON from
                // CountryCodeLoader; a country that is not present throws JSONException, which is
                // only logged.
                String code = countryJson.keys().next();
                AppPreferences.getInstance().setCountryCode(code);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (needsMigration) {
            Intent intent = new Intent(splash, MigrationService.class);
            splash.startService(intent);
        } else {
            MyAppsService.start(splash);
        }
        return null;
    }
}
