/*
 * After a successful request, deletes every stored MusicItem whose who equals a fixed value and
 * whose title equals the given item's title; a failed request is only logged. The ordering set on
 * the query does not change which rows are deleted.
 */
package me.fenvimex.engine;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.Logger;

class MusicDeleteCallback implements NetworkManager.StringCallback {
    final ServerApi serverApi;
    final MusicItem musicItem;

    MusicDeleteCallback(ServerApi serverApi, MusicItem musicItem) {
        this.serverApi = serverApi;
        this.musicItem = musicItem;
    }

    @Override
    public void onResult(Boolean success, String result) {

        if (success) {
            Logger.log(ServerApi.TAG, "Music update success");
            MusicHelper musicHelper = MusicHelper.getDbHelper();
            try {
                Dao<MusicItem, Long> musicDao = musicHelper.getDao();
                QueryBuilder<MusicItem, Long> queryBuilder = musicDao.queryBuilder();
                // setup the WHERE condition
                queryBuilder.where().eq("who", "000000000000").and().eq("title", new SelectArg(musicItem.getTitle()));
                // ordering
                queryBuilder.orderBy("downloadedAt", false);
                queryBuilder.orderBy("title", true);
                PreparedQuery<MusicItem> preparedQuery = queryBuilder.prepare();
                // All matching rows are deleted, not just the newest, and an empty result skips
                // the delete call.
                List<MusicItem> musicItems = musicDao.query(preparedQuery);
                if (musicItems.size() > 0) {
                    // Deleting a collection removes the rows by their ids, so each fetched item
                    // must carry its id.
                    musicDao.delete(musicItems);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            Logger.log(ServerApi.TAG, "Music update failed");

        }
    }
}
