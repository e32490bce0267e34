/*
 * Shows an expanded notification through a NotificationHelper once an image load ends, using the
 * collapsed and expanded RemoteViews given at construction. Each end callback hands them to
 * owner.showExpandedNotification with the title, intent and launcher icon, contentText as both
 * content and expanded text, and subText. Vibrate, lights and sound are on, and the bitmap is the
 * loaded image or the avatar_circle_03 fallback. No refresh or progress call follows the show
 * call.
 */
package me.fenvimex.util;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.fenvimex2.R;

class LikeOrGetItImageListener implements ImageLoadingListener {
    final NotificationHelper owner;
    /**
     * Layouts for the collapsed and expanded notification, forwarded unchanged.
     */
    final RemoteViews remoteViews;
    final RemoteViews bigRemoteViews;
    final String title;
    final PendingIntent pendingIntent;
    /**
     * Used twice in each call, as content text and as expanded text.
     */
    final String contentText;
    final String subText;

    LikeOrGetItImageListener(
            NotificationHelper owner,
            RemoteViews remoteViews,
            RemoteViews bigRemoteViews,
            String title,
            PendingIntent pendingIntent,
            String contentText,
            String subText
    ) {

        this.owner = owner;
        this.remoteViews = remoteViews;
        this.bigRemoteViews = bigRemoteViews;
        this.title = title;
        this.pendingIntent = pendingIntent;
        this.contentText = contentText;
        this.subText = subText;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {

        // A failed load still shows the notification, with the bundled avatar.
        Bitmap avatarBitmap = FenviMexUtils.drawableToBitmap(owner.context.getResources().getDrawable(R.drawable.avatar_circle_03));

        owner.showExpandedNotification(remoteViews,
                bigRemoteViews,
                title,
                pendingIntent,
                R.mipmap.ic_launcher,
                contentText,
                subText,
                contentText,
                avatarBitmap,
                true,
                true,
                true);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {

        // A null bitmap on success is replaced by the same fallback.
        if (loadedImage == null) {
            loadedImage =
                    FenviMexUtils.drawableToBitmap(owner.context.getResources().getDrawable(R.drawable.avatar_circle_03));
        }

        owner.showExpandedNotification(remoteViews,
                bigRemoteViews,
                title,
                pendingIntent,
                R.mipmap.ic_launcher,
                contentText,
                subText,
                contentText,
                loadedImage,
                true,
                true,
                true);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

        // Cancellation is treated the same as failure.
        Bitmap avatarBitmap = FenviMexUtils.drawableToBitmap(owner.context.getResources().getDrawable(R.drawable.avatar_circle_03));

        owner.showExpandedNotification(remoteViews,
                bigRemoteViews,
                title,
                pendingIntent,
                R.mipmap.ic_launcher,
                contentText,
                subText,
                contentText,
                avatarBitmap,
                true,
                true,
                true);
    }
}
