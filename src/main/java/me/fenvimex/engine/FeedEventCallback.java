/*
 * Handles the reply to a posted feed event. When the reply has status 0, type music and event code
 * 6201, it builds a FeedItem from the reply and writes it to the feed table, matched on timestamp
 * and who. Any other reply is only logged. The wrapped callback gets every reply, whether the
 * request succeeded or not, with the original arguments, after the local write.
 */
package me.fenvimex.engine;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import me.fenvimex.feeds.FeedItem;
import me.fenvimex.feeds.db.Feed;
import me.fenvimex.feeds.db.FeedsHelper;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class FeedEventCallback implements NetworkManager.StringCallback {

    final ServerApi serverApi;
    final NetworkManager.StringCallback callback;

    FeedEventCallback(ServerApi serverApi, NetworkManager.StringCallback callback) {
        this.serverApi = serverApi;
        this.callback = callback;
    }

    @Override
    public void onResult(Boolean success, String resultStr) {
        if (success) {
            try {
                JSONObject jsonObject = new JSONObject(resultStr);
                String status = jsonObject.optString("status");
                // Only a status equal to 0, in any case, leads to a store. Any other status falls
                // through to the log and the callback.
                if (status != null && status.equalsIgnoreCase("0")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    String timestamp = data.optString("timestamp");
                    String who = data.optString("who");
                    String type = data.optString("type");
                    if (type != null && type.equalsIgnoreCase("music")) {
                        JSONObject event = data.optJSONObject("event");
                        String code = event.optString("code");
                        if (code != null && code.equalsIgnoreCase("6201")) {
                            FeedItem feedItem = new FeedItem();
                            feedItem.setTimestamp(timestamp);
                            feedItem.setType(type);
                            feedItem.setWho(who);
                            FeedItem.Event feedItemEvent = new FeedItem.Event();
                            // The event fields are mapped across, with duration going into the
                            // label and title into the kind.
                            feedItemEvent.setPeer(event.optString("peer"));
                            feedItemEvent.setCode(code);
                            feedItemEvent.setLabel(event.optString("duration"));
                            feedItemEvent.setKind(event.optString("title"));
                            // jsonString must be an object inside event, and its text is kept as
                            // the event's JSON.
                            feedItemEvent.setJson(event.optJSONObject("jsonString").toString());
                            feedItem.setEvent(feedItemEvent);
                            try {
                                Dao<Feed, Long> feedDao = FeedsHelper.getDbHelper().getDao();
                                QueryBuilder<Feed, Long> feedQueryBuilder = feedDao.queryBuilder();
                                SelectArg timestampArg = new SelectArg();
                                timestampArg.setValue(feedItem.getTimestamp());
                                try {
                                    Where<Feed, Long> where = feedQueryBuilder.where();
                                    where.eq("timestamp", timestampArg).and().eq("who", new SelectArg(feedItem.getWho()));
                                    PreparedQuery<Feed> qu = feedQueryBuilder.prepare();
                                    List<Feed> feedItems = feedDao.query(qu);
                                    // When no row has this timestamp and who, a new row is
                                    // created. Otherwise update is called with the freshly
                                    // converted Feed, and ORMLite's update finds the row by that
                                    // object's id.
                                    if (feedItems.isEmpty()) {
                                        feedDao.createOrUpdate(feedItem.toFeed());
                                    } else {
                                        feedDao.update(feedItem.toFeed());
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            } catch (SQLException e) {
                                // This is reached only when getting the DAO fails, because query
                                // and write errors are caught by the inner handler.
                                e.printStackTrace();
                            }
                            Log.e(ServerApi.TAG, "");
                        }
                    }
                    Log.e(ServerApi.TAG, "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This is logged for any successful request, whatever its status or type.
            Logger.log(ServerApi.TAG, "Feed event sent ");
        } else {
            Logger.log(ServerApi.TAG, "Feed event sent failed ");
        }
        // The wrapped callback runs after the store and gets the reply unchanged.
        if (callback != null) {
            callback.onResult(success, resultStr);
        }

    }
}
