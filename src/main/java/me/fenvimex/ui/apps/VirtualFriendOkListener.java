/*
 * Closes the virtual friend intro dialog when its OK button is tapped, after first recording in
 * preferences that the card has been shown.
 */
package me.fenvimex.ui.apps;

import android.view.View;

import me.fenvimex.prefs.AppPreferences;

class VirtualFriendOkListener implements View.OnClickListener {
    final VirtualFriendIntroDialog dialog;

    VirtualFriendOkListener(VirtualFriendIntroDialog virtualFriendIntroDialog) {
        this.dialog = virtualFriendIntroDialog;
    }

    @Override
    public void onClick(View v) {
        AppPreferences.getInstance().setVrFriendCardShown();
        dialog.dismiss();
    }
}
