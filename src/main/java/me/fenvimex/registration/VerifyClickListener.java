/*
 * Click handler that passes the clicked view to the activity's onClickVerify.
 */
package me.fenvimex.registration;

import android.view.View;

class VerifyClickListener implements View.OnClickListener {

    final RegistrationActivity activity;

    VerifyClickListener(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onClickVerify(v);
    }

}
