/*
 * Posted to the activity's handler, it starts loading url into SettingsActivity's avatarView, with
 * ProfileImageLoadListener handling the outcome. That listener also reads url to size its usage
 * record.
 */
package me.fenvimex.ui.activity;

import com.nostra13.universalimageloader.core.ImageLoader;

class ShowImageRunnable implements Runnable
{
    final ProfileImageCallback owner;

    final String url;

    ShowImageRunnable (ProfileImageCallback owner, String url)
    {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run ()
    {
        ImageLoader.getInstance ().displayImage (url, owner.activity.avatarView, new ProfileImageLoadListener(this));
    }

}
