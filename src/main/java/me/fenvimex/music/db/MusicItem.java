package me.fenvimex.music.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One song, the user's own (who "000000000000") or a friend's (who = the friend's number). The
 * field names are also the JSON keys the server and Gson use.
 */
@DatabaseTable
public class MusicItem {

    /**
     * SQLite assigns the id on insert, so a new item is created with id null.
     */
    @DatabaseField(generatedId = true)
    private Long id;
    /**
     * Queries select the user's own songs with exactly "000000000000", twelve zeros.
     */
    @DatabaseField
    private String who;
    @DatabaseField
    private String title;
    @DatabaseField
    private String album;
    @DatabaseField
    private String artist;
    // milliseconds
    @DatabaseField
    private String duration;
    @DatabaseField
    private String genre;
    /**
     * Stays false until MyMusicSyncService gets a success reply from the server. Its query selects
     * rows where this is false.
     */
    @DatabaseField
    private boolean synced;
    /**
     * Renaming any field here changes both its column and its JSON key.
     */
    @DatabaseField
    private int deleted;
    @DatabaseField
    private int via_fenvimex;
    @DatabaseField
    private int shared;
    // the file's path
    @DatabaseField
    private String uri;
    // SHA-1 of the file
    @DatabaseField
    private String checksum;
    // "yyyy-MM-dd HH:mm:ss"
    @DatabaseField
    private String downloadedAt;
    @DatabaseField
    private String size;
    @DatabaseField
    private long timestamp;
    @DatabaseField
    private String date;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setWho(String who) {
        this.who = who;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getVia_fenvimex() {
        return via_fenvimex;
    }

    public void setVia_fenvimex(int via_fenvimex) {
        this.via_fenvimex = via_fenvimex;
    }

    public int getShared() {
        return shared;
    }

    public void setShared(int shared) {
        this.shared = shared;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getDownloadedAt() {
        return downloadedAt;
    }

    public void setDownloadedAt(String downloadedAt) {
        this.downloadedAt = downloadedAt;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
