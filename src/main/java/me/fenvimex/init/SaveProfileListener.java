package me.fenvimex.init;

import android.view.View;

import me.fenvimex.prefs.AppPreferences;

/**
 * Saves the typed name, when there is one, and closes the profile screen.
 */
class SaveProfileListener implements View.OnClickListener {

    final SelfProfileActivity activity;

    SaveProfileListener(SelfProfileActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(View view) {
        // Trimming makes a name of only spaces count as empty. An empty name keeps the saved one,
        // and the screen closes in either case.
        String name = activity.nameInput.getText().toString().trim();
        if (name.length() > 0) {
            AppPreferences.getInstance().setSelfName(name);
        }
        activity.finish();
    }
}
