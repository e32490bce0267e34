package me.fenvimex.myzone;

class SetTabRunnable implements Runnable {

        final MyZoneFragment owner;
        SetTabRunnable(MyZoneFragment owner) {
            this.owner = owner;
        }
        /**
         * Always selects page 1, whatever currentPage holds.
         */
        public void run() { owner.viewPager.setCurrentItem(1); }


}
