package me.fenvimex.init;

import me.fenvimex.util.FenviMexUtils;

/**
 * On a hit, shows the remote avatar; on a miss, hides the progress view and may upload a local
 * avatar.
 */
class AvatarLoadCallback implements FenviMexUtils.FileCallback {
    final SelfProfileActivity activity;

    AvatarLoadCallback(SelfProfileActivity owner) {
        activity = owner;
    }

    @Override
    public void onResult(Boolean found, String avatarUrl) {
        if (found) {
            if (avatarUrl != null) {
                // A hit with a null URL does nothing, so the progress view stays visible.
                activity.handler.post(new AvatarDisplayTask(this, avatarUrl));
            }
        } else {
            activity.handler.post(new HideProgressTask(this));
            // The local avatar is only uploaded outside settings mode.
            if (activity.hasAvatar && !activity.isSettingsMode) {
                activity.handler.post(new ApplyBitmapTask(this));
            }
        }
    }

}
