/*
 * Completes a friend-added notification on a NotificationHelper once an image load ends. Each end
 * callback calls owner.buildNotification with the launcher icon and the fixed line "Share songs,
 * apps & games!" as both content and expanded text. It also passes the stored title, intent and
 * subText, with vibrate, lights and sound on, then calls owner.refresh(). The large icon is the
 * loaded bitmap, or the avatar_circle_03 drawable when the load fails, is cancelled or returns
 * null.
 */
package me.fenvimex.util;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.fenvimex2.R;

class FriendAddedImageListener implements ImageLoadingListener {
    final NotificationHelper owner;
    final String title;
    final PendingIntent pendingIntent;
    final String subText;

    FriendAddedImageListener(
            NotificationHelper owner,
            String title,
            PendingIntent pendingIntent,
            String subText
    ) {

        this.owner = owner;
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

        // A failed load falls back to the bundled avatar, so the notification is still built.
        Bitmap avatarBitmap = FenviMexUtils.drawableToBitmap(
                owner.context.getResources().getDrawable(R.drawable.avatar_circle_03));

        owner.buildNotification(
                title,
                pendingIntent,
                R.mipmap.ic_launcher,
                "Share songs, apps & games!",
                subText,
                "Share songs, apps & games!",
                avatarBitmap,
                true,
                true,
                true);
        owner.refresh();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {

        // A null bitmap on success is replaced by the same fallback.
        if (loadedImage == null) {
            loadedImage =
                    FenviMexUtils.drawableToBitmap(owner.context.getResources().getDrawable(R.drawable.avatar_circle_03));
        }

        owner.buildNotification(
                title,
                pendingIntent,
                R.mipmap.ic_launcher,
                "Share songs, apps & games!",
                subText,
                "Share songs, apps & games!",
                loadedImage,
                true,
                true,
                true);
        owner.refresh();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

        // Cancellation also builds the notification, with the fallback avatar.
        Bitmap avatarBitmap = FenviMexUtils.drawableToBitmap(
                owner.context.getResources().getDrawable(R.drawable.avatar_circle_03));

        owner.buildNotification(
                title,
                pendingIntent,
                R.mipmap.ic_launcher,
                "Share songs, apps & games!",
                subText,
                "Share songs, apps & games!",
                avatarBitmap,
                true,
                true,
                true);
        // refresh is called after buildNotification in each end callback.
        owner.refresh();
    }
}
