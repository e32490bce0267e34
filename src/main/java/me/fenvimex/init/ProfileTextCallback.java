package me.fenvimex.init;

import me.fenvimex.util.FenviMexUtils;

/**
 * Puts the remote name into the name field, ignoring blank names and the text "null".
 */
class ProfileTextCallback implements FenviMexUtils.UserCallback {

    final SelfProfileActivity activity;

    ProfileTextCallback(SelfProfileActivity owner) {
        activity = owner;
    }
    @Override
    public void onResult(Boolean isFound, String remoteName) {
        if (isFound) {
            // A server value of "null" in any case is treated as no name.
            if (remoteName != null && remoteName.trim().length() > 0
                   && !remoteName.equalsIgnoreCase("null")) {
                activity.handler.post(new SetProfileTextTask(this, remoteName));
            }
        }
    }
}
