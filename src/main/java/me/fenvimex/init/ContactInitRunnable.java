package me.fenvimex.init;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import me.fenvimex.util.FenviMexUtils;

/**
 * Runs a ContactSyncTask with the manager's current request flag and waits up to 10 minutes.
 */
class ContactInitRunnable implements Runnable {

    final ContactSyncManager owner;

    ContactInitRunnable(ContactSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ExecutorService executor = Executors.newFixedThreadPool(1);

        Runnable worker = owner.new ContactSyncTask();
        executor.execute(worker);
        executor.shutdown();
        try {
            // A timeout still logs "finished" because the return value is not checked.
            executor.awaitTermination(10, TimeUnit.MINUTES);

            Log.e(ContactSyncManager.LOG_TAG, "First time contact init finished " + FenviMexUtils.getCurrentTimestamp());

        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(ContactSyncManager.LOG_TAG, "First time contact init failed " + FenviMexUtils.getCurrentTimestamp());
        }
    }
}
