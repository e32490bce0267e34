/*
 * Shows the song-sharing tip only while the share button is visible, first hiding any current tip,
 * and lets a tap close it. If the button is hidden by the time this runs, nothing changes.
 */
package me.fenvimex;

import android.view.View;

import com.jalletix.ui.helper.Tip;

import me.fenvimex2.R;

class SongTipIfTabVisibleRunnable implements Runnable {
    final Home home;

    SongTipIfTabVisibleRunnable(Home home) {
        this.home = home;
    }

    public void run() {
        if (home.shareFab.getVisibility() == View.VISIBLE) {
            home.tipHelper.hide();
            final Tip tip = home.createTip(home.getResources().getString(R.string.tip_share_song), R.color.fenvimex_primary_color);
            home.tipHelper.show(tip);
            tip.setDismissOnTap(true);
        }
    }
}
