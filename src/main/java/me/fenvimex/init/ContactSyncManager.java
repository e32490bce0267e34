package me.fenvimex.init;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

import me.fenvimex.model.ContactModel;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.Logger;
import me.fenvimex.util.FenviMexUtils;

/**
 * Process-wide singleton that starts contact syncs on new threads and reports discover results
 * over a local broadcast.
 */
public class ContactSyncManager {

    static final String LOG_TAG = ContactSyncManager.class.getCanonicalName();
    Context context;
    private static ContactSyncManager instance = null;
    /**
     * Static and shared by every sync; only the sync task sets it, and clears it when it ends.
     */
    static Boolean syncInProgress = false;
    Boolean syncRequested = false;

    private ContactSyncManager(Context appContext) {
        context = appContext;
    }


    /**
     * Unsynchronized lazy init; the context passed on the first call is kept for the life of the
     * process.
     */
    public static ContactSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactSyncManager(context);
        }
        return instance;
    }


    public static Boolean isSyncIdle() {
        return !syncInProgress;
    }

    public void requestSync() {
        startSync(true);
    }

    /**
     * Sets the request flag before the check, so a later task reads true even when no new thread
     * is started.
     */
    public void startFirstTimeSync() {
        syncRequested = true;
        if (!syncInProgress) {
            Log.e(LOG_TAG, "First time contact init started " + FenviMexUtils.getCurrentTimestamp());
            new Thread(new ContactSyncRunnable(this)).start();
        }
    }
    /**
     * Skips the sync when a requested sync already has contacts-first set, or while a sync is
     * running.
     */
    public void startSync(Boolean requested) {
        syncRequested = requested;
        if (!(syncRequested && AppPreferences.getOrCreate(context).isContactsFirst()) &&
                !syncInProgress) {
            Log.e(LOG_TAG, "First time contact init started " + FenviMexUtils.getCurrentTimestamp());
            new Thread(new ContactInitRunnable(this)).start();
        }
    }

    void notifyDiscoverResult(Boolean isSuccessful) {
        Intent request = new Intent("discover-data");
        request.putExtra("success", isSuccessful);
        // The "success" extra carries the result for receivers of "discover-data".
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(request);

    }

    class WhatsAppContactReader implements Runnable {
        private ArrayList<ContactModel> unusedMatches = new ArrayList<>();
        private ArrayList<ContactModel> whatsAppContacts = new ArrayList<>();

        /**
         * Returns WhatsApp profile data rows sorted by last contact time, most recent first; the
         * cursor may be null.
         */
        Cursor queryWhatsAppProfiles(Context context) {
            String selection = ContactsContract.Data.MIMETYPE + " =? and " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?";
            String[] selectArgs = new String[] {
                    "vnd.android.cursor.item/vnd.com.whatsapp.profile",
                    "com.whatsapp"
            };
            String sortOrder = ContactsContract.Data.LAST_TIME_CONTACTED + " DESC";

            Cursor whatsAppCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    selection,
                    selectArgs,
                    sortOrder);
            return whatsAppCursor;
        }

        @Override
        public void run() {

            Cursor cursor = queryWhatsAppProfiles(context);
            if (cursor != null) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    int nameColumnIndex = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                    String name = cursor.getString(nameColumnIndex);
                    int indexId = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
                    String id = cursor.getString(indexId);

                    int index = cursor.getColumnIndex("data3");
                    String text = cursor.getString(index);
                    // Keeps the text from the first "+" onward; text without a "+" gives index -1
                    // and makes substring throw.
                    text = text.substring(text.indexOf("+"));

                    Logger.log(LOG_TAG, name + "-> [" + text + "]");

                    cursor.moveToNext();
                }
                cursor.close();
            }


        }
    }

}
