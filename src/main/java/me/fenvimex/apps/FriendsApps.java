package me.fenvimex.apps;

import me.fenvimex.apps.db.AppItem;

/**
 * One app of a friend as the server sends it, read with Gson from the "application" and "game"
 * maps.
 */
public class FriendsApps {

    String packageId;
    String name;
    String title;
    String appType;
    boolean system;
    Boolean shared;
    String install_time;
    Boolean via_fenvimex;
    String iconImage;
    String starRating;
    String numDownloads;
    String appCategory;

    public AppItem getAppItem() {
        return new AppItem(packageId, name, title, appType, system, shared, install_time, via_fenvimex,
                iconImage, starRating, numDownloads, appCategory);
    }
}
