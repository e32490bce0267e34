package me.fenvimex.apps.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One app, the user's own (who "000000000000") or a friend's (who = the friend's number).
 * appType is "APPLICATION" or "GAME".
 */
@DatabaseTable
public class AppItem {

    @DatabaseField(generatedId = true)
    private Long id;
    @DatabaseField
    private String who;
    @DatabaseField
    private String packageId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String title;
    @DatabaseField
    private String appType;
    @DatabaseField
    private boolean system;
    @DatabaseField
    private Boolean shared;
    @DatabaseField
    private String install_time;
    @DatabaseField
    private Boolean via_fenvimex;
    @DatabaseField
    private String iconImage;
    @DatabaseField
    private String starRating;
    @DatabaseField
    private String numDownloads;
    @DatabaseField
    private String appCategory;

    public AppItem() {
    }

    public AppItem(String packageId, String name, String title, String appType, boolean system, Boolean shared,
                   String install_time, Boolean via_fenvimex, String iconImage, String starRating,
                   String numDownloads, String appCategory) {
        this.packageId = packageId;
        this.name = name;
        this.title = title;
        this.appType = appType;
        this.system = system;
        this.shared = shared;
        this.install_time = install_time;
        this.via_fenvimex = via_fenvimex;
        this.iconImage = iconImage;
        this.starRating = starRating;
        this.numDownloads = numDownloads;
        this.appCategory = appCategory;
    }

    public Long getId() {
        return id;
    }

    public String getWho() {
        return who;
    }

    public void setWho(String who) {
        this.who = who;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getShared() {
        return shared;
    }

    public void setShared(Boolean shared) {
        this.shared = shared;
    }

    public String getInstall_time() {
        return install_time;
    }

    public Boolean getVia_fenvimex() {
        return via_fenvimex;
    }

    public String getIconImage() {
        return iconImage;
    }

    public String getStarRating() {
        return starRating;
    }

    public String getNumDownloads() {
        return numDownloads;
    }

    public String getAppCategory() {
        return appCategory;
    }
}
