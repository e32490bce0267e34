/*
 * Forwards every click to SettingsActivity.handleSettingsClick with the held activity as both
 * arguments; the clicked view is ignored.
 */
package me.fenvimex.ui.activity;

import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    SettingsClickListener(SettingsActivity ref) {
        activity = ref;
    }
    public void onClick(View v) {
        SettingsActivity.handleSettingsClick(activity, activity);
    }
}
