package me.fenvimex.ui.activity;

import android.widget.CompoundButton;

import me.fenvimex.prefs.AppPreferences;

/**
 * Saves the now-playing broadcast switch to preferences as soon as it changes.
 */
class MusicBroadcastToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final SettingsActivity activity;

    MusicBroadcastToggleListener (SettingsActivity activity)
    {
        this.activity = activity;
    }

    /**
     * isChecked is the new checked state and is written straight through, with no confirmation step.
     */
    @Override
    public void onCheckedChanged (CompoundButton compoundButton, boolean isChecked)
    {
        AppPreferences.getInstance ().setPlayingMusicBroadcast (isChecked);
    }
}
