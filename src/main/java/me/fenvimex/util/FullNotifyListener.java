/*
 * Defers a fully configured notification until an image load ends. The constructor stores every
 * buildNotification argument except the bitmap, including the icon and the vibrate, lights and
 * sound switches. Each end callback passes them unchanged to owner.buildNotification together with
 * the loaded image or the avatar_circle_03 fallback. After building, each callback calls
 * owner.showProgress(0) rather than refresh.
 */
package me.fenvimex.util;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.fenvimex2.R;

class FullNotifyListener implements ImageLoadingListener {
    final NotificationHelper owner;
    final String title;
    final PendingIntent pendingIntent;
    /**
     * Small icon resource, passed through as given rather than fixed to the launcher icon as in
     * the other helper listeners.
     */
    final int iconResId;
    final String contentText;
    final String subText;
    /**
     * Expanded text, kept apart from contentText so the two may differ.
     */
    final String bigText;
    /**
     * These three switches are forwarded to buildNotification exactly as given.
     */
    final boolean vibrate;
    final boolean lights;
    final boolean sound;

    FullNotifyListener(
            NotificationHelper owner,
            String title,
            PendingIntent pendingIntent,
            int iconResId,
            String contentText,
            String subText,
            String bigText,
            boolean vibrate,
            boolean lights,
            boolean sound) {

        this.owner = owner;
        this.title = title;
        this.pendingIntent = pendingIntent;
        this.iconResId = iconResId;
        this.contentText = contentText;
        this.subText = subText;
        this.bigText = bigText;
        this.vibrate = vibrate;
        this.lights = lights;
        this.sound = sound;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {

        // The fallback avatar keeps a failed load from dropping the notification.
        Bitmap avatarBitmap = FenviMexUtils.drawableToBitmap(owner.context.getResources().getDrawable(R.drawable.avatar_circle_03));

        owner.buildNotification(
                title,
                pendingIntent,
                iconResId,
                contentText,
                subText,
                bigText,
                avatarBitmap,
                vibrate,
                lights,
                sound);
        // Progress 0 is passed right after the build in all three end callbacks.
        owner.showProgress(0);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {

        // A null bitmap on success takes the fallback too.
        if (loadedImage == null)
            loadedImage = FenviMexUtils.drawableToBitmap(owner.context.getResources().getDrawable(R.drawable.avatar_circle_03));

        owner.buildNotification(
                title,
                pendingIntent,
                iconResId,
                contentText,
                subText,
                bigText,
                loadedImage,
                vibrate,
                lights,
                sound);
        owner.showProgress(0);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

        // Cancellation is handled the same way as failure.
        Bitmap avatarBitmap = FenviMexUtils.drawableToBitmap(owner.context.getResources().getDrawable(R.drawable.avatar_circle_03));

        owner.buildNotification(
                title,
                pendingIntent,
                iconResId,
                contentText,
                subText,
                bigText,
                avatarBitmap,
                vibrate,
                lights,
                sound);
        owner.showProgress(0);
    }
}
