package me.fenvimex.init;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

/**
 * Hides the avatar area while the soft keyboard takes up more than 80dp of the screen.
 */
class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SelfProfileActivity activity;
    final View view;

    KeyboardVisibilityListener(SelfProfileActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        int screenHeight = view.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device
        // button.
        // if keypad is shown, the r.bottom is smaller than
        // that before.
        int keypadHeight = screenHeight - (r.bottom - r.top);

        // The dp threshold allows for system bars; for example a 2000px root with an 1100px
        // visible frame gives 900px.
        if (keypadHeight > FenviMexUtils.dpToPx(activity, 80)) {
            // keyboard is opened
            activity.findViewById(R.id.avatar_layout).setVisibility(View.GONE);
        } else {
            // keyboard is closed
            activity.findViewById(R.id.avatar_layout).setVisibility(View.VISIBLE);
        }
    }

}
