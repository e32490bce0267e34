package me.fenvimex.init;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Posted to the activity's handler so the image loader is called on that thread.
 */
class AvatarDisplayTask implements Runnable {
    final AvatarLoadCallback owner;
    final String avatarUrl;

    AvatarDisplayTask(AvatarLoadCallback owner, String avatarUrl) {
        this.owner = owner;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void run() {
        ImageLoader.getInstance()
                .displayImage(avatarUrl,
                        owner.activity.avatarView,
                        new AvatarImageListener(this));
    }
}
