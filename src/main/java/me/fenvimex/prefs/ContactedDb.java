/*
 * Keeps a small SQLite log of phone numbers that have been contacted, each row holding the number
 * and the time it was marked. Callers record a number with markContacted, test it with
 * hasContacted and count the rows with countContacted, all through the instance that init creates.
 */
package me.fenvimex.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import me.fenvimex.util.FenviMexUtils;

public class ContactedDb extends SQLiteOpenHelper {

	private static final String TAG = ContactedDb.class.getSimpleName();
	
	private static ContactedDb instance = null;

	/**
	 * Each call builds a new helper and replaces the previous instance.
	 */
	public static void init(Context context) {
		instance = new ContactedDb(context);
	}
	
	public static ContactedDb getInstance(){
		return instance;
	}

	private static final String DATABASE_NAME = "WADB";
	static final String TABLE_NAME = "CONTACTED";
	static final String COLUMN_ID = "_ID";
	static final String COLUMN_NUMBER = "number";
	static final String COLUMN_TIMESTAMP = "timestamp";
	private static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + COLUMN_NUMBER
			+ " VARCHAR(15)," + COLUMN_TIMESTAMP + " DATETIME)";

	private ContactedDb(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards all recorded contacts and recreates an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public boolean hasContacted(String number) {
		boolean found = true;
		SQLiteDatabase db = this.getReadableDatabase();
		// The number is matched as a substring, so a stored "+15550001111" counts as contacted for
		// "5550001111". The caller's number is bound as an argument, not spliced into the SQL.
		Cursor cursor = db.query(true, TABLE_NAME, null, COLUMN_NUMBER
				+ " LIKE ?", new String[] { "%"+number+"%" }, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				found = true;
			} else {
				found = false;
			}
			cursor.close();
		} else {
			found = false;
		}
		return found;
	}
	
	public boolean markContacted(String number){
		// mark contacted
		String timestamp = FenviMexUtils.getCurrentTimestamp();
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NUMBER, number);
		values.put(COLUMN_TIMESTAMP, timestamp);
		long rowId = db.insert(TABLE_NAME, null, values);
		// insert returns -1 on failure, so false means no row was written.
		return (rowId != -1);
	}
	
	public int countContacted(){
		SQLiteDatabase db = getWritableDatabase();
		int count = 0;
		Cursor cursor = db.rawQuery("SELECT * from "+TABLE_NAME, null);
		if(cursor != null){
			cursor.moveToFirst();
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}
}
