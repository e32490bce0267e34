package me.fenvimex.init;

import android.view.View;

/**
 * STATE_LOADING is 5 so it cannot clash with the two View visibility values.
 */
public interface ProfileViewStates {
    public static final int STATE_SHOWN = View.VISIBLE;
    public static final int STATE_HIDDEN = View.INVISIBLE;
    public static final int STATE_LOADING = 5;
}
