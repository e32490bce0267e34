/*
 * Records per-app network byte counts (Wi-Fi and mobile, sent and received) as one SQLite row per
 * package per day, and saves each package's last raw counter sample in SharedPreferences as a
 * baseline. upsertRecord subtracts the baseline from a new cumulative sample. It adds the growth
 * to today's row or starts a new row, then stores the sample as the next baseline. The query
 * methods sum rows per package over a date window and reset a static total that getTotalBytes
 * reports. init must run before getInstance, and getInstance is what assigns prefs, so baseline
 * access goes through an instance obtained that way.
 */
package com.jalletix.netstat;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

import me.fenvimex.util.Logger;

public class NetUsageDatabase extends SQLiteOpenHelper {
       public static final String COLUMN_PACKAGE_ID = "packageid";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_TX_WIFI = "tx_wifi";
    public static final String COLUMN_RX_WIFI = "rx_wifi";
    public static final String COLUMN_TX_MOBILE = "tx_mobile";
    public static final String COLUMN_RX_MOBILE = "rx_mobile";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_SYSTEM_APP = "system_app";
    static final String TABLE_NAME = "NET_USAGE";
    static final String COLUMN_ID = "_ID";
    private static final String DATABASE_NAME = "NetDB";
    private static final int DATABASE_VERSION = 1;
    /**
     * Every column except _ID is unconstrained, so the table itself does not stop two rows with
     * the same package and date. The column order here differs from the read order, which is
     * harmless because every read goes through getColumnIndex.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + COLUMN_PACKAGE_ID + " VARCHAR(200)," + COLUMN_NAME + " TEXT, " + COLUMN_RX_WIFI + " BIGINT, " + COLUMN_TX_WIFI + " BIGINT, " + COLUMN_TX_MOBILE + " BIGINT, " + COLUMN_RX_MOBILE + " BIGINT, " + COLUMN_SYSTEM_APP + " INTEGER, " + COLUMN_DATE + " VARCHAR(12))";
    /**
     * Zero-padded year-month-day strings sort the same as the days they name, which the date
     * comparisons in the queries rely on.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Set only by init; a second init replaces it with a new helper.
     */
    private static NetUsageDatabase instance = null;

    /**
     * Assigned on every getInstance call rather than in the constructor; it holds baselines under
     * the key packageName plus a direction and network suffix.
     */
    SharedPreferences prefs;
    private Context context;

    /**
     * Static and shared: each getUsage query resets it and then adds the raw bytes of every row it
     * reads.
     */
    private static long totalBytes = 0;

    /**
     * Wall-clock milliseconds at boot; for example, a current time of 1,000,000 and an elapsed
     * realtime of 400,000 give 600,000.
     */
    private static long bootTimeOffset = 0;

    /**
     * Only builds the helper; the database file is not opened or created until the first
     * getWritableDatabase call.
     */
    public static void init(Context con)
    {
        instance =  new NetUsageDatabase (con);

    }



    /**
     * Throws an assertion error if init has not run, and refreshes the boot offset and the
     * preferences handle on each call.
     */
    public static NetUsageDatabase getInstance()
    {
        Assert.assertNotNull(instance);

        bootTimeOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        instance.prefs = instance.context.getSharedPreferences(instance.context.getPackageName(), Context.MODE_PRIVATE);
        return instance;
    }


    /**
     * Uses the device's default time zone, and a new formatter per call, so no formatter is shared
     * between threads.
     */
    public static String getCurrentDate() {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        Date date = Calendar.getInstance().getTime();
        String formatted = formatter.format(date);
        return formatted;
    }


    /**
     * Same output as getCurrentDate; upsertRecord looks up the row with this one and writes the
     * date with getCurrentDate, which are two separate clock reads.
     */
    public static String getCurrentDateAlt() {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);

        Date date = Calendar.getInstance().getTime();

        String formatted = formatter.format(date);
        return formatted;
    }

    /**
     * Calendar.add rolls over month and year ends, so an offset of -7 always names the calendar
     * day one week back.
     */
    public static String getDateOffset(int offset) {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        String formatted = formatter.format(c.getTime());
        return formatted;
    }

    /**
     * Equivalent to getDateOffset(-1).
     */
    public static String getYesterday() {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        String formatted = formatter.format(c.getTime());
        return formatted;
    }


    /**
     * Formats the boot time (current wall clock minus time since boot) to the second, not the
     * present moment.
     */
    public static String getCurrentDateTime() {
        long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(bootTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd" + " " + "HH:mm:ss");
        String formatted = formatter.format(c.getTime());
        return formatted;
    }


    /**
     * Keeps the context so getInstance can open the preferences file named after the app's
     * package.
     */
    private NetUsageDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Reports the total from the most recent getUsage call, or 0 if none has run in this process.
     */
    public long getTotalBytes()
    {
        return this.totalBytes;
    }


    /**
     * SQLiteOpenHelper calls this only when the database file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
    }


    /**
     * Drops every stored row on a version change; the baselines in SharedPreferences are not
     * touched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }


    /**
     * Stores the values exactly as given, with today's date. flags goes into system_app, which the
     * queries read as a system app only when it equals 1. The return is the new row id, or -1 if
     * SQLiteDatabase.insert fails.
     */
    public long insertRecord(String packageName, int flags, String appName, long wifiTx, long wifiRx, long mobileTx, long mobileRx) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE_ID, packageName);
        values.put(COLUMN_NAME, appName);
        values.put(COLUMN_DATE, getCurrentDate());
        values.put(COLUMN_RX_WIFI, wifiRx);
        values.put(COLUMN_TX_WIFI, wifiTx);
        values.put(COLUMN_RX_MOBILE, mobileRx);
        values.put(COLUMN_TX_MOBILE, mobileTx);
        values.put(COLUMN_SYSTEM_APP, flags);

        Logger.log("NETDB", String.format("INSERT %s WTX=%d WRX=%d MTX=%d MRX=%d", packageName, wifiTx, wifiRx, mobileTx, mobileRx));
        return db.insert(TABLE_NAME, null, values);
    }


    /**
     * Worked example: the Wi-Fi sent baseline is 1000, today's row holds 500, and a sample of 1300
     * arrives. The row becomes 500 + 300 = 800 and the baseline becomes 1300. A sample of 200
     * instead gives a negative delta, so the row becomes 500 + 200 = 700. The method is
     * synchronized so the read, the write and the baseline update of one call do not interleave
     * with another call.
     */
    public synchronized long upsertRecord(String packageName, int flags, String appName, long wifiTx, long wifiRx, long mobileTx, long mobileRx) {
        SQLiteDatabase db = getWritableDatabase();
        String sql;
        Cursor cursor;
        String currentDate = getCurrentDateAlt();
        final String tomorrow = getDateOffset(1);
        long result = 0;

        // All matching rows share today's date, so the ORDER BY does not pick between duplicates;
        // LIMIT 1 just takes one of them.
        sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_PACKAGE_ID + "=?" + " AND date= ? ORDER BY date DESC LIMIT 1";


        // Only a row for this package with today's date is looked for. The first sample after
        // midnight falls through to insert, so a new row starts each day. That row stores the
        // growth since the last baseline, or the raw counter where it was reset.
        cursor = db.rawQuery(sql, new String[]{String.valueOf(packageName), currentDate});
        // A package never seen before has baselines of 0, so its whole counter is stored. With a
        // baseline of 1000, a sample of 1300 stores 300, while a sample of 400 gives -600 and
        // stores 400.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            /* Perform Insert here */
            long txWifiDelta = wifiTx - getTxWifiBaseline(packageName);
            long rxWifiDelta = wifiRx - getRxWifiBaseline(packageName);
            long txMobileDelta = mobileTx - getTxMobileBaseline(packageName);
            long rxMobileDelta = mobileRx - getRxMobileBaseline(packageName);
            result = insertRecord(packageName, flags, appName, txWifiDelta >= 0 ? txWifiDelta : wifiTx, rxWifiDelta >= 0 ? rxWifiDelta : wifiRx,
                    txMobileDelta >= 0 ? txMobileDelta : mobileTx, rxMobileDelta >= 0 ? rxMobileDelta : mobileRx);
        } else {
            // The row's current totals and the four baselines are read before the cursor is
            // closed; the new values are computed from them afterwards.
            cursor.moveToFirst();
            int id = cursor.getColumnIndex(COLUMN_ID);
            // The id is read as text and concatenated into the update's WHERE clause below; it
            // comes from the row's own integer key, so it matches only that row.
            String _id = cursor.getString(id);
            /* Read and update record here */
            int rxWifiIdx = cursor.getColumnIndex(COLUMN_RX_WIFI);
            int txWifiIdx = cursor.getColumnIndex(COLUMN_TX_WIFI);
            int rxMobileIdx = cursor.getColumnIndex(COLUMN_RX_MOBILE);
            int txMobileIdx = cursor.getColumnIndex(COLUMN_TX_MOBILE);

            long rxWifi = cursor.getLong(rxWifiIdx);
            long txWifi = cursor.getLong (txWifiIdx);

            long rxMobile = cursor.getLong (rxMobileIdx);
            long txMobile = cursor.getLong (txMobileIdx);

            long rxWifiStart = getRxWifiBaseline (packageName);
            long txWifiStart = getTxWifiBaseline (packageName);

            long rxMobileStart = getRxMobileBaseline (packageName);
            long txMobileStart = getTxMobileBaseline(packageName);

            cursor.close();


            ContentValues values = new ContentValues();
            long newTxWifi = 0;
            long newRxWifi = 0;
            long newRxMobile = 0;
            long newTxMobile = 0;

            // A negative delta means the counter was reset, so the raw value is added instead
            if ((wifiTx - txWifiStart) >= 0) {
                newTxWifi = (wifiTx - txWifiStart) + txWifi;
            } else {
                newTxWifi = txWifi + wifiTx;
            }

            if ((wifiRx - rxWifiStart) >= 0) {
                newRxWifi = (wifiRx - rxWifiStart) + rxWifi;
            } else {
                newRxWifi = rxWifi + wifiRx;
            }

            if ((mobileTx - txMobileStart) >= 0) {
                newTxMobile = (mobileTx - txMobileStart) + txMobile;
            } else {
                newTxMobile = txMobile + mobileTx;
            }

            if ((mobileRx - rxMobileStart) >= 0) {
                newRxMobile = (mobileRx - rxMobileStart) + rxMobile;
            } else {
                newRxMobile = (rxMobile + mobileRx);
            }


            Logger.log("NETDB", String.format("Update %s WTX=%d WRX=%d MTX=%d MRX=%d", packageName, newTxWifi, newRxWifi, newTxMobile, newRxMobile));
            // The date is written again as today, so the row stays in today's lookup.
            values.put(COLUMN_DATE, getCurrentDate());
            values.put(COLUMN_TX_WIFI, newTxWifi);
            values.put(COLUMN_RX_WIFI, newRxWifi);
            values.put(COLUMN_TX_MOBILE, newTxMobile);
            values.put(COLUMN_RX_MOBILE, newRxMobile);
            values.put(COLUMN_SYSTEM_APP, flags);
            // SQLiteDatabase.update returns the number of rows changed, so result means a row id
            // after an insert but a row count after an update.
            result =  db.update(TABLE_NAME, values, COLUMN_ID + "=" + _id, null);
        }

        // The baselines are saved after both branches, so the next sample is measured from this
        // one; each setter commits its own edit synchronously.
        setRxWifiBaseline (packageName, wifiRx);
        setTxWifiBaseline (packageName, wifiTx);

        setRxMobileBaseline (packageName, mobileRx);
        setTxMobileBaseline (packageName, mobileTx);

        return result;
    }


    /**
     * LIMIT 10 caps the result: a table of 25 rows reports 10, so the value only tells whether
     * there are none, a few, or at least ten.
     */
    public int getRecordCount() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + COLUMN_ID + " FROM " + TABLE_NAME + " LIMIT 10", null);
        int count = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }


    /**
     * startDate must be in DATE_FORMAT for the >= comparison to select the right days; rows dated
     * after today are also included. For each package, the returned record sums all four counters
     * over its rows. Its name, system flag and date come from the last row read. Example: rows
     * with Wi-Fi sent 100 and 50 give txWifi 150.
     */
    public Map<String, UsageRecord> getUsageSince(String startDate) {
        Map<String, UsageRecord> records = new HashMap<String, UsageRecord>();

        totalBytes = 0;
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_DATE + " >= ?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(startDate)});
        if (cursor != null) {
            // On an empty result, moveToFirst fails and isAfterLast is true, so the loop is
            // skipped and an empty map is returned.
            cursor.moveToFirst();
            int id = cursor.getColumnIndex(COLUMN_ID);
            int packageId = cursor.getColumnIndex(COLUMN_PACKAGE_ID);
            int rxIdx = cursor.getColumnIndex(COLUMN_RX_MOBILE);
            int txIdx = cursor.getColumnIndex(COLUMN_TX_MOBILE);
            int rxWifiIdx = cursor.getColumnIndex(COLUMN_RX_WIFI);
            int txWifiIdx = cursor.getColumnIndex(COLUMN_TX_WIFI);
            int systemAppIdx = cursor.getColumnIndex(COLUMN_SYSTEM_APP);
            String _id = null;
            String _packageId = null;
            long rxBytes = 0;
            long txBytes = 0;
            long rxWifiBytes = 0;
            long txWifiBytes = 0;

            Boolean systemApp = false;
            totalBytes = 0;


            while (!cursor.isAfterLast()) {
                _id = cursor.getString(id);
                _packageId = cursor.getString(packageId);
                rxBytes = cursor.getLong(rxIdx);
                txBytes = cursor.getLong(txIdx);
                rxWifiBytes = cursor.getLong(rxWifiIdx);
                txWifiBytes = cursor.getLong(txWifiIdx);
                // Only a stored flag of exactly 1 counts as a system app; any other value gives
                // false.
                systemApp = (cursor.getInt(systemAppIdx) == 1) ? true : false;

                // The row's own bytes are added before it is merged with the earlier record, so
                // each row counts once in the total.
                totalBytes += rxBytes;
                totalBytes += txBytes;
                totalBytes += rxWifiBytes;
                totalBytes += txWifiBytes;
                // The date and name column indexes are looked up again on every row rather than
                // once before the loop.
                String dateStr = cursor.getString(cursor.getColumnIndex(COLUMN_DATE));
                String appName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                UsageRecord earlier = records.get(_packageId);
                if (earlier != null) {
                    txWifiBytes += earlier.txWifi;
                    rxWifiBytes += earlier.rxWifi;
                    txBytes += earlier.txMobile;
                    rxBytes += earlier.rxMobile;
                }
                UsageRecord record = new UsageRecord(_packageId, systemApp, appName, txWifiBytes, rxWifiBytes, txBytes, rxBytes, dateStr);
                // Keyed by package; a later row for the same package adds its bytes to the earlier
                // one's.
                records.put(record.packageId, record);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return records;
    }


    /**
     * The window is after the day seven back and up to today, so it covers today plus the six days
     * before it. Unlike getUsageSince, rows dated after today are left out. Rows are merged per
     * package in the same way.
     */
    public Map<String, UsageRecord> getUsageLastWeek() {
        Map<String, UsageRecord> records = new HashMap<String, UsageRecord>();

        final String todayDate = getCurrentDateAlt();
        String dateLastWeek = getDateOffset(-7);

        totalBytes = 0;
        // The dates are concatenated into the SQL, but they come from the fixed-format date
        // helpers, so they always have the pattern yyyy-MM-dd.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_DATE + " > '" + dateLastWeek + "' AND " + COLUMN_DATE + " <= '" + todayDate + "'";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            totalBytes = 0;
            int id = cursor.getColumnIndex(COLUMN_ID);
            int packageId = cursor.getColumnIndex(COLUMN_PACKAGE_ID);

            int rxIdx = cursor.getColumnIndex(COLUMN_RX_MOBILE);
            int txIdx = cursor.getColumnIndex(COLUMN_TX_MOBILE);
            int rxWifiIdx = cursor.getColumnIndex(COLUMN_RX_WIFI);
            int txWifiIdx = cursor.getColumnIndex(COLUMN_TX_WIFI);

            int systemAppIdx = cursor.getColumnIndex(COLUMN_SYSTEM_APP);

            String _id = null;
            String _packageId = null;
            long rxBytes = 0;
            long txBytes = 0;
            long rxWifiBytes = 0;
            long txWifiBytes = 0;


            Boolean systemApp = false;

            while (!cursor.isAfterLast()) {
                _id = cursor.getString(id);
                _packageId = cursor.getString(packageId);

                rxBytes = cursor.getLong(rxIdx);
                txBytes = cursor.getLong(txIdx);
                rxWifiBytes = cursor.getLong(rxWifiIdx);
                txWifiBytes = cursor.getLong(txWifiIdx);

                systemApp = (cursor.getInt(systemAppIdx) == 1) ? true : false;

                totalBytes += rxBytes;
                totalBytes += txBytes;
                totalBytes += rxWifiBytes;
                totalBytes += txWifiBytes;

                String dateStr = cursor.getString(cursor.getColumnIndex(COLUMN_DATE));
                String appName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                UsageRecord earlier = records.get(_packageId);
                if (earlier != null) {
                    txWifiBytes += earlier.txWifi;
                    rxWifiBytes += earlier.rxWifi;
                    txBytes += earlier.txMobile;
                    rxBytes += earlier.rxMobile;
                }
                UsageRecord record = new UsageRecord(_packageId, systemApp, appName, txWifiBytes, rxWifiBytes, txBytes, rxBytes, dateStr);
                records.put(record.packageId, record);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return records;
    }


    /**
     * The day thirty back is excluded by the strict comparison, so the window is today plus the
     * twenty-nine days before it. Merging and the total follow getUsageLastWeek.
     */
    public Map<String, UsageRecord> getUsageLastMonth() {
        Map<String, UsageRecord> records = new HashMap<String, UsageRecord>();

        final String todayDate = getCurrentDateAlt();
        String dateLastMonth = getDateOffset(-30);

        totalBytes = 0;
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_DATE + " > '" + dateLastMonth + "' AND " + COLUMN_DATE + " <= '" + todayDate + "'";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int id = cursor.getColumnIndex(COLUMN_ID);
            int packageId = cursor.getColumnIndex(COLUMN_PACKAGE_ID);

            int rxIdx = cursor.getColumnIndex(COLUMN_RX_MOBILE);
            int txIdx = cursor.getColumnIndex(COLUMN_TX_MOBILE);
            int rxWifiIdx = cursor.getColumnIndex(COLUMN_RX_WIFI);
            int txWifiIdx = cursor.getColumnIndex(COLUMN_TX_WIFI);

            int systemAppIdx = cursor.getColumnIndex(COLUMN_SYSTEM_APP);

            String _id = null;
            String _packageId = null;
            long rxBytes = 0;
            long txBytes = 0;
            long rxWifiBytes = 0;
            long txWifiBytes = 0;

            Boolean systemApp = false;

            while (!cursor.isAfterLast()) {
                _id = cursor.getString(id);
                _packageId = cursor.getString(packageId);

                rxBytes = cursor.getLong(rxIdx);
                txBytes = cursor.getLong(txIdx);
                rxWifiBytes = cursor.getLong(rxWifiIdx);
                txWifiBytes = cursor.getLong(txWifiIdx);

                systemApp = (cursor.getInt(systemAppIdx) == 1) ? true : false;

                totalBytes += rxBytes;
                totalBytes += txBytes;
                totalBytes += rxWifiBytes;
                totalBytes += txWifiBytes;

                String dateStr = cursor.getString(cursor.getColumnIndex(COLUMN_DATE));
                String appName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                UsageRecord earlier = records.get(_packageId);
                if (earlier != null) {
                    txWifiBytes += earlier.txWifi;
                    rxWifiBytes += earlier.rxWifi;
                    txBytes += earlier.txMobile;
                    rxBytes += earlier.rxMobile;
                }
                UsageRecord record = new UsageRecord(_packageId, systemApp, appName, txWifiBytes, rxWifiBytes, txBytes, rxBytes, dateStr);
                records.put(record.packageId, record);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return records;
    }


    /**
     * Returns 0 when no baseline was ever stored, which makes upsertRecord count a new package's
     * first sample in full.
     */
    long getRxWifiBaseline(String packageName) {
        return this.prefs.getLong(packageName + "_rx_wifi", 0);
    }


    long getTxWifiBaseline(String packageName) {
        return this.prefs.getLong(packageName + "_tx_wifi", 0);
    }


    /**
     * commit writes to disk synchronously before returning; upsertRecord calls all four setters
     * after every sample.
     */
    public void setRxWifiBaseline(String packageName, long value) {
        this.prefs.edit().putLong(packageName + "_rx_wifi", value).commit();
    }


    public void setTxWifiBaseline(String packageName, long value) {
        this.prefs.edit().putLong(packageName + "_tx_wifi", value).commit();
    }


    /**
     * Same keying and default of 0 as the Wi-Fi getters, with a mobile suffix.
     */
    long getRxMobileBaseline(String packageName) {
        return this.prefs.getLong(packageName + "_rx_mobile", 0);
    }


    long getTxMobileBaseline(String packageName) {
        return this.prefs.getLong(packageName + "_tx_mobile", 0);
    }


    public void setRxMobileBaseline(String packageName, long value) {
        this.prefs.edit().putLong(packageName + "_rx_mobile", value).commit();
    }


    public void setTxMobileBaseline(String packageName, long value) {
        this.prefs.edit().putLong(packageName + "_tx_mobile", value).commit();
    }


    /**
     * Always returns true.
     */
    public Boolean isAvailable() {
        return true;
    }


    /**
     * Immutable per-package totals built by the query methods; date is the date of the last row
     * merged into the record. The constructor takes the sent value before the received value for
     * each network, which is the order the callers pass them.
     */
    public static class UsageRecord {

        UsageRecord(String packageId, Boolean isSystemApp, String appName, long sentWifi, long recvWifi, long sentMobile, long recvMobile, String date) {
            this.packageId = packageId;
            this.name = appName;
            this.systemApp = isSystemApp;
            this.txWifi = sentWifi;
            this.rxWifi = recvWifi;
            this.txMobile = sentMobile;
            this.rxMobile = recvMobile;
            this.date = date;
        }


        public final String packageId;
        public final String name;
        public final String date;
        /**
         * True only when the stored flag of the last merged row was 1.
         */
        public final Boolean systemApp;
        public final long txWifi;
        public final long rxWifi;
        public final long txMobile;
        public final long rxMobile;
    }
}
