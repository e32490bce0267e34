/*
 * Opens the ORMLite-backed SQLite database that stores AppItem rows, kept as one shared helper
 * that init creates and getDbHelper returns. The table is created on first open and is dropped and
 * rebuilt on any version change. getDao hands out one cached DAO for AppItem, keyed by Long.
 */
package me.fenvimex.apps.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import me.fenvimex2.R;

public class AppsHelper extends OrmLiteSqliteOpenHelper {
	private final static String DATABASE_NAME = "apps_db";
	private final static int DATABASE_VERSION = 1;
	private static AppsHelper dbHelper;

	/**
	 * Later calls keep the first helper and ignore their context, and getDbHelper returns null
	 * until this has run.
	 */
	public static void init(Context context) {
		if (dbHelper == null) {
			dbHelper = new AppsHelper(context);
		}
	}

	public static AppsHelper getDbHelper() {
		return dbHelper;
	}

	public AppsHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION,
				R.raw.ormlite_app_config);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, AppItem.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, AppItem.class, false);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private Dao<AppItem, Long> appsItems;

	public Dao<AppItem, Long> getDao() throws SQLException {
		if (this.appsItems == null) {
			appsItems = getDao(AppItem.class);
		}
		return appsItems;
	}
}
