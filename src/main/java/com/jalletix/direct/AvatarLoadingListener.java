/*
 * Image loader callback that the friend rows pass to displayImage. On the three paths that do not
 * yield a usable bitmap it sets a placeholder drawable from the cached avatar list in the view.
 */
package com.jalletix.direct;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import me.fenvimex.prefs.DiscoverCache;
import me.fenvimex.util.FenviMexUtils;

/**
 * Replaces failed, empty or cancelled avatar loads with a placeholder chosen from
 * DiscoverCache.avatarResIds by FenviMexUtils.randomInRange(0, 4).
 */
class AvatarLoadingListener implements ImageLoadingListener {
    final AvailableFriendsFragment fragment;

    AvatarLoadingListener(AvailableFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onLoadingStarted(String s, View view) {
    }

    /**
     * The type check before the cast leaves views that are not ImageViews unchanged.
     */
    @Override public void onLoadingFailed(String s, View view, FailReason failReason) {
        if (view instanceof ImageView) {
            final ImageView imageView = (ImageView) view;
            imageView.setImageResource(
                    DiscoverCache.avatarResIds[FenviMexUtils.randomInRange(0, 4)]);
        }
    }

    /**
     * A load that completes with a null bitmap is handled like a failure and gets a placeholder.
     */
    @Override public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        if(bitmap ==null ){
            ((ImageView)view).setImageResource(DiscoverCache.avatarResIds[FenviMexUtils.randomInRange(0,4)]);
        }
    }

    /**
     * Any exception from the cast or from setting the resource is swallowed, so a cancelled load
     * reports no error.
     */
    @Override public void onLoadingCancelled(final String s, final View view) {
        try {
            ImageView imageView = (ImageView) view;
            if (imageView != null) {

                imageView.setImageResource(
                        DiscoverCache.avatarResIds[FenviMexUtils.randomInRange(0, 4)]);
            }
        } catch (Exception e) {

        }
    }
}
