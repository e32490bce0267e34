/*
 * Click handler that opens the country picker in a fresh task and discards the activities of the
 * task it lands in. Any launch failure is caught and ignored.
 */
package me.fenvimex.registration;

import android.content.Intent;
import android.view.View;

import com.jalletix.ui.countrypicker.CountryPickerActivity;

class CountryPickerClearTaskListener implements View.OnClickListener {

    final RegistrationActivity activity;

    CountryPickerClearTaskListener(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, CountryPickerActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK, so both flags are needed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            this.activity.startActivity(intent);
        } catch (Exception exp) {
        }
    }

}
