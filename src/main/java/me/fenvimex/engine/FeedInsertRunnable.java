/*
 * Runs on its own thread and inserts each Feed of the batch one at a time; a failed create is
 * printed and the rest still go in. It then reports success to the parser's callback with the
 * original reply text.
 */
package me.fenvimex.engine;

import java.sql.SQLException;
import java.util.List;

import me.fenvimex.feeds.db.Feed;

class FeedInsertRunnable implements Runnable {
    final FeedBatchTask batchTask;

    FeedInsertRunnable(FeedBatchTask batchTask) {
        this.batchTask = batchTask;
    }

    @Override
    public void run() {
        for (Feed feed : (List<Feed>) batchTask.batchFeedItems) {
            try {
                batchTask.feedDao.create(feed);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (batchTask.feedEventsParser.callback != null) {
            batchTask.feedEventsParser.callback.onResult(true, batchTask.result);
        }
    }
}
