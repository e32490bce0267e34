/*
 * Reaches the activity through the receiver's owner field and changes only the button's label and
 * text colour. It leaves the button's other state and listeners as they are.
 */
package me.fenvimex.registration;

import me.fenvimex2.R;

/**
 * Same as SigningUpTextRunnable but with signup_button_text4; must run on the UI thread.
 */
class SignedUpTextRunnable implements Runnable {

    final RegistrationActivity.VerificationReceiver receiver;

    SignedUpTextRunnable(RegistrationActivity.VerificationReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        this.receiver.owner.signupButton.setText(this.receiver.owner.getResources().getString(R.string.signup_button_text4));
        this.receiver.owner.signupButton.setTextColor(this.receiver.owner.getResources().getColor(R.color.fenvimex_white));
    }

}
