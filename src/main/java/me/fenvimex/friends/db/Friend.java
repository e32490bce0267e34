package me.fenvimex.friends.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A contact who has the app. friendship_status: "0" none, "1" request sent, "2"/"3" the friend
 * accepted/rejected it, "5" request received, "6"/"7" this user accepted/rejected it.
 */
@DatabaseTable
public class Friend {

    /**
     * SQLite assigns the id on insert, so a new Friend is created with id null.
     */
    @DatabaseField(generatedId = true)
    private Long id;
    @DatabaseField
    private String number;
    @DatabaseField
    private String timestamp;
    @DatabaseField
    private String avatarUrl;
    /**
     * This holds one of the digit strings listed above, so compare it with "1" and not with 1.
     */
    @DatabaseField
    private String friendship_status;
    // 1 when the two are friends
    @DatabaseField
    private int isFriend;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getFriendship_status() {
        return friendship_status;
    }

    public void setFriendship_status(String friendship_status) {
        this.friendship_status = friendship_status;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }
}
