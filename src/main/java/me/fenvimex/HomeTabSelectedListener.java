/*
 * Reacts to home tab changes by adjusting the share button, posting one-time tips and tracking
 * page views, then moving the ViewPager to the selected tab. Positions 1 and 0 each get their own
 * handling; any other position hides the share button.
 */
package me.fenvimex;

import android.support.design.widget.TabLayout;
import android.view.View;

import me.fenvimex.myzone.MyZoneIntroDialog;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

class HomeTabSelectedListener implements TabLayout.OnTabSelectedListener {
    final Home home;

    HomeTabSelectedListener(Home home) {
        this.home = home;
    }

    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() == 1) {

            if (!AppPreferences.getInstance().isWifiTipShown()) {

                // The tip is posted 100 ms later through home.handler rather than shown at once;
                // once the tip has been shown, any visible tip is hidden instead.
                home.handler.postDelayed(new NoInternetTipRunnable(this), 100);

            } else {
                home.tipHelper.hide();
            }
            home.shareFab.setVisibility(View.VISIBLE);
            home.shareFab.setImageResource(R.drawable.ic_flash_on_white_24dp);
            FenviMexUtils.trackPageView("MyZone/Songs");
            // The intro dialog appears on every selection of this tab until the preference reports
            // the card as shown; this listener never sets that flag.
            if (!AppPreferences.getInstance().isMyZoneCardShown()) {
                MyZoneIntroDialog.newInstance().show(home.getSupportFragmentManager(), "intro");
            }
        } else if (tab.getPosition() == 0) {

            // On tab 0 the share button appears only when the package com.whatsapp is installed;
            // without it the button is hidden and no tip is posted.
            if (FenviMexUtils.isPackageInstalled(home, "com.whatsapp")) {
                if (!AppPreferences.getInstance().isMusicShareTipShown()) {
                    home.handler.postDelayed(new SongTipOnTabSelectRunnable(this), 100);
                } else {
                    home.tipHelper.hide();
                }
                home.shareFab.setImageResource(R.drawable.ic_share_white_24dp);
                home.shareFab.setVisibility(View.VISIBLE);
            } else {
                home.shareFab.setVisibility(View.GONE);
            }
        } else {
            home.shareFab.setVisibility(View.GONE);
        }
        // Runs for every position, so the pager stays in step with the tab even when no branch
        // above applies.
        home.viewPager.setCurrentItem(tab.getPosition());
    }

    public void onTabUnselected(TabLayout.Tab tab) {
    }

    public void onTabReselected(TabLayout.Tab tab) {
    }
}
