package me.fenvimex.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalletix.utils.DebugReportTrigger;

import me.fenvimex.init.SelfProfileActivity;
import me.fenvimex.network.DeviceInfo;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.ui.base.BaseActivity;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

/**
 * Settings: the user's profile (tap to edit), the notification sound and vibration, sharing what
 * the user plays, and the copyright page. Five taps on the version offer a health report.
 */
public class SettingsActivity extends BaseActivity {

    Handler handler;
    TextView statusView;
    View progressView;
    ImageView avatarView;
    // the user's own contact photo, shown when the profile picture cannot be loaded
    Uri fallbackUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Created in onCreate on the main thread, so it is bound to the main looper.
        handler = new Handler();

        statusView = (TextView) findViewById(R.id.statusText);
        progressView = findViewById(R.id.progressView);
        avatarView = (ImageView) findViewById(R.id.avatarView);
        // Looked up once, from the stored number, when the screen is created; a later change of
        // number is picked up only when it is created again.
        fallbackUri = FenviMexUtils.getContactUri(this, AppPreferences.getInstance().getNumber());
        findViewById(R.id.profileLayout).setOnClickListener(new SettingsClickListener(this));

        CompoundButton soundSwitch = (CompoundButton) findViewById(R.id.soundSwitch);
        // Each switch is set from its stored preference before its listener is attached, so this
        // initial setChecked fires no change.
        soundSwitch.setChecked(AppPreferences.getInstance().isSoundEnabled());
        soundSwitch.setOnCheckedChangeListener(new SoundToggleListener(this));
        CompoundButton vibrationSwitch = (CompoundButton) findViewById(R.id.vibrationSwitch);
        vibrationSwitch.setChecked(AppPreferences.getInstance().isVibrationEnabled());
        vibrationSwitch.setOnCheckedChangeListener(new VibrationToggleListener(this));
        CompoundButton musicBroadcastSwitch = (CompoundButton) findViewById(R.id.musicBroadcastSwitch);
        musicBroadcastSwitch.setChecked(AppPreferences.getInstance().isPlayingMusicBroadcast());
        musicBroadcastSwitch.setOnCheckedChangeListener(new MusicBroadcastToggleListener(this));

        findViewById(R.id.usageText).setOnClickListener(new UsageLogClickListener(this));
        findViewById(R.id.copyrightText).setOnClickListener(new CopyrightLinkListener(this));
        TextView versionView = (TextView) findViewById(R.id.versionText);
        versionView.setText(getString(R.string.settings_version, DeviceInfo.getAppVersionName(this)));
        versionView.setOnClickListener(new DebugReportTrigger(new HealthReportAction(this)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // again on each return, as the profile screen may have changed the name or picture
        progressView.setVisibility(View.VISIBLE);
        FenviMexUtils.getSelfName(new ProfileNameCallback(this));
        FenviMexUtils.getSelfAvatar(new ProfileImageCallback(this));
    }

    /**
     * Opens the profile screen in settings mode, where the name and picture can be changed.
     */
    static void handleSettingsClick(SettingsActivity activity, SettingsActivity context) {
        Intent intent = new Intent(context, SelfProfileActivity.class);
        intent.putExtra("settings", true);
        activity.startActivity(intent);
    }
}
