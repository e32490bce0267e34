/*
 * Shows a WebViewDialog for the stored URL and title under the fragment tag "web". The constructor
 * takes title then url, while newInstance takes url then title.
 */
package me.fenvimex;

import me.fenvimex.ui.apps.WebViewDialog;

class ShowWebDialogRunnable implements Runnable {
    final Home home;
    final String title;
    final String url;

    ShowWebDialogRunnable(Home home, String title, String url) {
        this.home = home;
        this.title = title;
        this.url = url;
    }

    public void run() {
        WebViewDialog.newInstance(url, title).show(home.getSupportFragmentManager(), "web");
    }
}
