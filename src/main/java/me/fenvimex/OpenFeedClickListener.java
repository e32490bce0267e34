/*
 * Opens FeedActivity from the home screen whenever the attached view is clicked, passing no
 * extras.
 */
package me.fenvimex;

import android.content.Intent;
import android.view.View;

class OpenFeedClickListener implements View.OnClickListener {
    final Home home;

    OpenFeedClickListener(Home home) {
        this.home = home;
    }

    public void onClick(View view) {
        home.startActivity(new Intent(home, FeedActivity.class));
    }
}
