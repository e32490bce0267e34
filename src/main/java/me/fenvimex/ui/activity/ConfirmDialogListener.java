/*
 * Handles the positive button of a DialogActivity dialog: it closes the dialog, accepts the
 * request identified by the activity's sender and songUri, and then finishes the activity.
 */
package me.fenvimex.ui.activity;

import android.content.DialogInterface;

import java.sql.SQLException;

class ConfirmDialogListener implements DialogInterface.OnClickListener
{
    final DialogActivity activity;

    ConfirmDialogListener (DialogActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick (DialogInterface dialog, int which)
    {
        dialog.cancel ();

        try
        {
            DialogActivity.acceptRequest (activity, activity.sender, activity.songUri);
        }
        catch (SQLException e)
        {
            e.printStackTrace ();
        }

        // This runs even when acceptRequest throws an SQLException, because that exception is only
        // logged.
        activity.finish();
    }

}
