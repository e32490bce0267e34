/*
 * Background service that sends one app's record to the same update-apps endpoint that
 * UpdateAppsService uses. It reads a JSON object from the data extra and wraps it as {"who":
 * stored number, "has": {"added": [app]}}. It posts this as a form field named data, and
 * PrivacyUpdateCallback receives the reply.
 */
package me.fenvimex.engine;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.fenvimex.network.ApiUrls;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppPreferences;

public class UpdateAppPrivacyService extends IntentService {
    private Context appContext;
    Intent intent;


    public UpdateAppPrivacyService() {
        super("FenviMex_update_myapps");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        this.intent = intent;
        appContext = getApplicationContext();
        Bundle extras = intent.getExtras();
        // If the extra is not a JSON object, the parse throws, the error is logged and nothing is
        // sent.
        String appData = extras.getString("data");
        try {
            JSONObject appJson = new JSONObject(appData);
            JSONArray addedJson = new JSONArray();

            addedJson.put(appJson);

            JSONObject hasJson = new JSONObject();

            hasJson.put("added", addedJson);

            JSONObject toSendJson = new JSONObject();
            toSendJson.put("who", AppPreferences.getOrCreate(appContext).getNumber());

            toSendJson.put("has", hasJson);

            sendPrivacyUpdate(toSendJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole payload travels as one string in the data form field.
     */
    void sendPrivacyUpdate(JSONObject data) {
        String updateAppsURL = ApiUrls.updateAppsUrl();
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("data", data.toString());
        NetworkManager manager = NetworkManager.getInstance();
        manager.postForm(updateAppsURL, postData, new PrivacyUpdateCallback(this));
    }



}
