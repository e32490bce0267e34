/*
 * A Runnable whose run method does nothing at all.
 */
package me.fenvimex.ui.activity;

class EmptyRunnable implements Runnable {
    final Splash splash;
    EmptyRunnable(Splash ref) {
        splash = ref;
    }
    public void run() {}
}
