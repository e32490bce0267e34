/*
 * Replaces any tip on screen with the no-internet file-sharing tip in the primary color;
 * HomeTabSelectedListener posts this 100 ms after tab 1 is selected. Unlike the song tips, this
 * one is not set to dismiss on tap.
 */
package me.fenvimex;

import com.jalletix.ui.helper.Tip;

import me.fenvimex2.R;

class NoInternetTipRunnable implements Runnable {
    final HomeTabSelectedListener listener;

    NoInternetTipRunnable(HomeTabSelectedListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.home.tipHelper.hide();
        final Tip tip = listener.home.createTip(listener.home.getResources().getString(R.string.tip_share_file_no_internet), R.color.fenvimex_primary_color);
        listener.home.tipHelper.show(tip);
    }
}
