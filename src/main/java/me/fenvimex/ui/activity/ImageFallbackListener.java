/*
 * When an avatar load fails, puts the next image from the activity's avatarImages into the view,
 * stepping the shared static fallbackIndex round-robin.
 */
package me.fenvimex.ui.activity;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ImageFallbackListener extends SimpleImageLoadingListener
{
    final FenviMexInviteActivity.ContactCursorAdapter adapter;

    ImageFallbackListener (FenviMexInviteActivity.ContactCursorAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onLoadingFailed (String imageUri, View view, FailReason failReason)
    {
        super.onLoadingFailed (imageUri, view, failReason);

        if (view instanceof ImageView)
        {
            ImageView imageView = (ImageView) view;
            // Post-increment: the current index is used and the counter moves on. With five images
            // the order is 0, 1, 2, 3, 4, and the counter wraps to 0 once index 4 has been taken.
            int index = FenviMexInviteActivity.fallbackIndex++;
            if (FenviMexInviteActivity.fallbackIndex == adapter.getActivity ().avatarImages.length)
            {
                FenviMexInviteActivity.fallbackIndex = 0;
            }
            imageView.setImageResource (adapter.getActivity ().avatarImages[index]);


        }
    }
}
