package me.fenvimex.engine;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.fenvimex.apps.db.AppItem;
import me.fenvimex.util.NotificationHelper;

/**
 * Shows the "friend installed an app" notification once the app's icon has loaded; without the
 * icon the notification carries the launcher icon.
 */
class AppIconLoadCallback implements ImageLoadingListener {
    final PushHandlerService service;
    final AppItem appItem;
    final String who;

    AppIconLoadCallback(PushHandlerService o, AppItem item, String from) {
        service = o;
        appItem = item;
        who = from;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        NotificationHelper.showFriendAppInstalled(service.context, appItem.getPackageId(),
                appItem.getTitle(), who, null);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        NotificationHelper.showFriendAppInstalled(service.context, appItem.getPackageId(),
                appItem.getTitle(), who, loadedImage);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
