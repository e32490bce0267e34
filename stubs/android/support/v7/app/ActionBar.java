// Stand-in for appcompat-v7's ActionBar (not served in a registry): forwards to the activity's
// current framework action bar (the window's own, or the Toolbar set as the action bar).
package android.support.v7.app;

import android.app.Activity;

public class ActionBar {

    private final Activity activity;

    ActionBar(Activity activity) {
        this.activity = activity;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        activity.getActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        activity.getActionBar().setHomeButtonEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        activity.getActionBar().setDisplayShowHomeEnabled(showHome);
    }

    public void hide() {
        activity.getActionBar().hide();
    }
}
