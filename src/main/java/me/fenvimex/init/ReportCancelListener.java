package me.fenvimex.init;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Cancels the report dialog and tells the user.
 */
class ReportCancelListener implements DialogInterface.OnClickListener {

    final ReportDialogListener owner;
    ReportCancelListener(ReportDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(owner.activity, "Cancelled", Toast.LENGTH_LONG).show();
        // cancel() also fires any cancel listener, unlike dismiss().
        dialog.cancel();
    }
}
