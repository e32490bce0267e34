/*
 * Hides SettingsActivity's progress view. ProfileImageCallback posts it to the activity's handler
 * when fetching the profile image fails.
 */
package me.fenvimex.ui.activity;

import android.view.View;

class HideProgressRunnable implements Runnable
{
    final ProfileImageCallback owner;

    HideProgressRunnable (ProfileImageCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public void run ()
    {
        owner.activity.progressView.setVisibility (View.GONE);
    }

}
