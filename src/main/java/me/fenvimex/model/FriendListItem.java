package me.fenvimex.model;

/**
 * One row of the friends list: a friend (type 0) or a WhatsApp contact (type 1), with what the
 * friend shares.
 */
public class FriendListItem {

    public long lastWAContacted;
    private String name;
    private String picUri;
    private String number;
    /**
     * 0 is a friend and 1 is a WhatsApp contact.
     */
    private int itemType;
    private String musicCount;
    private String appCount;
    private String gameCount;

    public String getName() {
        return name;
    }

    public String getPicUri() {
        return picUri;
    }

    public String getNumber() {
        return number;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * The counts are kept as strings and returned as CharSequence, so they can go straight into
     * TextView.setText. Each is null if never set.
     */
    public CharSequence getMusicCount() {
        return musicCount;
    }

    public CharSequence getAppCount() {
        return appCount;
    }

    public CharSequence getGameCount() {
        return gameCount;
    }
}
