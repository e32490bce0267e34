package me.fenvimex.registration;

import me.fenvimex2.R;

/**
 * Same as the text3 variant but with signup_button_text4; must run on the UI thread.
 */
class SetSignupText4Runnable implements Runnable {

    final RegistrationActivity.ActivityBinder binder;

    SetSignupText4Runnable(RegistrationActivity.ActivityBinder binder) {
        this.binder = binder;
    }

    @Override
    public void run() {
        this.binder.owner.signupButton.setText(this.binder.owner.getResources().getString(R.string.signup_button_text4));
        this.binder.owner.signupButton.setTextColor(this.binder.owner.getResources().getColor(R.color.fenvimex_white));
    }

}
