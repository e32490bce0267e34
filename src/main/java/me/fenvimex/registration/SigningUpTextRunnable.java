/*
 * Runnable that sets the owning activity's signup button to the signup_button_text3 label in
 * white. It touches views, so it must run on the UI thread.
 */
package me.fenvimex.registration;

import me.fenvimex2.R;

class SigningUpTextRunnable implements Runnable {

    final RegistrationActivity.VerificationReceiver receiver;

    SigningUpTextRunnable(RegistrationActivity.VerificationReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        this.receiver.owner.signupButton.setText(this.receiver.owner.getResources().getString(R.string.signup_button_text3));
        this.receiver.owner.signupButton.setTextColor(this.receiver.owner.getResources().getColor(R.color.fenvimex_white));
    }

}
