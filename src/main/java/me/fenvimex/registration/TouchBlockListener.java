/*
 * Touch listener that consumes every touch event by returning true, so the view's own touch
 * handling, clicks included, never runs.
 */
package me.fenvimex.registration;

import android.view.MotionEvent;
import android.view.View;

class TouchBlockListener implements View.OnTouchListener {

    final RegistrationActivity activity;

    TouchBlockListener(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
