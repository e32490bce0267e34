/*
 * Each of the three fallbacks sets a random built-in avatar, but they treat the view differently:
 * failure checks its type, completion casts it directly, and cancellation catches any error.
 */
package me.fenvimex.ui.friends;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.fenvimex.prefs.DiscoverCache;
import me.fenvimex.util.FenviMexUtils;

/**
 * Replaces a failed, empty or cancelled avatar load with a random built-in avatar from
 * DiscoverCache.avatarResIds. Shared by FriendsAdapter and FriendsListAdapter.
 */
class ImageLoadErrorListener implements ImageLoadingListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Views that aren't ImageViews are left untouched.
        if( view instanceof ImageView){
            ((ImageView)view).setImageResource(DiscoverCache.avatarResIds[FenviMexUtils.randomInRange(0, 4)]);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A completed load with a non-null bitmap is left as the loader displayed it; only a null
        // bitmap triggers the fallback.
        if( loadedImage == null){
            ((ImageView)view).setImageResource(DiscoverCache.avatarResIds[FenviMexUtils.randomInRange(0, 4)]);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // Any exception here, including a failed cast, is swallowed, so a cancelled load never
        // throws out of this callback.
        try {
            ImageView imageView = (ImageView) view;
            if (null != imageView) {
                imageView.setImageResource(DiscoverCache.avatarResIds[FenviMexUtils.randomInRange(0, 4)]);
            }
        }
        catch (Exception ex){
            // ignore
        }
    }
}
