package me.fenvimex.music.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import me.fenvimex2.R;

/**
 * ORMLite helper for the music_db database; init keeps one shared instance that getDbHelper
 * returns, which is null until init has been called.
 */
public class MusicHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DATABASE_NAME = "music_db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 1;

    // the DAO object we use to access the MusicItem table
    private Dao<MusicItem, Long> mediaItems;
    private static MusicHelper dbHelper;

    public static void init(Context context) {
        if (dbHelper == null) {
            // Getting the helper through OpenHelperManager lets ORMLite share and count this
            // instance.
            dbHelper = OpenHelperManager.getHelper(context, MusicHelper.class);
        }
    }

    public static MusicHelper getDbHelper() {
        return dbHelper;
    }

    public MusicHelper(Context context) {
        // The raw resource supplies the prebuilt ORMLite table config, so DAOs skip reflection at
        // runtime.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_music_config);
    }

    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create
     * the tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // A failed create is only logged, so the app can go on with no MusicItem table.
            TableUtils.createTable(connectionSource, MusicItem.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. The table is dropped
     * and created again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Passing false makes a failed drop throw, so onCreate is skipped and the error is
            // only logged; any upgrade drops all stored music.
            TableUtils.dropTable(connectionSource, MusicItem.class, false);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Dao<MusicItem, Long> getDao() throws SQLException {
        if (mediaItems == null) {
            // Cached after the first call, so each helper builds the DAO once.
            mediaItems = getDao(MusicItem.class);
        }
        return mediaItems;
    }

}
