/*
 * Wraps a list of new Feed rows so FeedEventsParser can pass it to the DAO's callBatchTasks. The
 * call method only starts a FeedInsertRunnable thread and returns null, so the inserts and the
 * parser's callback run later on that thread, after callBatchTasks has returned.
 */
package me.fenvimex.engine;

import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.concurrent.Callable;

class FeedBatchTask implements Callable {

    final List batchFeedItems;
    final Dao feedDao;
    final String result;
    final FeedEventsParser feedEventsParser;

    FeedBatchTask(FeedEventsParser feedEventsParser, List batchFeedItems, Dao feedDao, String result) {
        this.feedEventsParser = feedEventsParser;
        this.batchFeedItems = batchFeedItems;
        this.feedDao = feedDao;
        this.result = result;
    }


    @Override
    public Object call() {
        return startInsert();
    }

    public Void startInsert() {
        new Thread(new FeedInsertRunnable(this)).start();
        return null;
    }
}
