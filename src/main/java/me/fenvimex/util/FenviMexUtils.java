package me.fenvimex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import me.fenvimex.AnalyticsConstants;
import me.fenvimex.FenviMex;
import me.fenvimex.model.ContactModel;
import me.fenvimex.model.DiscoverItem;
import me.fenvimex.network.ApiUrls;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.prefs.DiscoverCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared across the app.
 */
public final class FenviMexUtils {

    // local timestamps, as stored in the DATETIME columns
    private static final String LOCAL_FORMAT = "yyyy-MM-dd HH:mm:ss";
    // install times from com.jalletix.netstat.AppInfo (AppInfo.DATE_FORMAT)
    private static final String DAY_FORMAT = "dd-MM-yyyy";
    // how long an app, song or friend's install counts as new
    private static final long RECENT_WINDOW_MILLIS = 7L * 24 * 60 * 60 * 1000;
    /**
     * The length of one buzz in playNotificationFeedback.
     */
    private static final long VIBRATE_MILLIS = 300;

    /**
     * One instance shared by all callers; Random's methods may be called from several threads.
     */
    private static final Random random = new Random();

    private FenviMexUtils() {
    }

    /**
     * success is boxed; getSelfName always passes a non-null value, true exactly when result is
     * non-null.
     */
    public interface UserCallback {
        void onResult(Boolean success, String result);
    }

    public interface FileCallback {
        void onResult(Boolean success, String result);
    }

    /* ---------- time ---------- */

    public static String getCurrentTimestamp() {
        // A new format on every call, because SimpleDateFormat keeps mutable state. Uses the
        // device time zone, as the DATETIME columns do; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat(LOCAL_FORMAT, Locale.US).format(new Date());
    }

    /**
     * UTC with a literal 'T' and no zone suffix, so the string itself does not show that it is
     * UTC.
     */
    public static String getUtcTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Milliseconds since the timestamp when it lies within the last 7 days, otherwise -1 (also
     * for null, unparseable or future timestamps). Accepts "yyyy-MM-dd HH:mm:ss" and "dd-MM-yyyy".
     */
    public static long getRecentElapsedMillis(String timestamp) {
        // The full format is tried first; strict parsing makes a day-only string fail it and fall
        // through to DAY_FORMAT, which reads it as local midnight.
        Date date = parseDate(timestamp, LOCAL_FORMAT);
        if (date == null) {
            date = parseDate(timestamp, DAY_FORMAT);
        }
        if (date == null) {
            return -1;
        }
        long elapsed = System.currentTimeMillis() - date.getTime();
        // A negative elapsed time means the timestamp is in the future. The window is 7 days =
        // 604,800,000 ms, inclusive at both ends.
        return (elapsed >= 0 && elapsed <= RECENT_WINDOW_MILLIS) ? elapsed : -1;
    }

    private static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Strict parsing rejects values such as month 13 instead of rolling them into the next
        // year. parse(String) reads only the start of the text, so anything left after a full
        // match is ignored.
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /* ---------- analytics ---------- */

    public static void incrementCounter(String name) {
        // Adds 1 to the named counter of the current user's profile.
        FenviMex.mixpanel.getPeople().increment(name, 1);
    }

    public static void trackPageView(String page) {
        JSONObject props = new JSONObject();
        try {
            props.put("Page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Still sent when put failed, with whatever props were set.
        FenviMex.mixpanel.track(AnalyticsConstants.PAGE_VIEWED, props);
    }

    /* ---------- contacts ---------- */

    /** The contact's name, or the number itself when no contact has it. */
    public static String getContactName(Context context, String number) {
        String name = lookupContact(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
        return name != null ? name : number;
    }

    /** Photo URI of the contact with this number, or null when there is none. */
    public static Uri getContactUri(Context context, String number) {
        String photo = lookupContact(context, number, ContactsContract.PhoneLookup.PHOTO_URI);
        return photo == null ? null : Uri.parse(photo);
    }

    private static String lookupContact(Context context, String number, String column) {
        String value = null;
        try {
            // Uri.encode keeps characters such as '+' and '#' in the number from being read as URI
            // syntax.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            Cursor cursor = context.getContentResolver().query(uri, new String[]{column},
                    null, null, null);
            if (cursor != null) {
                // Only the first match is read when several contacts share the number.
                if (cursor.moveToFirst()) {
                    value = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (RuntimeException e) {
            // no contacts permission, or a number the provider rejects
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Keeps only the digits. Returns null unless at least 10 remain, the shortest form the app
     * treats as a mobile number (see DiscoverCache.getDisplayName).
     */
    public static String normalizePhoneNumber(String number) {
        if (number == null) {
            return null;
        }
        // E.g. "(012) 345-6789" -> "0123456789", 10 digits, kept; "12345" -> null.
        String digits = number.replaceAll("[^0-9]", "");
        return digits.length() >= 10 ? digits : null;
    }

    /** number -> {"name": ..., "whatsapp": ...} */
    public static JSONObject contactsToJson(ArrayList<ContactModel> contacts) {
        JSONObject json = new JSONObject();
        for (ContactModel contact : contacts) {
            try {
                JSONObject entry = new JSONObject();
                entry.put("name", contact.getName());
                entry.put("whatsapp", contact.isWhatsApp());
                // Keyed by number, so a later contact with the same number replaces the earlier
                // one; a contact whose put throws is skipped and the rest continue.
                json.put(contact.getMobileNumber(), entry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /** SIM phone book, number -> name. */
    public static Map<String, String> readSimContacts(Context context) {
        Map<String, String> contacts = new HashMap<String, String>();
        // A null cursor gives an empty map.
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://icc/adn"),
                null, null, null, null);
        if (cursor != null) {
            int nameIndex = cursor.getColumnIndex("name");
            int numberIndex = cursor.getColumnIndex("number");
            while (cursor.moveToNext()) {
                String number = cursor.getString(numberIndex);
                if (number != null) {
                    // Rows without a number are skipped; when a number repeats, the last name read
                    // wins.
                    contacts.put(number, cursor.getString(nameIndex));
                }
            }
            cursor.close();
        }
        return contacts;
    }

    /**
     * Numbers of contacts that have a WhatsApp profile: the profile row's data3 from the first "+",
     * "+" and digits only (the same rows ContactSyncManager.WhatsAppContactReader reads).
     */
    public static Map<String, Boolean> getWhatsAppContactNumbers(Context context) {
        Map<String, Boolean> numbers = new HashMap<String, Boolean>();
        String selection = ContactsContract.Data.MIMETYPE + " =? and "
                + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?";
        String[] selectArgs = new String[]{
                "vnd.android.cursor.item/vnd.com.whatsapp.profile", "com.whatsapp"};
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{"data3"}, selection, selectArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String text = cursor.getString(0);
                if (text != null && text.indexOf('+') != -1) {
                    // E.g. "Message +1 555-0100" -> "+15550100". Rows with no '+' are skipped, and
                    // repeated numbers collapse into one map key.
                    numbers.put(text.substring(text.indexOf('+')).replaceAll("[^+0-9]", ""), true);
                }
            }
            cursor.close();
        }
        return numbers;
    }

    /* ---------- packages and activities ---------- */

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0: only checks that the package exists.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        // Null when the package is missing or has no launcher activity; then nothing starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /** Opens the package's store page, in the Play Store app if present, else in the browser. */
    public static void rateApp(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // cannot happen for the app's own package
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity, with data as the extra "data" when it is not null. */
    public static void startActivityWithData(Context context, Class<?> activityClass, String data) {
        Intent intent = new Intent(context, activityClass);
        if (data != null) {
            intent.putExtra("data", data);
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showUiDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title gives the system's default chooser title.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /* ---------- notifications ---------- */

    /** Plays the default notification sound and vibrates, each only if enabled in settings. */
    public static void playNotificationFeedback(Context context) {
        AppPreferences prefs = AppPreferences.getOrCreate(context);
        if (prefs.isSoundEnabled()) {
            Ringtone ringtone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // getRingtone can return null, e.g. when no default notification sound can be loaded.
            if (ringtone != null) {
                ringtone.play();
            }
        }
        if (prefs.isVibrationEnabled()) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_MILLIS);
            }
        }
    }

    public static Uri getResourceUri(Context context, int resId) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
    }

    /* ---------- bitmaps ---------- */

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned directly; any other drawable is drawn into a
        // new bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, e.g. plain colours; clamping to 1 gives a
        // 1x1 bitmap where createBitmap would throw for 0 or less.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Blurs by shrinking to an eighth and scaling back up with filtering. */
    public static Bitmap blurBitmap(Drawable drawable) {
        Bitmap source = drawableToBitmap(drawable);
        int width = source.getWidth();
        int height = source.getHeight();
        // E.g. 400x300 -> 50x37 -> back to 400x300. The max keeps sides under 8 px from shrinking
        // to 0.
        Bitmap small = Bitmap.createScaledBitmap(source,
                Math.max(width / 8, 1), Math.max(height / 8, 1), true);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }

    /** Uploads the bitmap as JPEG "<own number>.jpg" to the UpdateUserProfile endpoint. */
    public static void uploadOwnAvatar(Activity activity, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90; any alpha is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The file is named after the own number.
        String fileName = AppPreferences.getOrCreate(activity).getNumber() + ".jpg";
        NetworkManager.getInstance().uploadBytes(ApiUrls.updateUserProfileUrl(), fileName,
                out.toByteArray(), null);
    }

    /** The name saved on the profile screen: (true, name), or (false, null) when none is saved. */
    public static void getSelfName(UserCallback callback) {
        String name = AppPreferences.getInstance().getSelfName();
        // An unset name gives (false, null), never (true, null).
        callback.onResult(name != null, name);
    }

    /**
     * Asks the GetProfilePicture endpoint for the picture uploadOwnAvatar stored: (true, url) when
     * there is one, otherwise (false, null) or (false, the error).
     */
    public static void getSelfAvatar(FileCallback callback) {
        String number = AppPreferences.getInstance().getNumber();
        JSONObject json = new JSONObject();
        try {
            json.put("who", number);
            // The own number is both the asker and the only number asked about.
            json.put("has", new JSONArray().put(number));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("json", json.toString());
        NetworkManager.getInstance().postData(ApiUrls.getProfilePictureUrl(), params,
                new SelfAvatarCallback(number, callback));
    }

    public static int dpToPx(Context context, int dp) {
        // E.g. 16 dp at density 1.5 -> 24 px. Rounding instead of truncating makes 1 dp at density
        // 0.75 give 1 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /* ---------- data ---------- */

    /** Reloads the saved discover data into DiscoverCache; a missing or bad file changes nothing. */
    public static void refreshDiscoverData(Context context) {
        // Must run before getInstance below.
        AppDataStore.init(context);
        try {
            String json = AppDataStore.getInstance().loadDiscover();
            Map<String, DiscoverItem> items = new Gson().fromJson(json,
                    new TypeToken<Map<String, DiscoverItem>>() {
                    }.getType());
            // Gson returns null for a null or empty string; the cache then keeps its current
            // items.
            if (items != null) {
                DiscoverCache.setDiscoverItems(items);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    /** Adds the package to the "whichdata" list of apps installed through this app. */
    public static void saveAppPackage(String packageName) {
        JSONArray packages;
        try {
            // A missing or unreadable list starts over as an empty one.
            packages = new JSONArray(AppDataStore.getInstance().loadWhichData());
        } catch (IOException e) {
            packages = new JSONArray();
        } catch (JSONException e) {
            packages = new JSONArray();
        }
        // No duplicate check: saving the same package twice lists it twice.
        packages.put(packageName);
        try {
            // getBytes uses the platform default charset.
            AppDataStore.getInstance().saveWhichData(packages.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Hex SHA-1 of the file's bytes, or null when it cannot be read. */
    public static String computeFileSha1(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros, so the result is always 40 lowercase hex characters
                // for SHA-1's 20 bytes.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is treated as a program error.
            throw new IllegalStateException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** "a=1&b=2" -> {a=1, b=2}, URL-decoded. */
    public static Map<String, String> parseQueryString(String query)
            throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        // query must not be null. Empty pieces, e.g. from "&&", are skipped; a key with no '='
        // maps to "". E.g. "a=1&b&c=x%20y" -> {a=1, b=, c=x y}. A repeated key keeps the last
        // value, and URLDecoder also turns '+' into a space.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq == -1 ? pair : pair.substring(0, eq);
            String value = eq == -1 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    /** Random inclusive of both ends. */
    public static int randomInRange(int min, int max) {
        // Requires min <= max, since nextInt throws for a bound of 0 or less. E.g. (3, 5) -> 3 +
        // nextInt(3) -> 3, 4 or 5.
        return min + random.nextInt(max - min + 1);
    }

    public static String generateRandomToken() {
        // A random UUID string of 36 characters, hyphens included.
        return UUID.randomUUID().toString();
    }
}
