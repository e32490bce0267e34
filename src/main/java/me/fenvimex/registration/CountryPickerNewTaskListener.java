/*
 * Click handler that starts the country picker with only NEW_TASK set, so activities already in
 * the task are kept. A failed launch is caught and leaves the screen unchanged.
 */
package me.fenvimex.registration;

import android.content.Intent;
import android.view.View;

import com.jalletix.ui.countrypicker.CountryPickerActivity;

class CountryPickerNewTaskListener implements View.OnClickListener {

    final RegistrationActivity activity;

    CountryPickerNewTaskListener(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, CountryPickerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.activity.startActivity(intent);
        } catch (Exception exp) {
        }
    }

}
