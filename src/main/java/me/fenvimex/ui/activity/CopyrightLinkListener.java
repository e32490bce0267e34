package me.fenvimex.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.jalletix.ui.ToastHelper;

class CopyrightLinkListener implements View.OnClickListener
{
    final SettingsActivity activity;

    CopyrightLinkListener (SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick (View view)
    {
        // Only ActivityNotFoundException is caught here; any other failure from startActivity
        // propagates to the caller.
        try
        {
            Intent intent = new Intent (activity, WebViewActivity.class);
            intent.putExtra ("copyright", true);
            activity.startActivity (intent);
        }
        catch (ActivityNotFoundException e)
        {
            ToastHelper.show (activity, "You need a web browser");
            e.printStackTrace (
            );
        }
    }
}
