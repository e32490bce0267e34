package me.fenvimex.registration;

import me.fenvimex2.R;

/**
 * Must run on the UI thread since it changes a view.
 */
class SetSignupText3Runnable implements Runnable {

    final RegistrationActivity.VerificationReceiver receiver;

    SetSignupText3Runnable(RegistrationActivity.VerificationReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        this.receiver.owner.signupButton.setText(this.receiver.owner.getResources().getString(R.string.signup_button_text3));
        this.receiver.owner.signupButton.setTextColor(this.receiver.owner.getResources().getColor(R.color.fenvimex_white));
    }

}
