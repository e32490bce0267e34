/*
 * Shows a liked-style expanded notification through a NotificationHelper when an image load ends,
 * passing the stored collapsed and expanded RemoteViews to owner.showExpandedNotification. Each
 * end callback also gives the title, intent, launcher icon and subText, with contentText repeated
 * as content and expanded text. Vibrate, lights and sound are on, and the bitmap is the loaded
 * image or the avatar_circle_03 fallback. The show call is the last step; nothing is refreshed
 * afterwards.
 */
package me.fenvimex.util;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.fenvimex2.R;

class LikedImageListener implements ImageLoadingListener {
    final NotificationHelper owner;
    /**
     * Collapsed and expanded layouts, passed on as given.
     */
    final RemoteViews remoteViews;
    final RemoteViews bigRemoteViews;
    final String title;
    final PendingIntent pendingIntent;
    /**
     * Appears twice in each call, once as content and once as expanded text.
     */
    final String contentText;
    final String subText;

    LikedImageListener(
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

        // Without the remote image, the bundled avatar is shown instead.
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

        // A success that reports a null bitmap also gets the fallback.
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

        // A cancelled load shows the notification with the fallback too.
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
