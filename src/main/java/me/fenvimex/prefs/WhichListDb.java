/*
 * Stores package ids in a one-table SQLite database, each row with the timestamp text of when it
 * was added, behind one shared helper obtained from getInstance. addPackage goes through
 * addPackageIfAbsent, which asks containsPackage before calling insertEntry. removePackage deletes
 * by id, and getEntries reads every row back sorted by descending timestamp. State reaches the
 * uploader through the static changed flag.
 */
package me.fenvimex.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import me.fenvimex.util.FenviMexUtils;

public class WhichListDb extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "fenvimex_whichlist";
    /**
     * A higher version than the one on the device makes onUpgrade drop the table, losing every
     * saved row.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_NAME = "whichlist";
    public static final String COLUMN_ID = "_ID";
    public static final String COLUMN_PACKAGE_ID = "packageid";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    /**
     * UNIQUE on packageid lets each package be stored once; AUTOINCREMENT keeps _ID values from
     * being reused after deletes.
     */
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    COLUMN_PACKAGE_ID + " VARCHAR(200) UNIQUE," +
                    COLUMN_TIMESTAMP + " DATETIME" +
                    ")";

    /**
     * One row as returned by getEntries: id is _ID, and timestamp is the text that insertEntry
     * stored.
     */
    public static class Entry {
        public String packageId = null;
        public int id;
        public String timestamp = null;
    }

    /**
     * Set by every add or remove, even when no row actually changes. WhichListUploader clears it
     * when it reads the list, and sets it again when its upload fails.
     */
    public static Boolean changed = false;

    /**
     * Singleton stuff
     */
    private static WhichListDb instance = null;

    private Context context = null;

    private WhichListDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Creates the helper on the first call and returns that same object afterwards; contexts
     * passed on later calls are ignored.
     */
    public static WhichListDb getInstance(Context context) {
        if (instance == null) {
            instance = new WhichListDb(context);
        }

        return instance;
    }

    public void addPackage(String packageId) {
        // Passes true, so a package already stored is skipped without setting changed.
        addPackageIfAbsent(packageId, true);
    }

    public void insertEntry(String packageId, String timeStamp) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE_ID, packageId);
        values.put(COLUMN_TIMESTAMP, timeStamp);
        // SQLiteDatabase.insert returns -1 instead of throwing when the packageid already exists,
        // so a duplicate leaves the old row and its timestamp in place.
        db.insert(TABLE_NAME, null, values);
    }

    public void addPackageIfAbsent(String packageId,
                                   Boolean onlyIfAbsent) {
        // Adding one id twice with true inserts once; the second call returns here without setting
        // changed. With false, the insert is tried anyway.
        if (onlyIfAbsent && containsPackage(packageId)) {
            return;
        }
        changed = true;
        insertEntry(packageId, FenviMexUtils.getCurrentTimestamp());
    }

    public void removePackage(String packageId) {
        changed = true;
        SQLiteDatabase db = getWritableDatabase();

        // The bound argument matches the id exactly; result is the number of rows removed, at most
        // 1 given the UNIQUE column.
        int result = db.delete(TABLE_NAME,COLUMN_PACKAGE_ID + "=?",new String[] {packageId});
        if (result == 0)
            Log.d("", "unable to delete");
        else
            Log.d( "", "deleted");
    }

    public Boolean containsPackage(String packageId) {
        SQLiteDatabase db = getWritableDatabase();
        Boolean result = false;

        // Only _ID is fetched because just the row count matters here.
        Cursor cursor = db.query(false, TABLE_NAME, new String[]{ COLUMN_ID}, COLUMN_PACKAGE_ID + "=?", new String[]{ packageId}, null, null, COLUMN_ID, null);

        if (cursor != null) {

            if (cursor.getCount() > 0)
                result = true;
            cursor.close();
        }

        return result;
    }

    public ArrayList<Entry> getEntries() {
        ArrayList<Entry> result = new ArrayList<Entry>();

        // Rows are ordered by comparing the timestamp text, so the order depends on the string
        // format getCurrentTimestamp produces.
        String query = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_TIMESTAMP + " DESC";
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            cursor.moveToFirst();

            // An empty table gives count 0, which skips the loop and returns an empty list.
            if (cursor.getCount() > 0) {
                int packageIdx = cursor.getColumnIndex(COLUMN_PACKAGE_ID);
                int idIdx = cursor.getColumnIndex(COLUMN_ID);
                int timestampIdx = cursor.getColumnIndex(COLUMN_TIMESTAMP);

                while (!cursor.isAfterLast()) {
                    Entry entry = new Entry();
                    entry.id = cursor.getInt(idIdx);
                    entry.packageId = cursor.getString(packageIdx);
                    entry.timestamp = cursor.getString(timestampIdx);
                    result.add(entry);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return result;
    }
}
