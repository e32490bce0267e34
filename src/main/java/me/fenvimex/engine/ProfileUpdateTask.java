package me.fenvimex.engine;

import me.fenvimex.prefs.AppPreferences;

/**
 * Signs in to the user's App42 account (the phone number, with the verification code as the
 * password) and updates its profile; the manager's listener hears the outcome.
 */
class ProfileUpdateTask implements Runnable {
    final UserProfileManager manager;

    ProfileUpdateTask(UserProfileManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // The number and code are read when the task runs, not when it is created.
        AppPreferences prefs = AppPreferences.getOrCreate(UserProfileManager.context);
        manager.authenticateAndUpdateProfile(prefs.getNumber(), prefs.getMvc());
    }
}
