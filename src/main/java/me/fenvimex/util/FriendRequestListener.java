/*
 * Shows a friend-request notification through a NotificationHelper once an image load ends, using
 * the collapsed and expanded RemoteViews supplied at construction. Each end callback passes them
 * to owner.showExpandedNotification with the title, intent, subText and launcher icon. The fixed
 * phrase "has sent a friend request" serves as content and expanded text, with vibrate, lights and
 * sound on. The bitmap is the loaded image, or the avatar_circle_03 fallback on failure,
 * cancellation or a null result. No refresh call follows the show call.
 */
package me.fenvimex.util;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.fenvimex2.R;

class FriendRequestListener implements ImageLoadingListener {
    final NotificationHelper owner;
    /**
     * Collapsed and expanded layouts, handed unchanged to showExpandedNotification.
     */
    final RemoteViews remoteViews;
    final RemoteViews bigRemoteViews;
    final String title;
    final PendingIntent pendingIntent;
    final String subText;

    FriendRequestListener(
            NotificationHelper owner,
            RemoteViews remoteViews,
            RemoteViews bigRemoteViews,
            String title,
            PendingIntent pendingIntent,
            String subText
    ) {

        this.owner = owner;
        this.remoteViews = remoteViews;
        this.bigRemoteViews = bigRemoteViews;
        this.title = title;
        this.pendingIntent = pendingIntent;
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
                "has sent a friend request",
                subText,
                "has sent a friend request",
                avatarBitmap,
                true,
                true,
                true);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {

        // Success with a null bitmap uses the same fallback.
        if (loadedImage == null) {
            loadedImage =
                    FenviMexUtils.drawableToBitmap(owner.context.getResources().getDrawable(R.drawable.avatar_circle_03));
        }

        owner.showExpandedNotification(remoteViews,
                bigRemoteViews,
                title,
                pendingIntent,
                R.mipmap.ic_launcher,
                "has sent a friend request",
                subText,
                "has sent a friend request",
                loadedImage,
                true,
                true,
                true);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

        // A cancelled load shows it as well, with the fallback.
        Bitmap avatarBitmap = FenviMexUtils.drawableToBitmap(owner.context.getResources().getDrawable(R.drawable.avatar_circle_03));

        owner.showExpandedNotification(remoteViews,
                bigRemoteViews,
                title,
                pendingIntent,
                R.mipmap.ic_launcher,
                "has sent a friend request",
                subText,
                "has sent a friend request",
                avatarBitmap,
                true,
                true,
                true);
    }
}
