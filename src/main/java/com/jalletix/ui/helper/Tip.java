package com.jalletix.ui.helper;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A tip: a short text on a coloured label, laid over the bottom end of a screen, just above the
 * screen's floating button. A screen keeps one of these without text as its tip helper, made on
 * the screen's root layout: the helper shows the screen's tips one at a time and takes the shown
 * one away again.
 */
public class Tip implements View.OnClickListener {

    // room below a tip for the floating button (56dp high, 16dp margins)
    private static final int BOTTOM_MARGIN_DP = 88;
    private static final int MARGIN_DP = 16;
    private static final int PADDING_DP = 8;

    private final FrameLayout root;
    // the tip's label; null for a screen's helper
    private final TextView label;
    // the tip a helper shows
    private Tip shown;

    /**
     * The tip helper of the screen whose root layout is given.
     */
    public Tip(FrameLayout root) {
        this.root = root;
        // A helper has no label of its own, so setDismissOnTap and onClick apply only to tips made
        // with a text.
        this.label = null;
    }

    /**
     * A tip showing the text on the colour (a colour value, not a resource id).
     */
    public Tip(FrameLayout root, String text, int color) {
        this.root = root;
        float density = root.getResources().getDisplayMetrics().density;
        int padding = Math.round(PADDING_DP * density);
        label = new TextView(root.getContext());
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(color);
        // The sides get twice the padding: at 8dp that is 16dp left and right and 8dp top and
        // bottom.
        label.setPadding(2 * padding, padding, 2 * padding, padding);
    }

    /**
     * Takes the tip shown by this helper off the screen.
     */
    public void hide() {
        if (shown != null) {
            root.removeView(shown.label);
            shown = null;
        }
    }

    /**
     * Shows the tip in place of the one this helper showed before.
     */
    public void show(Tip tip) {
        // The previous tip is removed first, so at most one tip of this helper is on screen.
        hide();
        float density = root.getResources().getDisplayMetrics().density;
        int margin = Math.round(MARGIN_DP * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        // At density 2 the margins are 32px on three sides and 176px below.
        params.setMargins(margin, margin, margin, Math.round(BOTTOM_MARGIN_DP * density));
        // A label can have only one parent, so a tip must not still be on screen through another
        // helper.
        root.addView(tip.label, params);
        shown = tip;
    }

    /**
     * Whether a tap on the tip takes it away.
     */
    public void setDismissOnTap(boolean dismissOnTap) {
        label.setOnClickListener(dismissOnTap ? this : null);
    }

    @Override
    public void onClick(View view) {
        // The tip removes its own label, while its helper still counts it as shown until hide() or
        // the next show().
        root.removeView(label);
    }
}
