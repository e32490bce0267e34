/*
 * Cancel button of the health report dialog: shows a "Cancelled" toast and cancels the dialog
 * without starting a report.
 */
package me.fenvimex.ui.activity;

import android.content.DialogInterface;
import android.widget.Toast;

class ReportCancelListener implements DialogInterface.OnClickListener
{
    final HealthReportAction owner;

    ReportCancelListener (HealthReportAction owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick (DialogInterface dialogInterface, int i)
    {
        Toast.makeText (owner.activity, "Cancelled", Toast.LENGTH_LONG).show ();
        dialogInterface.cancel ();
    }
}
