package me.fenvimex.friends;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.fenvimex.engine.UrlShortnerService;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.prefs.ContactedDb;

/**
 * Sends invites and song shares to a WhatsApp contact, and holds what each friend shares.
 */
public class FriendsUtils {

    /**
     * What each friend shares, by number. FriendsListAdapter.reloadRows fills it for the friends
     * it lists.
     */
    public static Map<String, FriendAppStatus> friendAppStatuses = new HashMap<String, FriendAppStatus>();

    public static class FriendAppStatus {
        public int musicCount;
        public int appCount;
        public int gameCount;
        // apps the friend installed in the last 7 days
        public int newAppCount;
        public List<String> newAppNames = new ArrayList<String>();
    }

    private FriendsUtils() {
    }

    /**
     * An invite from the action bar's invite screen, with the link kept for it.
     */
    public static void inviteViaWhatsApp(Context context, String number, int type) {
        inviteViaWhatsApp(context, number, type, UrlShortnerService.ACTIONBAR_INVITE_SOURCE);
    }

    /**
     * Opens the contact's WhatsApp chat with the invite text from the server config and the
     * user's invite link for the source of the invite, and marks the number as contacted.
     */
    public static void inviteViaWhatsApp(Context context, String number, int type, String source) {
        AppPreferences prefs = AppPreferences.getInstance();
        String link = prefs.getShortUrlFor(source);
        sendViaWhatsApp(context, number, type, prefs.getWhatsappInviteText() + " " + link);
        // The number is marked by its digits only, so "+1 202" and "1202" are the same entry. If
        // startActivity throws, for example when WhatsApp is not installed, this line is not
        // reached.
        ContactedDb.getInstance().markContacted(digitsOf(number));
    }

    /**
     * Opens the contact's WhatsApp chat with the song list message and the share link.
     */
    public static void shareSongViaWhatsApp(Context context, String number, int type, String msg, String url) {
        sendViaWhatsApp(context, number, type, msg + " " + url);
    }

    /**
     * type 1 is an invite, which carries the downloaded invite image when the config enables it;
     * any other type sends the text alone.
     */
    private static void sendViaWhatsApp(Context context, String number, int type, String text) {
        AppPreferences prefs = AppPreferences.getInstance();
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Only WhatsApp may take the intent. Without it startActivity throws
        // ActivityNotFoundException rather than offering other apps.
        intent.setPackage("com.whatsapp");
        // WhatsApp opens the chat of this id: the number's digits, country code included
        intent.putExtra("jid", digitsOf(number) + "@s.whatsapp.net");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        String imagePath = prefs.getWhatsappInviteImgPath();
        // The image is added only when all three conditions hold. Otherwise even an invite goes
        // out as plain text.
        if (type == 1 && prefs.isWhatsappImage() && imagePath != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            intent.setType("text/plain");
        }
        context.startActivity(intent);
    }

    private static String digitsOf(String number) {
        // Keeps the digits only, so "+1 (202) 555-0100" becomes "12025550100". A number with no
        // digits gives "", and a null number throws NullPointerException.
        return number.replaceAll("[^0-9]", "");
    }
}
