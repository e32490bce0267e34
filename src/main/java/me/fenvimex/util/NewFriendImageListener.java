/*
 * Posts a friend-joined notification once an image load ends, calling the static
 * NotificationHelper.showFriendJoined with the context, title, message and tag from construction
 * plus a bitmap. The bitmap is the loaded image, or the avatar_circle_03 drawable when loading
 * fails or yields null.
 */
package me.fenvimex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.fenvimex2.R;

final class NewFriendImageListener implements ImageLoadingListener {
    final Context context;
    final String title;
    final String message;
    final String tag;

    NewFriendImageListener(Context context,
                              String title,
                              String message,
                              String tag) {

        this.context = context;
        this.title = title;
        this.message = message;
        this.tag = tag;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {

        // A failed load still posts the notification, with the bundled avatar.
        Bitmap avatarBitmap = FenviMexUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.avatar_circle_03));

        NotificationHelper.showFriendJoined(
                context,
                title,
                message,
                avatarBitmap,
                tag);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {

        // A null bitmap on success takes the same fallback.
        if (loadedImage == null)
            loadedImage =
                    FenviMexUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.avatar_circle_03));

        // The bitmap comes before tag in showFriendJoined's argument list.
        NotificationHelper.showFriendJoined(
                context,
                title,
                message,
                loadedImage,
                tag);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
