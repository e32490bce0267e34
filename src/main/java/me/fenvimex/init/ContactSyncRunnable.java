package me.fenvimex.init;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import me.fenvimex.util.FenviMexUtils;

/**
 * Runs one ContactSyncTask on a single-thread executor and blocks for up to 10 minutes.
 */
class ContactSyncRunnable implements Runnable {

    final ContactSyncManager owner;

    ContactSyncRunnable(ContactSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        ExecutorService executor = Executors.newFixedThreadPool(1);
        Runnable worker = owner.new ContactSyncTask();
        executor.execute(worker);
        executor.shutdown();
        try {
            // The result is ignored, so the "finished" log is also written when the wait times out
            // with the task still running.
            executor.awaitTermination(10, TimeUnit.MINUTES);

            Log.e(ContactSyncManager.LOG_TAG, "First time contact init finished " + FenviMexUtils.getCurrentTimestamp());

        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(ContactSyncManager.LOG_TAG, "First time contact init failed " + FenviMexUtils.getCurrentTimestamp());


        }
    }
}
