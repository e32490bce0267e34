package me.fenvimex;

import android.os.AsyncTask;

import me.fenvimex.util.FenviMexUtils;

/**
 * Refreshes discover data off the main thread; it returns no result.
 */
class MusicProcessingTask extends AsyncTask<Void, Void, Void> {
    final Home home;

    MusicProcessingTask(Home home) {
        this.home = home;
    }

    protected Void doInBackground(Void... params) {
        FenviMexUtils.refreshDiscoverData(home);
        return null;
    }
}
