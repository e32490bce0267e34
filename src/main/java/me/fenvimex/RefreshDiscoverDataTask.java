/*
 * Runs FenviMexUtils.refreshDiscoverData for the home screen off the main thread through
 * AsyncTask, returning nothing and doing no follow-up on completion.
 */
package me.fenvimex;

import android.os.AsyncTask;

import me.fenvimex.util.FenviMexUtils;

class RefreshDiscoverDataTask extends AsyncTask<Void, Void, Void> {
    final Home home;

    RefreshDiscoverDataTask(Home home) {
        this.home = home;
    }

    protected Void doInBackground(Void... params) {
        FenviMexUtils.refreshDiscoverData(home);
        return null;
    }
}
