package me.fenvimex.friends.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import me.fenvimex2.R;

/**
 * ORMLite helper for the friends_db database, shaped like MusicHelper.
 */
public class FriendsHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "friends_db";
    private static final int DATABASE_VERSION = 1;
    private static FriendsHelper dbHelper;

    private Dao<Friend, Long> friends;

    /**
     * Only the first call creates the helper; later calls keep that instance and their context
     * goes unused. getDbHelper returns null until init has run.
     */
    public static void init(Context context) {
        if (dbHelper == null) {
            dbHelper = new FriendsHelper(context);
        }
    }

    public static FriendsHelper getDbHelper() {
        return dbHelper;
    }

    public FriendsHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_friends_config);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Friend.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // A version change drops the friend table with all its rows and recreates it empty, so
            // every friendship status is lost.
            TableUtils.dropTable(connectionSource, Friend.class, false);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Dao<Friend, Long> getDao() throws SQLException {
        // The DAO is built on first use and the same one is returned after that.
        if (friends == null) {
            friends = getDao(Friend.class);
        }
        return friends;
    }
}
