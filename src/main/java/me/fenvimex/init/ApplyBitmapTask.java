package me.fenvimex.init;

import android.graphics.Bitmap;

import me.fenvimex.util.FenviMexUtils;

/**
 * Blurs the stored avatar drawable and uploads the result as the user's own avatar.
 */
class ApplyBitmapTask implements Runnable {
    final AvatarLoadCallback owner;

    ApplyBitmapTask(AvatarLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Bitmap blurredPic = FenviMexUtils.blurBitmap(owner.activity.avatarDrawable);
        FenviMexUtils.uploadOwnAvatar(owner.activity, blurredPic);
    }
}
