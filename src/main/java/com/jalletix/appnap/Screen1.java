package com.jalletix.appnap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.ImageView;

import me.fenvimex.FenviMex;
import me.fenvimex2.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen. Tapping the image opens accessibility settings, and the screen moves on once the
 * service is enabled.
 */
public class Screen1 extends AppCompatActivity {

    private static final String TAG = Screen1.class.getSimpleName();
    Animation animation;
    ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen1);
        getSupportActionBar().hide();
        imageView = (ImageView) findViewById(R.id.imageView2);
        imageView.setOnClickListener(new AccessibilityClickListener(this));
        JSONObject properties = new JSONObject();
        try {
            properties.put("Source","icon");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FenviMex.getInstance().mixpanel.track("App Open",properties);
        FenviMex.getInstance().mixpanel.flush();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isAccessibilityServiceEnabled(this)){
            Screen1.this.finish();
            startService(new Intent(this,AppNapTutorialService.class).putExtra("ACTION", AppNapTutorialService.ACTION_STOP));
            Intent intent = new Intent(this,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
    }

    /**
     * Returns true when the accessibility setting is on and our service is in the enabled list.
     * Both the full and the short component forms are accepted, compared case-insensitively.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        // Our service in "package/class" form, as it appears in the enabled-services setting.
        String service = context.getPackageName() + "/me.fenvimex.messaging.PingOOAccessibilityService";
        String shortService = context.getPackageName() + "/.PingOOAccessibilityService";
        JSONObject properties = new JSONObject();
        int accessibilityEnabled = 0;
        try {
            // A missing setting leaves the value at 0, which is treated as disabled.
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.d(TAG, "ACCESSIBILITY: " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.d(TAG, "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        // The enabled-services setting is a colon-separated list of component names.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');


        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            Log.d(TAG, "Setting: " + settingValue);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    if (accessibilityService.equalsIgnoreCase(service) || accessibilityService.equalsIgnoreCase(shortService)) {
                        try {
                            properties.put("AccessibilitySetting","ON");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Each check also records the ON or OFF result as a Mixpanel super
                        // property and a people property, then flushes it.
                        FenviMex.mixpanel.registerSuperProperties(properties);
                        FenviMex.mixpanel.getPeople().set(properties);
                        FenviMex.mixpanel.flush();

                        return true;
                    }
                }
            }
        }
        try {
            properties.put("AccessibilitySetting","OFF");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FenviMex.mixpanel.registerSuperProperties(properties);
        FenviMex.mixpanel.getPeople().set(properties);
        FenviMex.mixpanel.flush();
        return false;
    }
}
