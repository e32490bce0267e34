package me.fenvimex.feeds.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One feed event. read: 0 unread, 9 seen, 1 accepted, 2 rejected.
 */
@DatabaseTable
public class Feed {

    /**
     * Filled in by the database on insert; it is null until the row is created.
     */
    @DatabaseField(generatedId = true)
    private Long id;
    // "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    @DatabaseField
    private String timestamp;
    @DatabaseField
    private String who;
    @DatabaseField
    private String type;
    @DatabaseField
    private String peer;
    @DatabaseField
    private String code;
    @DatabaseField
    private String label;
    @DatabaseField
    private String kind;
    @DatabaseField
    private String json;
    /**
     * An int defaults to 0, so a new row always starts unread.
     */
    @DatabaseField
    private int read;

    public Feed() {
    }

    /**
     * Leaves id to the database and read at 0.
     */
    public Feed(String timestamp, String who, String type, String peer, String code, String label, String kind,
                String json) {
        this.timestamp = timestamp;
        this.who = who;
        this.type = type;
        this.peer = peer;
        this.code = code;
        this.label = label;
        this.kind = kind;
        this.json = json;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getWho() {
        return who;
    }

    public String getPeer() {
        return peer;
    }

    public String getCode() {
        return code;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }
}
