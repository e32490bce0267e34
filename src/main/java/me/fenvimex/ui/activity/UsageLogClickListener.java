package me.fenvimex.ui.activity;

import android.content.Intent;
import android.view.View;

import com.jalletix.logs.LoggerActivity;

/**
 * Opens the log of the app's own network usage, by date.
 */
class UsageLogClickListener implements View.OnClickListener
{
    final SettingsActivity activity;

    UsageLogClickListener (SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick (View view)
    {
        // Each tap starts a new LoggerActivity from the settings screen, with no extras.
        activity.startActivity (new Intent (activity, LoggerActivity.class));
    }
}
