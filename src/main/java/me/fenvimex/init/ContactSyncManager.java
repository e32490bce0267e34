package me.fenvimex.init;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.fenvimex.AppConstants;
import me.fenvimex.engine.ServerApi;
import me.fenvimex.model.ContactModel;
import me.fenvimex.model.WAContactModel;
import me.fenvimex.network.ApiUrls;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.Logger;
import me.fenvimex.util.FenviMexUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that starts contact syncs on new threads and reports discover results
 * over a local broadcast.
 */
public class ContactSyncManager {

    static final String LOG_TAG = ContactSyncManager.class.getCanonicalName();
    Context context;
    private static ContactSyncManager instance = null;
    /**
     * Static and shared by every sync; the sync task sets it, and it is cleared where the sync
     * ends: with no upload, or in the upload's callback.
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
     * Skips the sync when a requested sync already has contacts-first set, or when any sync has
     * started since launch.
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

    /**
     * Reads device and SIM contacts, keeps numbers of 8 or more characters, normalizes them and
     * then uploads or reports them.
     */
    class ContactSyncTask implements Runnable {
        // gives the upload callback access to the enclosing manager
        final ContactSyncManager manager = ContactSyncManager.this;

        private ArrayList<ContactModel> contacts = new ArrayList<>();
        private ArrayList<ContactModel> skippedContacts = new ArrayList<>();

        Map<String, Boolean> contactNames = new HashMap<>();

        /**
         * Substring match on the number's + and digits, the form of the keys, so "1234 5678"
         * matches a stored key "+4912345678"; the loop is linear in the map size.
         */
        Boolean hasWhatsAppMatch(String newMobileNumberNormal) {
            Boolean retVal = false;
            newMobileNumberNormal = newMobileNumberNormal.replaceAll("[^+0-9]", "");
            for (String item : contactNames.keySet()) {
                if (item.contains(newMobileNumberNormal)) {
                    retVal = true;
                    break;
                }
            }
            return retVal;
        }

        @Override
        public void run() {
            syncInProgress = true;
            // the WhatsApp contacts and the callers to invite are stored before the friends list is rebuilt
            new WhatsAppContactReader().run();
            new CallLogReader().run();
            // Loaded first because every number read below is checked against it.
            contactNames = FenviMexUtils.getWhatsAppContactNumbers(context);

            String[] projection = {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER};
            ContentResolver cr = context.getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    projection, null, null, null);

            if (cur != null && cur.getCount() > 0) {
                if (cur.moveToFirst()) {
                    while (!cur.isAfterLast()) {
                        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        // HAS_PHONE_NUMBER is read as a string and parsed; a null value would
                        // throw here.
                        if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            String[] phoneProjection = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER};
                            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            // A null phone cursor skips this contact but still moves the outer
                            // cursor, which keeps the loop from spinning on one row.
                            if (pCur == null) {
                                cur.moveToNext();
                                continue;
                            }
                            pCur.moveToFirst();
                            while (!pCur.isAfterLast()) {
                                // raw number string, depending on format
                                int columnIndex = pCur.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER);
                                String mNumber = pCur.getString(columnIndex);
                                ContactModel mContact = new ContactModel();


                                // NFD splits composed characters, so the length check below counts
                                // the decomposed form.
                                String newMobileNumberNormal = Normalizer.normalize(mNumber, Normalizer.Form.NFD);
                                mContact.setName(name);
                                mContact.setMobileNumber(newMobileNumberNormal);

                                // Numbers shorter than 8 characters are dropped without being
                                // recorded as skipped.
                                if (mContact.getMobileNumber().length() >= 8) {

                                    if (hasWhatsAppMatch(mContact.getMobileNumber())) {
                                        mContact.setIsWhatsApp(true);
                                    }

                                    // Only the stored number is replaced by the normalized form.
                                    String normalizedMobileNumber = FenviMexUtils.normalizePhoneNumber(newMobileNumberNormal);

                                    if (normalizedMobileNumber != null) {
                                        mContact.setMobileNumber(normalizedMobileNumber);
                                        contacts.add(mContact);
                                    } else {
                                        skippedContacts.add(mContact);
                                        Logger.log(LOG_TAG, "SKIPPED " + newMobileNumberNormal);
                                    }
                                } else {
                                    Logger.log(LOG_TAG, "Continue...");
                                }

                                pCur.moveToNext();
                            }
                            pCur.close();
                        }
                        cur.moveToNext();
                    }
                }
                cur.close();
            }

            Map<String, String> simContacts = FenviMexUtils.readSimContacts(context);
            ArrayList<String> simKeys = new ArrayList<String>(simContacts.keySet());
            for (String key : simKeys) {
                ContactModel mContact = new ContactModel();
                String newMobileNumberNormal = key;
                mContact.setName(simContacts.get(key));
                mContact.setMobileNumber(newMobileNumberNormal);

                if (mContact.getMobileNumber().length() >= 8) {
                    if (hasWhatsAppMatch(mContact.getMobileNumber())) {
                        mContact.setIsWhatsApp(true);
                    }
                    String normalizedMobileNumber = FenviMexUtils.normalizePhoneNumber(key);

                    if (normalizedMobileNumber != null) {
                        mContact.setMobileNumber(normalizedMobileNumber);
                        contacts.add(mContact);
                    } else {
                        skippedContacts.add(mContact);
                        Logger.log(LOG_TAG, "SKIPPED " + simContacts.get(key));
                    }
                }
            }

            JSONObject jsonContacts = FenviMexUtils.contactsToJson(contacts);
            JSONObject finaljsonContacts = new JSONObject();
            try {
                finaljsonContacts.put("ver","2.2");
                finaljsonContacts.put("data", jsonContacts);
                // Only the inner data object is saved locally, without the version wrapper.
                AppDataStore.getInstance().saveContactsBytes(jsonContacts.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String fileName = AppPreferences.getOrCreate(context).getNumber() + ".json";

            // Skipped numbers are always sent, whether or not an upload follows.
            ServerApi.getInstance().sendSkippedContacts(FenviMexUtils.contactsToJson(skippedContacts));
            // Only a requested sync uploads; otherwise the discover broadcast reports success
            // without any server call.
            if (syncRequested) {
                String url = ApiUrls.contactsUploadUrl();
                if (AppConstants.IS_DEBUG_BUILD) {
                    throw new RuntimeException("Not supported");
                }
                // The file name is the user's number plus ".json".
                NetworkManager.getInstance().uploadBytes(url, fileName, finaljsonContacts.toString().getBytes(), new ContactUploadCallback(this));
            } else {
                syncInProgress = false;
                notifyDiscoverResult(true);
            }
        }
    }

    /**
     * Keeps the device's call log, most recent first, as the "name" and "number" rows the friends
     * list offers to invite; an empty or unreadable call log is saved as an empty array.
     */
    class CallLogReader implements Runnable {

        @Override
        public void run() {
            JSONArray calls = new JSONArray();
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                        new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER}, null, null,
                        CallLog.Calls.DATE + " DESC");
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    WAContactModel call = new WAContactModel();
                    call.name = cursor.getString(0);
                    // a withheld, blank or short number is left out
                    call.number = FenviMexUtils.normalizePhoneNumber(cursor.getString(1));
                    if (call.number != null) {
                        calls.put(call.toJSON());
                    }
                }
                cursor.close();
            }
            try {
                AppDataStore.getInstance().saveCallLogs(calls.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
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

            return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    selection,
                    selectArgs,
                    sortOrder);
        }

        @Override
        public void run() {

            Cursor cursor = queryWhatsAppProfiles(context);
            JSONArray profiles = new JSONArray();
            if (cursor != null) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    int nameColumnIndex = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                    String name = cursor.getString(nameColumnIndex);
                    int indexId = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
                    String id = cursor.getString(indexId);

                    int index = cursor.getColumnIndex("data3");
                    String text = cursor.getString(index);
                    // Keeps the text from the first "+" onward; a row with no text or no "+" has no
                    // number and is skipped, as getWhatsAppContactNumbers skips it.
                    if (text == null || text.indexOf("+") < 0) {
                        cursor.moveToNext();
                        continue;
                    }
                    text = text.substring(text.indexOf("+"));

                    Logger.log(LOG_TAG, name + "-> [" + text + "]");
                    WAContactModel profile = new WAContactModel();
                    profile.name = name;
                    profile.number = text.replaceAll("[^+0-9]", "");
                    profile.lastContacted = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.LAST_TIME_CONTACTED));
                    profiles.put(profile.toJSON());

                    cursor.moveToNext();
                }
                cursor.close();
            }
            try {
                AppDataStore.getInstance().saveWa(profiles.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }

}
