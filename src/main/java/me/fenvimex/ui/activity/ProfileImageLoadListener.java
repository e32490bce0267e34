/*
 * Follows the load of the profile image started by ShowImageRunnable. It writes a usage record
 * when loading completes and falls back to the activity's fallbackUri when the load fails or
 * yields no bitmap. Failure, completion and cancellation all hide the progress view.
 */
package me.fenvimex.ui.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.jalletix.logs.UsageDatabase;

class ProfileImageLoadListener implements ImageLoadingListener
{
    /**
     * owner.owner.activity reaches SettingsActivity through ShowImageRunnable and then
     * ProfileImageCallback.
     */
    final ShowImageRunnable owner;

    ProfileImageLoadListener (ShowImageRunnable owner)
    {
        this.owner = owner;
    }

    @Override
    public void onLoadingStarted (String uri, View view)
    {
    }

    @Override
    public void onLoadingFailed (String s, View view, FailReason failReason)
    {
        // Without a fallbackUri, the view is left as the loader left it.
        if (owner.owner.activity.fallbackUri != null)
        {
            ((ImageView) view).setImageURI(owner.owner.activity.fallbackUri);

        }
        owner.owner.activity.progressView.setVisibility (View.GONE);
    }

    @Override
    public void onLoadingComplete (String uri, View view, Bitmap loadedImage)
    {
        // This is the byte length of the URL text in the platform charset. imageSize below is the
        // bitmap's in-memory size: a 100x100 ARGB_8888 bitmap at 4 bytes per pixel gives 40000.
        long bytesTransferred = owner.url.getBytes ().length;
        // The loader reports a null image as well, handled below.
        long imageSize = loadedImage == null ? 0 : loadedImage.getByteCount();
        UsageDatabase.getInstance ().addRecord ("Image", bytesTransferred, imageSize);

        if (loadedImage == null)
        {
            if (owner.owner.activity.fallbackUri != null)
            {
                ((ImageView) view).setImageURI(owner.owner.activity.fallbackUri);
            }
        }
        owner.owner.activity.progressView.setVisibility (View.GONE);
    }

    @Override
    public void onLoadingCancelled (String uri, View view)
    {
        owner.owner.activity.progressView.setVisibility (View.GONE);
    }

}
