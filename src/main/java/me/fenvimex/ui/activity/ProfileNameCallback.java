/*
 * Shows a fetched profile status by posting StatusTextRunnable to the activity's handler. It does
 * so only on success, and only when the text is non-blank and is not the literal "null".
 */
package me.fenvimex.ui.activity;

import me.fenvimex.util.FenviMexUtils;

class ProfileNameCallback implements FenviMexUtils.UserCallback
{
    final SettingsActivity activity;

    ProfileNameCallback (SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult (Boolean success, String message)
    {
        if (success)
        {
            // equalsIgnoreCase also rejects "NULL" and "Null", and trim makes a text of only
            // spaces count as blank.
            if (message != null && message.trim ().length () > 0 && !message.equalsIgnoreCase ("null"))
            {
                activity.handler.post (new StatusTextRunnable (this, message));
            }
        }
    }
}
