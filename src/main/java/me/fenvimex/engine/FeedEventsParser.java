/*
 * Stores the feed events carried in a reply's events array, skipping any already stored under the
 * same timestamp and who. Gson turns the array into FeedItems, and each is converted to a Feed and
 * checked with one query. New ones go to a FeedBatchTask run through callBatchTasks; its thread
 * inserts them and then calls the wrapped callback. Here the callback is called directly only when
 * nothing is being inserted, so each reply reaches it from just one of the two places.
 */
package me.fenvimex.engine;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import me.fenvimex.feeds.FeedItem;
import me.fenvimex.feeds.db.Feed;
import me.fenvimex.feeds.db.FeedsHelper;
import me.fenvimex.network.NetworkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FeedEventsParser implements NetworkManager.StringCallback {

    final ServerApi serverApi;
    final NetworkManager.StringCallback callback;

    FeedEventsParser(ServerApi serverApi, NetworkManager.StringCallback callback) {
        this.serverApi = serverApi;
        this.callback = callback;
    }

    @Override
    public void onResult(Boolean success, final String result) {
        boolean inserting = false;
        if (success) {
            try {
                JSONObject json = new JSONObject(result);
                // If there is no "events" array nothing is stored.
                JSONArray eventsJson = json.optJSONArray("events");
                if (eventsJson != null) {
                    Gson gson = new GsonBuilder().create();
                    // Gson maps each event object to a FeedItem by field name, and an empty array
                    // gives no items, so nothing is inserted.
                    final FeedItem[] feedItems = gson.fromJson(eventsJson.toString(), FeedItem[].class);
                    final Dao<Feed, Long> feedDao = FeedsHelper.getDbHelper().getDao();
                    final List<Feed> batchFeedItems = new ArrayList();
                    for (int i = 0; i < feedItems.length; i++) {
                        FeedItem feedItem = feedItems[i];
                        Feed feed = feedItem.toFeed();
                        SelectArg timestampArg = new SelectArg();
                        timestampArg.setValue(feed.getTimestamp());
                        QueryBuilder<Feed, Long> feedQueryBuilder = feedDao.queryBuilder();
                        try {
                            Where<Feed, Long> where = feedQueryBuilder.where();
                            where.eq("timestamp", timestampArg).and().eq("who", new SelectArg(feed.getWho()));

                            PreparedQuery<Feed> queryLike = feedQueryBuilder.prepare();
                            // Only the database is checked, so two events in this same reply with
                            // equal timestamp and who are both queued.
                            List<Feed> stored = feedDao.query(queryLike);
                            if (stored.isEmpty()) {
                                batchFeedItems.add(feed);
                            }
                        } catch (SQLException e) {
                            // A failed lookup drops only that event, and the loop goes on.
                            e.printStackTrace();
                        }

                    }
                    if (batchFeedItems.size() > 0) {
                        // This is set before the batch task runs so the direct callback below is
                        // skipped. The insert thread delivers it instead, always reporting success
                        // as true.
                        inserting = true;
                        FeedBatchTask feedBatchTask = new FeedBatchTask(this, batchFeedItems, feedDao, result);
                        feedDao.callBatchTasks(feedBatchTask);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Any other failure, including one from getDao or callBatchTasks, is only printed.
                e.printStackTrace();
            }

        }
        // The callback hears of every reply: after the inserts, or at once when there are none.
        if (!inserting && callback != null) {
            callback.onResult(success, result);
        }
    }

}
