package me.fenvimex.init;

import android.view.View;

/**
 * Opens the image picker when the avatar is tapped.
 */
class ProfileClickListener implements View.OnClickListener {

    final SelfProfileActivity activity;

    ProfileClickListener(SelfProfileActivity owner) {
        activity = owner;
    }
    @Override
    public void onClick(View view) {
        activity.showImagePicker(activity);
    }
}
