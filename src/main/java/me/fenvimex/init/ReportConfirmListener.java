package me.fenvimex.init;

import android.content.DialogInterface;
import android.widget.Toast;

import com.jalletix.utils.DebugReportService;

/**
 * Starts the debug report with the application context so it does not hold on to the activity.
 */
class ReportConfirmListener implements DialogInterface.OnClickListener {

    final ReportDialogListener owner;
    ReportConfirmListener(ReportDialogListener owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The toast is shown before the report starts.
        Toast.makeText(owner.activity, "Reporting...", Toast.LENGTH_LONG).show();
        DebugReportService.startReport(owner.activity.getApplicationContext());
        dialog.dismiss();
    }
}
