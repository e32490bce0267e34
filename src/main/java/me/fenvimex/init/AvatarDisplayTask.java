package me.fenvimex.init;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Posted to the activity's handler so the image loader is called on that thread.
 */
class AvatarDisplayTask implements Runnable {
    final AvatarLoadCallback owner;
    final String avatarUrl;

    AvatarDisplayTask(AvatarLoadCallback ownerTask, String _avatarUrl) {
        owner = ownerTask;
        avatarUrl = _avatarUrl;
    }

    @Override
    public void run() {
        ImageLoader.getInstance()
                .displayImage(avatarUrl,
                        owner.activity.avatarView,
                        new AvatarImageListener(this));
    }
}
