/*
 * On any broadcast it receives, posts a MusicProcessedLogRunnable to the home screen's handler, so
 * the log line is written on that handler's thread; the intent's contents are not read.
 */
package me.fenvimex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MusicProcessedReceiver extends BroadcastReceiver {
        final Home home;
        MusicProcessedReceiver(Home home) {
            this.home = home;
        }
        public void onReceive(Context context, Intent intent) {
            home.handler.post(new MusicProcessedLogRunnable(this));
        }
    }
