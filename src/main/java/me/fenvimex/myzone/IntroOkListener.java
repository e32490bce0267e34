/*
 * Handles the intro dialog's OK button: records in AppPreferences that the My Zone card was shown,
 * then dismisses the dialog.
 */
package me.fenvimex.myzone;

import android.view.View;

import me.fenvimex.prefs.AppPreferences;

class IntroOkListener implements View.OnClickListener {
        final MyZoneIntroDialog dialog;
        IntroOkListener(MyZoneIntroDialog dialog) {
            this.dialog = dialog;
        }
        public void onClick(View view) {
            AppPreferences.getInstance().setMyZoneCardShown();
            dialog.dismiss();

        }


    }
