/*
 * Handles the negative button of a DialogActivity dialog: it closes the dialog, rejects the
 * request for the activity's sender and songUri, and then finishes the activity.
 */
package me.fenvimex.ui.activity;

import android.content.DialogInterface;

import java.sql.SQLException;

class RejectDialogListener implements DialogInterface.OnClickListener
{
    final DialogActivity activity;

    RejectDialogListener (DialogActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick (DialogInterface dialog, int which)
    {
        dialog.cancel ();

        try
        {
            DialogActivity.rejectRequest (activity, activity.sender, activity.songUri);
        }
        catch (SQLException e)
        {
            e.printStackTrace ();
        }

        // This is reached even when rejectRequest throws an SQLException, because that exception
        // is only logged.
        activity.finish();
    }

}
