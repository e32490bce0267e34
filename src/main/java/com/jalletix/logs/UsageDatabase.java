/*
 * Stores per-service traffic rows in one SQLite table, each stamped with the day it was written.
 * init creates the one shared instance, and getInstance returns it. addRecord writes a row dated
 * today, getTimestamps lists the distinct days, and getRecords returns the rows of one day or of
 * all days. Days are stored as yyyy-MM-dd text, so sorting the column as text also sorts it by
 * date.
 */
package com.jalletix.logs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class UsageDatabase extends SQLiteOpenHelper {

    /**
     * Year first with zero padding means a later day always gives a larger string, which the ORDER
     * BY clauses rely on.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * One table row: tx and rx are raw byte counts, and recordId holds the integer key read as
     * text.
     */
    class UsageRecord {
        String recordId;
        String serviceName;
        long rx;
        long tx;
        String timestamp;
    }

    static final String COLUMN_ID = "_ID";
    static final String COLUMN_SERVICE_NAME = "service_name";
    static final String COLUMN_TX = "tx";
    static final String COLUMN_RX = "rx";
    static final String COLUMN_TIMESTAMP = "timestamp";
    static final String TABLE_USAGE = "USAGE";
    private static final String DATABASE_NAME = "dbnt";
    private static final int DATABASE_VERSION = 1;
    /**
     * The timestamp column receives the ten-character yyyy-MM-dd text, which fits within
     * VARCHAR(12).
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_USAGE +
            "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            COLUMN_SERVICE_NAME + " VARCHAR(200)," +
            COLUMN_RX + " BIGINT, " +
            COLUMN_TX + " BIGINT, " +
            COLUMN_TIMESTAMP + " VARCHAR(12))";

    private static final String TAG = UsageDatabase.class.getSimpleName();
    private static UsageDatabase instance = null;
    private Context context;

    /**
     * Must run before getInstance is used, because until then getInstance returns null; calling it
     * again replaces the shared instance.
     */
    public static void init(Context context) {
        instance = new UsageDatabase(context);
    }

    public static UsageDatabase getInstance() {
        return instance;
    }

    /**
     * Private, so instances come only from init.
     */
    private UsageDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @SuppressWarnings("unused")
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // A version change drops the table and recreates it empty, so every stored row is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USAGE);
        onCreate(db);
    }

    public static String today() {
        // Formats in the default time zone, so "today" follows the device's local calendar day.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        Calendar calendar = Calendar.getInstance();
        return format.format(calendar.getTime());
    }

    /**
     * Records one usage row for the service, dated today; returns the row id, or -1 on failure.
     */
    public long addRecord(String serviceName, long tx, long rx) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SERVICE_NAME, serviceName);
        values.put(COLUMN_TX, tx);
        values.put(COLUMN_RX, rx);
        values.put(COLUMN_TIMESTAMP, today());
        return getWritableDatabase().insert(TABLE_USAGE, null, values);
    }

    public ArrayList<String> getTimestamps() {
        ArrayList<String> timestamps = new ArrayList<>();
        SQLiteDatabase database = this.getWritableDatabase();
        // DISTINCT lists each day once, and DESC puts the newest day first.
        Cursor cursor = database.rawQuery("SELECT DISTINCT " + COLUMN_TIMESTAMP + " FROM " + TABLE_USAGE + " ORDER BY " + COLUMN_TIMESTAMP + " DESC", null);

        if (cursor != null) {
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            int timestampCol = cursor.getColumnIndex(COLUMN_TIMESTAMP);
            while (!cursor.isAfterLast()) {
                timestamps.add(cursor.getString(timestampCol));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return timestamps;
    }

    public ArrayList<UsageRecord> getRecords(String date) {
        String query = "SELECT * FROM " + TABLE_USAGE + " ORDER BY " + COLUMN_TIMESTAMP + " DESC";
        String[] queryArgs = null;
        // date must not be null. "ALL" in any letter case selects every row; any other value is
        // bound as a parameter and must equal a stored day exactly.
        if (!date.equalsIgnoreCase("ALL")) {
            query = "SELECT * FROM " + TABLE_USAGE + " WHERE " + COLUMN_TIMESTAMP + "=?"
                    + " ORDER BY " + COLUMN_TIMESTAMP + " DESC";
            queryArgs = new String[]{date};
        }

        ArrayList<UsageRecord> records = new ArrayList<>();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(query, queryArgs);

        if (cursor != null) {
            cursor.moveToFirst();
            // Indexes are looked up by name because SELECT * leaves the column order to the table
            // definition.
            int idCol = cursor.getColumnIndex(COLUMN_ID);
            int nameCol = cursor.getColumnIndex(COLUMN_SERVICE_NAME);
            int rxCol = cursor.getColumnIndex(COLUMN_RX);
            int txCol = cursor.getColumnIndex(COLUMN_TX);
            int timestampCol = cursor.getColumnIndex(COLUMN_TIMESTAMP);

            while (!cursor.isAfterLast()) {
                // The INTEGER key is read with getString; SQLite converts it to its decimal text.
                String id = cursor.getString(idCol);
                String serviceName = cursor.getString(nameCol);
                long rx = cursor.getLong(rxCol);
                long tx = cursor.getLong(txCol);
                String timestamp = cursor.getString(timestampCol);

                UsageRecord record = new UsageRecord();
                record.serviceName = serviceName;
                record.rx = rx;
                record.tx = tx;
                record.timestamp = timestamp;
                record.recordId = id;

                records.add(record);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return records;
    }

}
