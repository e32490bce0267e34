package me.fenvimex.model;

/**
 * One phone contact read for upload: its name, its normalised number and whether the number is on
 * WhatsApp.
 */
public class ContactModel {

    /**
     * Every field stays null or false until its setter is called.
     */
    private String name;
    private String mobileNumber;
    private boolean isWhatsApp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public boolean isWhatsApp() {
        return isWhatsApp;
    }

    public void setIsWhatsApp(boolean isWhatsApp) {
        this.isWhatsApp = isWhatsApp;
    }
}
