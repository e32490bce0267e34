/*
 * Receives the result of the profile image lookup and moves UI work onto the activity's handler. A
 * successful non-null result is loaded by ShowImageRunnable, and a failure hides the progress
 * view.
 */
package me.fenvimex.ui.activity;

import me.fenvimex.util.FenviMexUtils;

class ProfileImageCallback implements FenviMexUtils.FileCallback
{
    final SettingsActivity activity;

    ProfileImageCallback (SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult (Boolean success, String result)
    {
        if (success)
        {
            // A success with a null result posts nothing, so the progress view is left as it is.
            if (result != null)
            {
                activity.handler.post (new ShowImageRunnable (this, result));
            }
        }
        else
        {
            activity.handler.post (new HideProgressRunnable (this));
        }
    }
}
