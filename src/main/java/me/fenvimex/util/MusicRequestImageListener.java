/*
 * Builds a notification on a NotificationHelper instance once an image load ends. Every end
 * callback calls owner.buildNotification with the launcher icon, and contentText as both content
 * and expanded text. It passes the stored title, intent and subText, with vibrate, lights and
 * sound all on, and then calls owner.refresh(). The large icon is the loaded bitmap, or the
 * avatar_circle_03 drawable when the load fails, is cancelled or yields null.
 */
package me.fenvimex.util;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.fenvimex2.R;

class MusicRequestImageListener implements ImageLoadingListener {
    final NotificationHelper owner;
    final String title;
    final PendingIntent pendingIntent;
    final String contentText;
    final String subText;

    MusicRequestImageListener(
            NotificationHelper owner,
            String title,
            PendingIntent pendingIntent,
            String contentText,
            String subText
            ) {

        this.owner = owner;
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

        // The bundled avatar lets a failed load still produce the notification.
        Bitmap avatarBitmap = FenviMexUtils.drawableToBitmap(owner.context.getResources().getDrawable(R.drawable.avatar_circle_03));

        owner.buildNotification(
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
        // refresh always follows buildNotification in each end callback.
        owner.refresh();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {

        // Success with a null bitmap falls back to the same avatar.
        if (loadedImage == null) {
            loadedImage =
                    FenviMexUtils.drawableToBitmap(owner.context.getResources().getDrawable(R.drawable.avatar_circle_03));
        }

        owner.buildNotification(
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
        owner.refresh();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

        // Cancellation is handled like failure, with the fallback avatar.
        Bitmap avatarBitmap = FenviMexUtils.drawableToBitmap(owner.context.getResources().getDrawable(R.drawable.avatar_circle_03));

        owner.buildNotification(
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
        owner.refresh();
    }
}
