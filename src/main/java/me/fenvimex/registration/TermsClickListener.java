package me.fenvimex.registration;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalletix.ui.ToastHelper;

class TermsClickListener implements View.OnClickListener {

    final RegistrationActivity activity;

    TermsClickListener(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        try {
            // open the terms page in a browser
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://terms.example/tos/"));
            this.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // then we might not have a browser and we toast an error
            ToastHelper.show(this.activity, "You need a web browser");
            e.printStackTrace();
        }
    }

}
