/*
 * OK button of the health report dialog: shows a toast, starts DebugReportService with the
 * application context and then dismisses the dialog.
 */
package me.fenvimex.ui.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.jalletix.utils.DebugReportService;

class ReportConfirmListener implements DialogInterface.OnClickListener
{
    final HealthReportAction owner;

    ReportConfirmListener (HealthReportAction owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick (DialogInterface dialogInterface, int i)
    {
        Toast.makeText (owner.activity, "Reporting...", Toast.LENGTH_LONG).show ();
        // The application context lives as long as the process, so the report keeps a valid
        // context after SettingsActivity is gone.
        DebugReportService.startReport (owner.activity.getApplicationContext ());
        dialogInterface.dismiss ();
    }
}
