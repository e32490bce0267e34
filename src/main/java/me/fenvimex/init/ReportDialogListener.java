package me.fenvimex.init;

import android.app.AlertDialog;
import android.view.Window;

import com.jalletix.utils.DebugReportTrigger;

/**
 * Shows a report confirmation dialog that can only be closed with its buttons.
 */
class ReportDialogListener implements DebugReportTrigger.Listener {
    final SelfProfileActivity activity;
    ReportDialogListener(SelfProfileActivity owner) {
        activity = owner;
    }

    @Override
    public void onTriggered() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Report WeShare health to Developer Team?");
        builder.setPositiveButton("OK", new ReportConfirmListener(this));
        builder.setNegativeButton("Cancel", new ReportCancelListener(this));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Touching outside and the back key are both disabled, so only OK or Cancel closes it.
        dialog.setCancelable(false);
        // requestFeature must run before the dialog is shown.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Showing a dialog on a finishing activity would fail, so it is skipped.
        if (!activity.isFinishing())
            dialog.show();

    }
}
