/*
 * Global-layout listener that guesses whether the soft keyboard is open by comparing the root
 * view's height with the visible window frame. While the keyboard is open it hides the pager and
 * shows the two placeholder views. It runs on every layout pass of the tree it is registered on,
 * so each call sets all three views again.
 */
package me.fenvimex.registration;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import me.fenvimex2.R;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final RegistrationActivity activity;
    final View rootView;

    KeyboardLayoutListener(RegistrationActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // A gap in pixels up to this value counts as no keyboard. Only a larger gap switches to
        // the placeholders.
        int KEYBOARD_THRESHOLD = 150;
        Rect r = new Rect();
        this.rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = this.rootView.getRootView().getHeight();
        // Example: a 1920 px root with a visible frame from 72 to 1100 gives 1920 - 1028 = 892.
        // That is above 150, so the keyboard branch runs.
        int heightDiff = screenHeight - (r.bottom - r.top);

        // a large gap between root height and visible frame means the soft keyboard is shown
        if (heightDiff > KEYBOARD_THRESHOLD) {
            this.activity.findViewById(R.id.pagerLayout).setVisibility(View.GONE);
            this.activity.findViewById(R.id.placeholder).setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.placeholderBackground).setVisibility(View.VISIBLE);
        }

        else {
            this.activity.findViewById(R.id.pagerLayout).setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.placeholder).setVisibility(View.GONE);
            this.activity.findViewById(R.id.placeholderBackground).setVisibility(View.GONE);
        }

    }

}
