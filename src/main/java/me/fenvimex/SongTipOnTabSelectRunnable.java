/*
 * Shows the song-sharing tip after tab 0 is selected, reaching the home screen through the
 * listener. Unlike SongTipRunnable, it does not hide a current tip first; a tap closes the new
 * tip.
 */
package me.fenvimex;

import com.jalletix.ui.helper.Tip;

import me.fenvimex2.R;

class SongTipOnTabSelectRunnable implements Runnable {
    final HomeTabSelectedListener listener;

    SongTipOnTabSelectRunnable(HomeTabSelectedListener listener) {
        this.listener = listener;
    }

    public void run() {
        final Tip tip = listener.home.createTip(listener.home.getResources().getString(R.string.tip_share_song), R.color.fenvimex_primary_color);
        listener.home.tipHelper.show(tip);
        tip.setDismissOnTap(true);
    }
}
