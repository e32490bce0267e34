package com.jalletix.netstat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import me.fenvimex.FenviMex;
import me.fenvimex.Host;

/**
 * The network-usage log: each run of the updater stores, per app, the traffic counted since the
 * run before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsageStatsTest.UidCounters.class)
public class UsageStatsTest {

    /** The system's per-app traffic counters (Robolectric's TrafficStats reports none). */
    @Implements(TrafficStats.class)
    public static class UidCounters extends ShadowTrafficStats {
        /**
         * The map is keyed by uid. [0] holds the bytes sent and [1] the bytes received; a uid with
         * no entry reports UNSUPPORTED.
         */
        static final Map<Integer, long[]> sent = new HashMap<Integer, long[]>();

        @Implementation
        protected static long getUidTxBytes(int uid) {
            // getUidTxBytes reads [0] and getUidRxBytes reads [1]; swapping them would swap the
            // sent and received columns.
            return sent.containsKey(uid) ? sent.get(uid)[0] : TrafficStats.UNSUPPORTED;
        }

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return sent.containsKey(uid) ? sent.get(uid)[1] : TrafficStats.UNSUPPORTED;
        }
    }

    static void install(String packageName, int uid, long tx, long rx) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        info.applicationInfo.uid = uid;
        shadowOf(FenviMex.getInstance().getPackageManager()).installPackage(info);
        // The counters are set together with the package, so the first update already sees
        // traffic.
        count(uid, tx, rx);
    }

    static void count(int uid, long tx, long rx) {
        UidCounters.sent.put(uid, new long[] {tx, rx});
    }

    // one run of the updater, as the system runs the started service, and what is stored for today
    static Map<String, NetUsageDatabase.UsageRecord> update() throws Exception {
        UpdateNetDBService.startUpdate(FenviMex.getInstance());
        // The update runs on the service; the test waits until its static updating flag clears.
        Host.runUntil(() -> !UpdateNetDBService.updating);
        // Only today's rows are returned, keyed by package name.
        return NetUsageDatabase.getInstance().getUsageSince(NetUsageDatabase.getCurrentDate());
    }

    static long[] bytes(NetUsageDatabase.UsageRecord record) {
        // The order is Wi-Fi sent, Wi-Fi received, mobile sent, mobile received. In these tests
        // every count lands in the Wi-Fi pair.
        return new long[] {record.txWifi, record.rxWifi, record.txMobile, record.rxMobile};
    }

    @Test
    public void aSecondRunAddsWhatTheAppSentAndReceivedSinceTheFirst() throws Exception {
        install("com.example.chat", 10050, 3000, 2000);
        // The first run stores the whole counters, 3000 and 2000, because there is no earlier run.
        assertEquals(Arrays.toString(new long[] {3000, 2000, 0, 0}), Arrays.toString(bytes(update().get("com.example.chat"))));
        count(10050, 4500, 2600);
        // Second run: 4500 − 3000 = 1500 and 2600 − 2000 = 600 are added, giving 4500 and 2600.
        assertEquals(Arrays.toString(new long[] {4500, 2600, 0, 0}), Arrays.toString(bytes(update().get("com.example.chat"))));
    }

    @Test
    public void countersThatStartAgainAreAddedWholeAndAppsWithoutCountedTrafficAreLeftOut() throws Exception {
        install("com.example.chat", 10050, 3000, 2000);
        install("com.example.quiet", 10051, 600, 300);
        install("com.example.unknown", 10052, TrafficStats.UNSUPPORTED, TrafficStats.UNSUPPORTED);
        update();
        // the device restarts, and its counters start again from zero
        count(10050, 1500, 100);
        Map<String, NetUsageDatabase.UsageRecord> usage = update();
        assertEquals(Collections.singleton("com.example.chat"), usage.keySet());
        // 3000 + 1500 = 4500 and 2000 + 100 = 2100.
        assertEquals(Arrays.toString(new long[] {4500, 2100, 0, 0}), Arrays.toString(bytes(usage.get("com.example.chat"))));
    }

    @Test
    public void aNewDaysRowStartsFromTheLastRunAndTheWeekAddsUpItsDays() throws Exception {
        install("com.example.chat", 10050, 3000, 2000);
        update();
        // the first run was yesterday
        NetUsageDatabase.getInstance().getWritableDatabase().execSQL("UPDATE NET_USAGE SET date = ?", new Object[] {NetUsageDatabase.getYesterday()});
        count(10050, 4500, 2600);
        // Today's row holds only the change since the last run: 4500 − 3000 = 1500 and 2600 − 2000
        // = 600.
        assertEquals(Arrays.toString(new long[] {1500, 600, 0, 0}), Arrays.toString(bytes(update().get("com.example.chat"))));
        // The week adds yesterday's 3000 and 2000 to today's 1500 and 600.
        assertEquals(Arrays.toString(new long[] {4500, 2600, 0, 0}),
                Arrays.toString(bytes(NetUsageDatabase.getInstance().getUsageLastWeek().get("com.example.chat"))));
    }

    @Test
    public void onlyTheShutdownRunStartsTheCountersAgain() throws Exception {
        install("com.example.chat", 10050, 1000, 500);
        // The shutdown run stores 1000 and 500 and marks the counters as starting again.
        UpdateNetDBService.requestShutdown(FenviMex.getInstance());
        Host.runUntil(() -> !UpdateNetDBService.updating);
        // after the restart the counters begin again, and two ordinary runs follow
        count(10050, 2000, 1000);
        update();
        count(10050, 3000, 1500);
        // The first run after the shutdown adds 2000 and 1000 whole, even though they rose. The
        // next run adds 3000 − 2000 = 1000 and 1500 − 1000 = 500. The total is 1000 + 2000 + 1000
        // = 4000 sent and 500 + 1000 + 500 = 2000 received.
        assertEquals(Arrays.toString(new long[] {4000, 2000, 0, 0}), Arrays.toString(bytes(update().get("com.example.chat"))));
    }
}
