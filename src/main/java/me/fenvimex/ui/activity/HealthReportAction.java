/*
 * When the debug report trigger fires, asks the user in a modal dialog whether to send a health
 * report. OK leads to ReportConfirmListener and Cancel to ReportCancelListener.
 */
package me.fenvimex.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Window;

import com.jalletix.utils.DebugReportTrigger;

class HealthReportAction implements DebugReportTrigger.Listener
{
    final SettingsActivity activity;

    HealthReportAction (SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onTriggered ()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder (activity);
        builder.setMessage ("Report WeShare health to Developer Team?");
        builder.setPositiveButton ("OK", new ReportConfirmListener (this));
        builder.setNegativeButton ("Cancel", new ReportCancelListener (this));
        Dialog dialog = builder.create ();
        // Both flags are off, so the two buttons are the only way to close the dialog.
        dialog.setCanceledOnTouchOutside (false);
        dialog.setCancelable (false);
        // requestFeature has to happen before the dialog sets its content view, which it does when
        // first shown, so this call sits between create and show.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // A dialog is not shown on an activity that is finishing, since adding a window to it can
        // fail.
        if (!activity.isFinishing())
        {
            dialog.show ();
        }
    }
}
