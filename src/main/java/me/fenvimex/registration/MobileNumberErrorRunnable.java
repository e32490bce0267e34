/*
 * Runnable that shows the missing-mobile-number error text in a dialog over the registration
 * activity. Being a Runnable, it can be posted to the UI thread.
 */
package me.fenvimex.registration;

import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

class MobileNumberErrorRunnable implements Runnable {

    final RegistrationActivity activity;

    MobileNumberErrorRunnable(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FenviMexUtils.showUiDialog(this.activity, this.activity.getString(R.string.txt_error_no_mobile_number));
    }

}
