package me.fenvimex.ui.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The base of the app's fragments: keeps the inflated root view and the activity it is attached
 * to.
 */
public class BaseFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView, so subclasses can use it while building
     * their views.
     */
    protected View rootView;
    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}
