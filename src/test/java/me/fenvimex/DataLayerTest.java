package me.fenvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.fenvimex.apps.FriendsApps;
import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.feeds.FeedItem;
import me.fenvimex.feeds.db.Feed;
import me.fenvimex.feeds.db.FeedsHelper;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;

/**
 * The entities as the server's JSON fills them, stored and queried through the helpers the
 * application opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void songsFromTheServerAreStoredAndFoundByOwnerAndChecksum() throws Exception {
        // JSON as the server sends it; the owner is not part of it and is set after parsing.
        MusicItem song = new Gson().fromJson("{\"uri\":\"/Music/a.mp3\",\"title\":\"A\",\"duration\":\"180000\","
                + "\"checksum\":\"c1\",\"shared\":1,\"timestamp\":5}", MusicItem.class);
        song.setWho("9876500202");
        Dao<MusicItem, Long> songs = MusicHelper.getDbHelper().getDao();
        songs.create(song);
        // Owner and checksum together pick out the one song.
        List<MusicItem> found = songs.queryBuilder().where().eq("who", "9876500202").and().eq("checksum", "c1").query();
        assertEquals(1, found.size());
        assertEquals("/Music/a.mp3", found.get(0).getUri());
        assertEquals(1, found.get(0).getShared());
    }

    @Test
    public void friendsAppsBecomeRowsFoundByTypeAndSharing() throws Exception {
        // install_time keeps its underscored JSON name and is stored as the string given.
        FriendsApps app = new Gson().fromJson("{\"packageId\":\"com.example.game\",\"name\":\"Game\",\"appType\":\"GAME\","
                + "\"shared\":true,\"install_time\":\"01-12-2026\"}", FriendsApps.class);
        AppItem item = app.getAppItem();
        item.setWho("9876500202");
        Dao<AppItem, Long> apps = AppsHelper.getDbHelper().getDao();
        apps.create(item);
        List<AppItem> games = apps.queryBuilder().where().eq("who", "9876500202").and().eq("appType", "GAME")
                .and().eq("shared", true).query();
        assertEquals(1, games.size());
        assertEquals("Game", games.get(0).getName());
        assertEquals("01-12-2026", games.get(0).getInstall_time());
        // The same owner's game is not found under the APPLICATION type.
        assertTrue(apps.queryBuilder().where().eq("who", "9876500202").and().eq("appType", "APPLICATION").query().isEmpty());
    }

    @Test
    public void feedItemsAreStoredAsFeedRows() throws Exception {
        FeedItem item = new FeedItem();
        // The timestamp is kept as the string given and matched exactly below.
        item.setTimestamp("2026-12-12T10:00:00.000Z");
        item.setWho("9876500201");
        item.setType("music");
        FeedItem.Event event = new FeedItem.Event();
        event.setPeer("9876500202");
        event.setCode("6201");
        event.setJson("{\"title\":\"A\"}");
        item.setEvent(event);
        Dao<Feed, Long> feeds = FeedsHelper.getDbHelper().getDao();
        // toFeed carries the event's code and peer into the stored row.
        feeds.create(item.toFeed());
        Feed feed = feeds.queryBuilder().where().eq("timestamp", "2026-12-12T10:00:00.000Z").and().eq("who", "9876500201")
                .queryForFirst();
        assertEquals("6201", feed.getCode());
        assertEquals("9876500202", feed.getPeer());
        // A newly stored feed row starts unread, as 0.
        assertEquals(0, feed.getRead());
    }
}
