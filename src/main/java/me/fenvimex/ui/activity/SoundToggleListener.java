package me.fenvimex.ui.activity;

import android.widget.CompoundButton;

import me.fenvimex.prefs.AppPreferences;

/**
 * Saves the sound switch to preferences as soon as it changes.
 */
class SoundToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final SettingsActivity activity;

    SoundToggleListener (SettingsActivity activity)
    {
        this.activity = activity;
    }

    /**
     * isChecked is the new checked state and is saved as it is.
     */
    @Override
    public void onCheckedChanged (CompoundButton compoundButton, boolean isChecked)
    {
        AppPreferences.getInstance ().setSoundEnabled (isChecked);
    }
}
