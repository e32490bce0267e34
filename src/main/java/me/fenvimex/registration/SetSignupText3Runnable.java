package me.fenvimex.registration;

import me.fenvimex2.R;

/**
 * Must run on the UI thread since it changes a view.
 */
class SetSignupText3Runnable implements Runnable {

    final RegistrationActivity.ActivityBinder binder;

    SetSignupText3Runnable(RegistrationActivity.ActivityBinder binder) {
        this.binder = binder;
    }

    @Override
    public void run() {
        this.binder.owner.signupButton.setText(this.binder.owner.getResources().getString(R.string.signup_button_text3));
        this.binder.owner.signupButton.setTextColor(this.binder.owner.getResources().getColor(R.color.fenvimex_white));
    }

}
