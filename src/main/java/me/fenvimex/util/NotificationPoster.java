/*
 * Builds and posts one notification that opens the Splash activity when tapped. run picks a large
 * icon: the launcher drawable when imageUrl is null, or otherwise an image fetched synchronously
 * with ImageLoader. It then posts through NotificationManager and calls
 * FenviMexUtils.playNotificationFeedback.
 */
package me.fenvimex.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import me.fenvimex.ui.activity.Splash;
import me.fenvimex2.R;

import org.json.JSONObject;

final class NotificationPoster implements Runnable {
    final Context context;
    final String imageUrl;
    final String title;
    final String text;

    NotificationPoster(Context context,
                       String imageUrl,
                       String title,
                       String text) {

        this.context = context;
        this.imageUrl = imageUrl;
        this.title = title;
        this.text = text;
    }

    @Override
    public void run() {
        Intent intent = new Intent(context, Splash.class);
        JSONObject data = new JSONObject();

        // Masking keeps the low 28 bits, so the id is never negative; for example, 0x12345678901
        // ms becomes 0x5678901.
        int notificationId = (int)(System.currentTimeMillis() & 0xfffffffL);

        // Using the id as the request code gives each posted notification its own PendingIntent.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context,
                        notificationId,
                        intent, 0);

        Bitmap avatarBitmap = null;
        if (imageUrl == null) {
            // If conversion throws, avatarBitmap stays null and the notification gets no large
            // icon.
            try {
                avatarBitmap =
                        FenviMexUtils.drawableToBitmap(
                                context.getResources().getDrawable(R.mipmap.ic_launcher));
            } catch (Exception e) {

            }
        } else {
            // loadImageSync blocks the calling thread until the image is loaded.
            avatarBitmap = ImageLoader.getInstance().loadImageSync(
                    imageUrl);
        }

        Notification notification =
                new NotificationCompat.Builder(context)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setSmallIcon(R.mipmap.ic_launcher_48)
                        .setLargeIcon(avatarBitmap)
                        .setContentIntent(pendingIntent)
                        .getNotification();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);

        // Auto-cancel removes the notification once it is tapped, and the default sound is added
        // on top of any defaults already set.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;

        notificationManager.notify(notificationId, notification);

        FenviMexUtils.playNotificationFeedback(context);
    }
}
