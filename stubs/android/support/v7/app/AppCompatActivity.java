// Stand-in for appcompat-v7's AppCompatActivity (not served in a registry): r7's FragmentActivity
// whose support action bar is the framework's action bar, or the Toolbar given to setSupportActionBar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        try {
            setActionBar(toolbar);
        } catch (IllegalStateException e) {
            // The window already supplies an action bar (theme without NoActionBar); keep that one.
        }
    }

    public ActionBar getSupportActionBar() {
        if (getActionBar() == null) {
            return null;
        }
        if (supportActionBar == null) {
            supportActionBar = new ActionBar(this);
        }
        return supportActionBar;
    }
}
