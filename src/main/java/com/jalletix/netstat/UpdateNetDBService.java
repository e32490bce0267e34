/*
 * Snapshots device traffic totals and refreshes the per-app rows in NetUsageDatabase. startUpdate
 * and requestShutdown queue an ACTION_UPDATE intent. onHandleIntent saves the current totals to
 * shared preferences and starts an AppUsageCollector thread. That thread's callback writes each
 * app's counters, zeroes the baselines on shutdown, broadcasts ACTION_UPDATED locally and clears
 * the updating flag. The static updating flag keeps startUpdate from queuing a second run while
 * one is in progress.
 */
package com.jalletix.netstat;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;

import java.util.ArrayList;

import me.fenvimex.util.Logger;

public class UpdateNetDBService extends IntentService implements AppUsageCollector.UpdateCallback {

    private static final String ACTION_UPDATE = "com.jalletix.netstat.action.UPDATE";
    public static final String ACTION_UPDATED = "UPDATED";

    /**
     * Shared by all callers: set by startUpdate and requestShutdown, and cleared only at the end
     * of onAppsCollected.
     */
    static Boolean updating = false;
    static Boolean shutdownRequested = false;

    public synchronized static void startUpdate(Context context) {
        // Both static methods lock the class, so two callers cannot both see false here and queue
        // two runs.
        if (!updating) {
            updating = true;
            Intent intent = new Intent(context, UpdateNetDBService.class);
            intent.setAction(ACTION_UPDATE);
            context.startService(intent);
        }
    }

    public synchronized static void requestShutdown(Context context) {
        // Unlike startUpdate, this queues its intent even while a run is in progress.
        updating = true;
        Intent intent = new Intent(context, UpdateNetDBService.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra("SHUTDOWN", true);
        context.startService(intent);
    }

    public UpdateNetDBService() {
        super("UpdateNetDBService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPDATE.equals(action)) {
                Bundle bundle = intent.getExtras();
                // Reset for each intent, so only an intent carrying SHUTDOWN true marks a shutdown
                // run; a missing extra reads as false.
                shutdownRequested = false;
                if (bundle != null) {
                    shutdownRequested = bundle.getBoolean("SHUTDOWN");
                }

                long totalTx = TrafficStats.getTotalTxBytes();
                long totalRx = TrafficStats.getTotalRxBytes();
                long mobileTx = TrafficStats.getMobileTxBytes();
                long mobileRx = TrafficStats.getMobileRxBytes();

                // apply writes in the background; the stored values are the totals at this moment.
                getSharedPreferences(getPackageName(), MODE_PRIVATE)
                        .edit()
                        .putLong("LAST_TOTAL_TX", totalTx)
                        .putLong("LAST_TOTAL_RX", totalRx)
                        .putLong("LAST_TOTAL_MOBILE_TX", mobileTx)
                        .putLong("LAST_TOTAL_MOBILE_RX", mobileRx)
                        .apply()
                ;
                // The collector runs on its own thread, so onHandleIntent returns before
                // collection ends, and onAppsCollected runs on that thread.
                startCollector();
            }
        }
    }

    private synchronized void startCollector() {
        Logger.log("", "Updater started");
        new Thread(new AppUsageCollector(this, this)).start();
    }

    @Override
    public void onAppsCollected(ArrayList<AppInfo> appInfos, long totalTx, long totalRx) {
        NetUsageDatabase.init(getApplicationContext());
        for (AppInfo appInfo : appInfos) {

            // Skips negative sums, such as two -1 counters from TrafficStats for an unsupported
            // uid.
            if ((appInfo.getRxBytes() + appInfo.getTxBytes()) < 0) continue;

            NetUsageDatabase.getInstance().upsertRecord(appInfo.getPackageName(),
                    appInfo.isSystem() ? 1 : 0,
                    appInfo.getName(),
                    appInfo.getTxBytes(),
                    appInfo.getRxBytes(),
                    appInfo.getTxKb(), appInfo.getRxKb()
            );
            // Read on the collector thread; it was set in onHandleIntent before that thread
            // started.
            if (shutdownRequested) {
                NetUsageDatabase.getInstance().setRxWifiBaseline(appInfo.getPackageName(), 0);
                NetUsageDatabase.getInstance().setTxWifiBaseline(appInfo.getPackageName(), 0);
                NetUsageDatabase.getInstance().setRxMobileBaseline(appInfo.getPackageName(), 0);
                NetUsageDatabase.getInstance().setTxMobileBaseline(appInfo.getPackageName(), 0);
            }
        }

        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATED);
        // sendBroadcastSync runs the local receivers before returning, so they finish before
        // updating is cleared.
        android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcastSync(intent);

        updating = false;
        Logger.log("", "Updater finished");
    }
}
