/*
 * Reacts to page changes in MyZoneFragment's pager. It logs a page view when the apps page,
 * position 1, is selected, and tells a MyZoneCallback host whether the music page, position 0, is
 * active; scroll events are ignored.
 */
package me.fenvimex.myzone;

import android.support.v4.view.ViewPager;

import me.fenvimex.util.FenviMexUtils;

class MyZonePageListener implements ViewPager.OnPageChangeListener {

        final MyZoneFragment fragment;
        MyZonePageListener(MyZoneFragment fragment) {
            this.fragment = fragment;
        }
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        public void onPageScrollStateChanged(int state) {}
        /**
         * onPageSelected receives the newly selected page position.
         */
        public void onPageSelected(int position) {
            if(position == 1) {
                FenviMexUtils.trackPageView("MyZone/Apps");
            }
            // For example, a move to the games page, position 2, sends false.
            if(fragment.getActivity()  instanceof MyZoneFragment.MyZoneCallback) {
                ((MyZoneFragment.MyZoneCallback)fragment.getActivity()).setMusicTabActive(position == 0 ? true : false);
            }
        }


    }
