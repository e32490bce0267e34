/*
 * Posted by MyZoneFragment.selectMusicTab to move its pager later; it reads viewPager, which
 * onViewCreated sets.
 */
package me.fenvimex.myzone;

class SetTabRunnable implements Runnable {

        final MyZoneFragment owner;
        SetTabRunnable(MyZoneFragment owner) {
            this.owner = owner;
        }
        /**
         * Selects the page that currentPage holds.
         */
        public void run() { owner.viewPager.setCurrentItem(owner.currentPage); }


}
