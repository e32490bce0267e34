/*
 * Keeps string entries by key in a one-table SQLite database named preferences.db, behind a
 * singleton. init must run before getInstance, which otherwise returns null. Each public method
 * forwards to the inner SQLiteOpenHelper, which asks for a writable database on each call.
 */
package me.fenvimex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import me.fenvimex.util.FenviMexUtils;

public class PreferencesStore {
    Context context;

    /**
     * Static, so each init replaces the helper that every caller goes through.
     */
    static PreferencesDbHelper dbHelper = null;
    private static PreferencesStore instance = null;

    private PreferencesStore(Context context) {
        this.context = context;
        dbHelper = new PreferencesDbHelper(this.context);
    }

    public static void init(Context context) {
        instance = new PreferencesStore(context);
    }

    public static PreferencesStore getInstance() {
        return instance;
    }

    /**
     * Inserts a new row. Because key is unique, a second put for an existing key fails instead of
     * overwriting, and SQLiteDatabase.insert then returns -1 instead of a row id. Call remove
     * first to replace an entry.
     */
    public long put(String key, String value) {
        return dbHelper.insertValue(key, value);
    }

    public void remove(String key) {
        dbHelper.deleteValue(key);
    }

    public boolean contains(String key) {
        return dbHelper.existsValue(key);
    }

    /**
     * Returns null when no row has the key.
     */
    public String get(String key) {
        return dbHelper.queryValue(key);
    }

    private class PreferencesDbHelper extends SQLiteOpenHelper {

        static final String DATABASE_NAME = "preferences.db";
        static final int DATABASE_VERSION = 1;
        static final String TABLE_NAME = "preferences";

        /**
         * Column order is _id, key, value, timestamp, which fixes what index 3 in queryValue reads
         * when the projection is null.
         */
        public static final String CREATE_TABLE_SQL = "create table "
                + TABLE_NAME
                + " (_id integer primary key autoincrement, key text not null unique, "
                + "value text"
                + ",timestamp timestamp DEFAULT CURRENT_TIMESTAMP" +
                ")";

        private PreferencesDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
        }

        /**
         * Any version change drops the table, so every stored entry is lost on upgrade.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }

        private long insertValue(String key, String value) {
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("key", key);
            contentValues.put("value", value);
            // Sets timestamp explicitly, so the CURRENT_TIMESTAMP default never applies to rows
            // inserted here.
            contentValues.put("timestamp", FenviMexUtils.getCurrentTimestamp());
            return database.insert(TABLE_NAME, null, contentValues);
        }

        // Returns column 3 (timestamp) of the first row matching the key
        private String queryValue(String key) {
            String result = null;
            String[] projection = null;
            String[] selectionArgs = new String[]{key};
            SQLiteDatabase database = this.getWritableDatabase();
            // A null projection selects all columns; the limit "1" keeps at most one row, and the
            // unique key already allows only one.
            Cursor cursor = database.query(TABLE_NAME, projection, "key =?", selectionArgs, null, null, null, "1");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(3);
            }
            // Closed whether or not a row was found, so no cursor outlives the call.
            if (cursor != null) {
                cursor.close();
            }
            return result;
        }

        private void deleteValue(String key) {
            SQLiteDatabase database = this.getWritableDatabase();
            database.delete(TABLE_NAME, "key =?", new String[]{key});
        }

        /**
         * Asks only for the key column with limit 1, since existence needs nothing but a row
         * count.
         */
        private boolean existsValue(String key) {
            String[] projection = new String[]{"key"};
            String[] selectionArgs = new String[]{key};
            SQLiteDatabase database = this.getWritableDatabase();
            Cursor cursor = database.query(TABLE_NAME, projection, "key =?", selectionArgs, null, null, null, "1");
            boolean result = cursor.getCount() > 0;
            cursor.close();
            return result;
        }
    }
}
