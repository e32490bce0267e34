/*
 * Gathers per-app traffic counters on whatever thread runs it and hands the result to a callback.
 * run walks every installed application except this one and fills an AppInfo with its name, paths,
 * dates, system flag, icon, uid and byte counts. It keeps the apps whose combined count exceeds
 * 1024, then passes the list and the device-wide totals to onAppsCollected. A failure for one app
 * is printed and that app skipped, so the remaining apps are still collected.
 */
package com.jalletix.netstat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AppUsageCollector implements Runnable {

    /**
     * Called once per run on the collecting thread, not on the main thread.
     */
    public interface UpdateCallback {
        void onAppsCollected(ArrayList<AppInfo> appInfos, long totalTx, long totalRx);
    }

    private Context context;
    private UpdateCallback callback;

    public AppUsageCollector(Context context, UpdateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {

        ArrayList<AppInfo> appInfos = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // GET_META_DATA also loads each application's meta-data bundle.
        final List<ApplicationInfo> allPackages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo install : allPackages) {
            try {

                //skip your own application
                if (install.packageName.equalsIgnoreCase(context.getPackageName()))
                    continue;

                AppInfo appInfo = new AppInfo();
                appInfo.setPackageName(install.packageName);

                String path = install.sourceDir;
                // getFirstInstallTime gives 0 on failure, which formats as the epoch day.
                appInfo.setInstallTime(getFirstInstallTime(pm, appInfo.getPackageName()));
                // The update time is the APK file's last-modified time; File.lastModified returns
                // 0 when the file cannot be read.
                appInfo.setUpdateTime(new File(path).lastModified());

                // FLAG_SYSTEM is the bit value 1, so the masked result is 1 for system apps and 0
                // otherwise.
                boolean system = (install.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
                appInfo.setSystem(system);


                try {
                    // getApplicationLabel returns a CharSequence; if it is not a String the cast
                    // throws, and the package name becomes the name.
                    appInfo.setName((String) pm.getApplicationLabel(install));
                } catch (Exception e) {
                    appInfo.setName(install.packageName);
                }

                appInfo.setPath(install.publicSourceDir);
                appInfo.setIcon(install.loadIcon(pm));
                appInfo.setAppInstalled(true);
                appInfo.setUid(install.uid);

                // TrafficStats returns -1 (UNSUPPORTED) when no counter is available for the uid.
                long tx = TrafficStats.getUidTxBytes(install.uid);
                long rx = TrafficStats.getUidRxBytes(install.uid);


                // Zeroing the KB fields makes the total below simply tx + rx in bytes.
                appInfo.setRxKb(0);
                appInfo.setTxKb(0);
                appInfo.setRxBytes(rx);
                appInfo.setTxBytes(tx);

                long totalUsage = (tx + rx + appInfo.txKb + appInfo.rxKb);
                // Keeps apps above 1024 bytes: 600 sent and 500 received give 1100 and are kept,
                // while -1 and -1 for an unsupported uid give -2 and are dropped.
                if (totalUsage > 1024) {
                    appInfos.add(appInfo);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With a null callback the collected list is discarded.
        if (callback != null) {
            callback.onAppsCollected(appInfos,
                    TrafficStats.getTotalTxBytes(),
                    TrafficStats.getTotalRxBytes()
            );
        }
    }

    /**
     * Reads firstInstallTime through reflection, so an unknown package, a missing field or an
     * access error each yields 0 instead of an exception.
     */
    public static long getFirstInstallTime(PackageManager packageManager, String packageName) {
        long firstInstallTime = 0;
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            Class c = PackageInfo.class;
            Field f = c.getField("firstInstallTime");
            firstInstallTime = f.getLong(packageInfo);
        } catch (PackageManager.NameNotFoundException | IllegalAccessException | NoSuchFieldException | IllegalArgumentException | SecurityException e) {
        }

        return firstInstallTime;
    }

    private long readTxBytes() {
        String path = "sys/class/net/" + getWifiInterface() + "/statistics/tx_bytes";
        long count = readCounter(path);
        return count;
    }

    private long readRxBytes() {
        String path = "sys/class/net/" + getWifiInterface() + "/statistics/rx_bytes";
        long count = readCounter(path);
        return count;
    }

    private String getWifiInterface() {
        String interfaceName = null;
        try {
            Class localClass = Class.forName("android.os.SystemProperties");
            Method getter = localClass.getMethod("get", new Class[]{String.class});
            interfaceName = (String) getter.invoke(null, new Object[]{"wifi.interface"});
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (interfaceName == null || interfaceName.length() == 0) {
            interfaceName = "eth0";
        }

        return interfaceName;
    }

    private long readCounter(String filePath) {

        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile(filePath, "r");
            String line = reader.readLine();
            if (line != null && line.length() > 0) {
                long value = Long.parseLong(line);
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return -1;
    }
}
