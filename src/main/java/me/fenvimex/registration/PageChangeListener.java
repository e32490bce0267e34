/*
 * Page listener that keeps the activity's pager and pagerOverlay on the same page. Scroll events
 * are ignored; only a completed page selection is copied to both.
 */
package me.fenvimex.registration;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final RegistrationActivity activity;

    PageChangeListener(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Both pagers are set, including the one that fired, so they stay in step whichever pager
        // this listener is attached to.
        this.activity.pager.setCurrentItem(position);
        this.activity.pagerOverlay.setCurrentItem(position);

    }

}
