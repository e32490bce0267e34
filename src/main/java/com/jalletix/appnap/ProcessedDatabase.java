package com.jalletix.appnap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import me.fenvimex.util.FenviMexUtils;

/**
 * SQLite log of processed packages with timestamps. getInstance returns null until init is called.
 */
public class ProcessedDatabase extends SQLiteOpenHelper {
	
	static final String TABLE_PROCESSED = "PROCESSED";
	static final String COLUMN_ID = "_ID";
	static final String COLUMN_PACKAGE = "package";
	static final String COLUMN_TIMESTAMP = "timestamp";
	
	private static final String DATABASE_NAME = "processed";
	private static final String CREATE_TABLE_SQL = 
	"CREATE TABLE " + TABLE_PROCESSED + "("+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+COLUMN_PACKAGE+" VARCHAR(15),"+COLUMN_TIMESTAMP+" DATETIME)";	
	
	private static final String TAG = ProcessedDatabase.class.getSimpleName();
	
	private static ProcessedDatabase instance = null;
	
	/**
	 * Each call replaces the existing helper with a new one.
	 */
	public static void init(final Context context) {
		instance = new ProcessedDatabase(context);
	}
	
	public static ProcessedDatabase getInstance() {
		return instance;
	}
	
	private ProcessedDatabase (final Context context) {
		super(context, DATABASE_NAME, null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE_SQL);
	}

	/**
	 * Any version change drops the table, so all rows are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROCESSED);
		onCreate(database);
	}

	/**
	 * Matches the package name exactly.
	 */
	public boolean isProcessed(final String pkg) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(true, TABLE_PROCESSED, null, COLUMN_PACKAGE +" = ?", 
				new String[]{pkg}, null, null, null,null);
		boolean hasResults = false;
		if(cursor != null) {
			cursor.moveToFirst();
			hasResults = cursor.getCount() > 0 ? true : false;
			cursor.close();
		}
		
		return hasResults;
	}
	
	/**
	 * Returns false when insert fails. Duplicates are allowed, since there is no unique constraint
	 * on package.
	 */
	public boolean markProcessed(final String pkg) {
		String timestamp = FenviMexUtils.getCurrentTimestamp();
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_PACKAGE, pkg);
		values.put(COLUMN_TIMESTAMP, timestamp);
		long returnID = database.insert(TABLE_PROCESSED, null, values);
		return returnID != -1;
	}
	
	/**
	 * Counts every row, including repeats of the same package.
	 */
	public int getProcessedCount() {
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery("SELECT * from "+TABLE_PROCESSED,null);
		int count = 0;
		if(cursor != null) {
			cursor.moveToFirst();
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}
	
	/**
	 * Deletes all rows; the AUTOINCREMENT ids continue from where they were.
	 */
	public void clearProcessed() {
		SQLiteDatabase database = this.getWritableDatabase();
		database.delete(TABLE_PROCESSED, null, null);
	}
}
