package me.fenvimex.feeds.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import me.fenvimex2.R;

/**
 * ORMLite helper for the feeds_db database, shaped like MusicHelper.
 */
public class FeedsHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "feeds_db";
    private static final int DATABASE_VERSION = 1;
    private static FeedsHelper dbHelper;

    private Dao<Feed, Long> feeds;

    /**
     * Only the first call creates the helper; later calls keep that instance and their context
     * goes unused. getDbHelper returns null until init has run.
     */
    public static void init(Context context) {
        if (dbHelper == null) {
            dbHelper = new FeedsHelper(context);
        }
    }

    public static FeedsHelper getDbHelper() {
        return dbHelper;
    }

    public FeedsHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_feeds_config);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Feed.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // A version change drops the feed table with all its rows and recreates it empty, so
            // no data is carried over.
            TableUtils.dropTable(connectionSource, Feed.class, false);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Dao<Feed, Long> getDao() throws SQLException {
        // The DAO is built on first use and the same one is returned after that.
        if (feeds == null) {
            feeds = getDao(Feed.class);
        }
        return feeds;
    }
}
