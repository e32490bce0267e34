package me.fenvimex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import org.robolectric.Robolectric;

/**
 * The device's contacts provider: ContactsContract.Data rows in a table, queried as asked; the
 * contacts with a phone number and their numbers (data1) are read from the phone rows. It is the
 * call log's provider too.
 */
public class ContactsProvider extends ContentProvider {
    /**
     * Mimetype of the WhatsApp rows that contact() inserts; the phone and contacts queries below
     * leave these rows out.
     */
    public static final String WA_PROFILE = "vnd.android.cursor.item/vnd.com.whatsapp.profile";
    SQLiteDatabase db;

    /**
     * Each registration builds its own instance with its own in-memory database, so call rows and
     * contact rows never share one.
     */
    public static void install() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, CallLog.AUTHORITY);
    }

    public static void call(String name, String number, long date) {
        ContentValues row = new ContentValues();
        row.put(Calls.CACHED_NAME, name);
        row.put(Calls.NUMBER, number);
        row.put(Calls.DATE, date);
        FenviMex.getInstance().getContentResolver().insert(Calls.CONTENT_URI, row);
    }

    /**
     * The one value goes into both data1 and data3; the phone number is read from data1.
     */
    public static void contact(int id, String name, String data3, String mimetype, String account, long lastContacted) {
        ContentValues row = new ContentValues();
        row.put("contact_id", id);
        row.put("display_name", name);
        row.put("data1", data3);
        row.put("data3", data3);
        row.put("mimetype", mimetype);
        row.put("account_type", account);
        row.put("last_time_contacted", lastContacted);
        FenviMex.getInstance().getContentResolver().insert(Data.CONTENT_URI, row);
    }

    public boolean onCreate() {
        // A null path gives an in-memory database that lasts as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id TEXT, display_name TEXT, data1 TEXT,"
                + " data3 TEXT, mimetype TEXT, account_type TEXT, last_time_contacted INTEGER)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, date INTEGER)");
        return true;
    }

    public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
        if (uri.equals(Calls.CONTENT_URI)) {
            return db.query("calls", columns, where, args, null, null, order);
        }
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            // One row per contact that has a phone row, with has_phone_number always 1; the
            // caller's columns, selection, arguments and order are not used.
            return db.rawQuery("SELECT DISTINCT contact_id AS _id, display_name, 1 AS has_phone_number FROM data"
                    + " WHERE mimetype = ?", new String[]{Phone.CONTENT_ITEM_TYPE});
        }
        if (uri.equals(Phone.CONTENT_URI)) {
            // The caller's selection must hold one placeholder: only args[0] is passed on, next to
            // the mimetype.
            return db.query("data", columns, where + " AND mimetype = ?",
                    new String[]{args[0], Phone.CONTENT_ITEM_TYPE}, null, null, order);
        }
        // Any other URI gets no cursor.
        return uri.equals(Data.CONTENT_URI) ? db.query("data", columns, where, args, null, null, order) : null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        // Every URI but the call log's lands in data; the URI is handed back as given.
        db.insert(uri.equals(Calls.CONTENT_URI) ? "calls" : "data", null, values);
        return uri;
    }

    public String getType(Uri uri) { return null; }
    public int delete(Uri uri, String where, String[] args) { return 0; }
    public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
}
