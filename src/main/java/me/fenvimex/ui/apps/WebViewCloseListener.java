/*
 * Dismisses the owning WebViewDialog when its Close button is pressed. It ignores the dialog and
 * button arguments it receives.
 */
package me.fenvimex.ui.apps;

import android.content.DialogInterface;

class WebViewCloseListener implements DialogInterface.OnClickListener {
    final WebViewDialog dialog;

    WebViewCloseListener(WebViewDialog webViewDialog) {
        this.dialog = webViewDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }
}
