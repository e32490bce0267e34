package me.fenvimex.myzone;

/**
 * Sets up the pages and tabs once the fragment manager is done adding the fragment: the support
 * library's ViewPager fills its pages as soon as it gets an adapter, and its page fragments go
 * through the same (activity's) fragment manager, which cannot run a transaction inside another.
 */
class SetupTabsRunnable implements Runnable {

    /**
     * The fragment whose setupTabs runs once the pending transaction is done.
     */
    final MyZoneFragment owner;

    SetupTabsRunnable(MyZoneFragment owner) {
        this.owner = owner;
    }

    /**
     * Must be posted rather than called from inside the fragment manager's transaction; see the
     * class note.
     */
    public void run() {
        owner.setupTabs();
    }
}
