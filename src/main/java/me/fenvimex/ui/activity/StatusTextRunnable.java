/*
 * When run, sets the owner activity's status view to the text captured at construction.
 */
package me.fenvimex.ui.activity;

class StatusTextRunnable implements Runnable {
    final ProfileNameCallback owner;
    final String text;
    StatusTextRunnable(ProfileNameCallback ref, String statusTxt) {
        owner = ref;
        text = statusTxt;
    }
    public void run() {
        owner.activity.statusView.setText(text);
    }
}
