package me.fenvimex.feeds;

import me.fenvimex.feeds.db.Feed;

/**
 * One feed event as the server sends it; toFeed gives the row that is stored.
 */
public class FeedItem {

    private String timestamp;
    private String type;
    private String who;
    private Event event;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWho() {
        return who;
    }

    public void setWho(String who) {
        this.who = who;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public Feed toFeed() {
        // event must be set before this call, or it throws a NullPointerException. The returned
        // row has read 0, unread.
        return new Feed(timestamp, who, type, event.peer, event.code, event.label, event.kind, event.json);
    }

    public static class Event {
        private String peer;
        private String code;
        private String label;
        private String kind;
        private String json;

        public void setPeer(String peer) {
            this.peer = peer;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setKind(String kind) {
            this.kind = kind;
        }

        public void setJson(String json) {
            this.json = json;
        }
    }
}
