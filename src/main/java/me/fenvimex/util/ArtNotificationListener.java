/*
 * Turns the end of one image load into a song-downloaded notification. Each of the failed,
 * complete and cancelled callbacks calls NotificationHelper.showSongDownloaded with the title,
 * text, tag and extra fixed at construction, plus a bitmap. That bitmap is the loaded image, or
 * the avatar_circle_03 drawable converted through FenviMexUtils.drawableToBitmap when the load
 * fails, is cancelled or delivers null.
 */
package me.fenvimex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.fenvimex2.R;

final class ArtNotificationListener implements ImageLoadingListener {
    final Context context;
    final String title;
    final String text;
    final String tag;
    final String extra;

    ArtNotificationListener(Context context,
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

        // The fallback avatar lets the notification still appear without the remote image.
        Bitmap avatarBitmap = FenviMexUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.avatar_circle_03));
        NotificationHelper.showSongDownloaded(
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

        // A successful load can still report a null bitmap, which gets the same fallback.
        if (loadedImage == null)
            loadedImage =
                    FenviMexUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.avatar_circle_03));

        NotificationHelper.showSongDownloaded(
                context,
                title,
                text,
                tag,
                loadedImage,
                extra);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

        // A cancelled load posts the notification too, with the fallback avatar.
        Bitmap avatarBitmap = FenviMexUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.avatar_circle_03));

        NotificationHelper.showSongDownloaded(
                context,
                title,
                text,
                tag,
                avatarBitmap,
                extra);
    }
}
