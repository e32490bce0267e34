/*
 * Posts a simple notification when an image load ends by calling the static
 * NotificationHelper.showSimpleNotification with the context, title, text, tag and extra stored at
 * construction. The bitmap is the loaded image, or the avatar_circle_03 drawable converted by
 * FenviMexUtils.drawableToBitmap when the load fails, is cancelled or delivers null. Each end
 * callback posts the notification once.
 */
package me.fenvimex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.fenvimex2.R;

final class IconNotificationListener implements ImageLoadingListener {
    final Context context;
    final String title;
    final String text;
    final String tag;
    final String extra;

    IconNotificationListener(Context context,
                          String title,
                          String text,
                          String tag,
                          String extra) {

        this.context = context;
        this.title = title;
        this.text = text;
        this.tag = tag;
        this.extra = extra;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {

        // The bundled avatar stands in for the missing image.
        Bitmap avatarBitmap = FenviMexUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.avatar_circle_03));
        NotificationHelper.showSimpleNotification(
                context,
                title,
                text,
                tag,
                avatarBitmap,
                extra);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {

        // A successful load may still hand over null; the same fallback applies.
        if (loadedImage == null)
            loadedImage =
                    FenviMexUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.avatar_circle_03));

        NotificationHelper.showSimpleNotification(
                context,
                title,
                text,
                tag,
                loadedImage,
                extra);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

        // Cancelled loads also post the notification, with the fallback.
        Bitmap avatarBitmap = FenviMexUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.avatar_circle_03));

        NotificationHelper.showSimpleNotification(
                context,
                title,
                text,
                tag,
                avatarBitmap,
                extra);
    }
}
