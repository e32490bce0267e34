/*
 * Switches the home screen to its status state by hiding the loading and content views and showing
 * the given text in the status container.
 */
package me.fenvimex;

import android.view.View;

import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

class StatusTextRunnable implements Runnable {
    final Home home;
    final String text;

    StatusTextRunnable(Home home, String text) {
        this.home = home;
        this.text = text;
    }

    public void run() {
        home.loadingView.setVisibility(View.GONE);
        home.contentView.setVisibility(View.GONE);
        home.statusText.setText(text);
        home.statusText.setVisibility(View.VISIBLE);
        home.statusContainer.setVisibility(View.VISIBLE);
        // The page view is tracked only when the text equals the fetching-data string ignoring
        // case; a null text gets through setText but throws here.
        if (text.equalsIgnoreCase(home.getString(R.string.str_fetching_data))) {
            FenviMexUtils.trackPageView("FetchingDataStart");
        }
    }
}
