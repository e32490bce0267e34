package me.fenvimex.ui.activity;

import android.widget.CompoundButton;

import me.fenvimex.prefs.AppPreferences;

/**
 * Saves the vibration switch to preferences as soon as it changes.
 */
class VibrationToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final SettingsActivity activity;

    VibrationToggleListener (SettingsActivity activity)
    {
        this.activity = activity;
    }

    /**
     * isChecked is the new checked state and is saved as it is.
     */
    @Override
    public void onCheckedChanged (CompoundButton compoundButton, boolean isChecked)
    {
        AppPreferences.getInstance ().setVibrationEnabled (isChecked);
    }
}
