package me.fenvimex;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;

import me.fenvimex.myzone.MyZoneIntroDialog;
import me.fenvimex.prefs.FenviMexPreferences;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

/**
 * Tab index 1 is MyZone and index 0 is the song tab; every other index hides the share button.
 */
class HomeTabSelectedListener implements TabLayout.b {
    final Home home;

    HomeTabSelectedListener(Home home) {
        this.home = home;
    }

    public void a(TabLayout.e tab) {
        if (tab.d() == 1) {

            if (!FenviMexPreferences.getInstance().isShareFileTipShown()) {

                // The tip is posted 100 ms later instead of shown at once, and only until the
                // preference marks it shown.
                home.handler.postDelayed(new NoInternetTipRunnable(this), 100);

            } else {
                // Once the tip has been shown, any tip still on screen is cleared.
                home.tipHelper.a();
            }
            home.shareFab.setVisibility(View.VISIBLE);
            home.shareFab.setImageResource(R.drawable.ic_flash_on_white_24dp);
            FenviMexUtils.trackPageView("MyZone/Songs");
            if (!FenviMexPreferences.getInstance().isMyZoneIntroShown()) {
                MyZoneIntroDialog.newInstance().show(home.getSupportFragmentManager(), "intro");
            }
        } else if (tab.d() == 0) {

            // The share button on tab 0 depends on WhatsApp being installed; without it the button
            // stays hidden.
            if (FenviMexUtils.isPackageInstalled((Context) home, "com.whatsapp")) {
                if (!FenviMexPreferences.getInstance().isShareSongTipShown()) {
                    home.handler.postDelayed(new SongTipOnTabSelectRunnable(this), 100);
                } else {
                    home.tipHelper.a();
                }
                home.shareFab.setImageResource(R.drawable.ic_share_white_24dp);
                home.shareFab.setVisibility(View.VISIBLE);
            } else {
                home.shareFab.setVisibility(View.GONE);
            }
        } else {
            home.shareFab.setVisibility(View.GONE);
        }
        // The pager follows the tab after the share button state is set, for every index.
        home.viewPager.setCurrentItem(tab.d());
    }

    public void b(TabLayout.e tab) {
    }

    public void c(TabLayout.e tab) {
    }
}
