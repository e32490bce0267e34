/*
 * Shows or hides the home screen's finding-friends view and, once the view is hidden, makes sure
 * the My Zone tab exists. Showing the view also records a page view.
 */
package me.fenvimex;

import android.view.View;

import me.fenvimex.util.Logger;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

class FindingFriendsViewRunnable implements Runnable {
    final Home home;
    final Boolean visible;

    FindingFriendsViewRunnable(Home home, Boolean visible) {
        this.home = home;
        this.visible = visible;
    }

    public void run() {
        home.findingFriendsView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            FenviMexUtils.trackPageView("FindingFriendsStart");
        }
        // add myzone tab afterwords
        if (!visible) {
            Logger.log(Home.TAG, "adapter count " + home.homePagerAdapter.getCount());
            // Adding only when exactly one page exists keeps repeated hide calls from appending
            // the My Zone fragment twice; notifyDataSetChanged then lets the pager see the new
            // page.
            if(home.homePagerAdapter.getCount() == 1 ) {
                home.homePagerAdapter.addFragment(home.myZoneFragment, home.getString(R.string.tab_title_myzone));
                home.homePagerAdapter.notifyDataSetChanged();
            }
            // refreshTabs is skipped while the activity is finishing.
            if (!home.isFinishing()) home.refreshTabs();
        }

    }
}
