/*
 * Writes a single music-processing-completed line to the log under Home.TAG; it keeps the receiver
 * that created it but never reads it.
 */
package me.fenvimex;

import me.fenvimex.util.Logger;

class MusicProcessedLogRunnable implements Runnable {
    final MusicProcessedReceiver receiver;
        MusicProcessedLogRunnable(MusicProcessedReceiver receiver) {
            this.receiver = receiver;
        }
        public void run() {
            Logger.log(Home.TAG, "**** Music processing completed ****");
        }
    }
