package me.fenvimex.engine;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.fenvimex.model.DiscoverItem;
import me.fenvimex.util.NotificationHelper;

/**
 * Shows the "friend installed an app" notification for an app of the discover data once its icon
 * has loaded (the launcher icon without it), then announces the updated discover data.
 */
class DiscoverIconLoadCallback implements ImageLoadingListener {
    final PushHandlerService service;
    final DiscoverItem discoverItem;
    final String who;

    DiscoverIconLoadCallback(PushHandlerService o, DiscoverItem item, String from) {
        service = o;
        discoverItem = item;
        who = from;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        NotificationHelper.showFriendAppInstalled(service.context,
                discoverItem.details.packageId, discoverItem.name, who, null);
        service.sendDiscoverBroadcast(true);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        NotificationHelper.showFriendAppInstalled(service.context,
                discoverItem.details.packageId, discoverItem.name, who, loadedImage);
        service.sendDiscoverBroadcast(true);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
