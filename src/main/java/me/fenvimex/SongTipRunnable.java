/*
 * Replaces any current tip with the song-sharing tip in the primary color and lets a tap dismiss
 * it; it makes no visibility check first.
 */
package me.fenvimex;

import com.jalletix.ui.helper.Tip;

import me.fenvimex2.R;

class SongTipRunnable implements Runnable {
    final Home home;

    SongTipRunnable(Home home) {
        this.home = home;
    }

    public void run() {
        home.tipHelper.hide();
        final Tip tip = home.createTip(home.getResources().getString(R.string.tip_share_song), R.color.fenvimex_primary_color);
        home.tipHelper.show(tip);
        tip.setDismissOnTap(true);
    }
}
