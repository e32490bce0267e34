package me.fenvimex.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DeviceInfo
 * Responsible for collecting and storing Device related information
 */
public class DeviceInfo {
    /* CLASS VARIABLES */
    private static DeviceInfo instance = null;  // Singleton instance

    /* INSTANCE VARIABLES */
    final String tag = DeviceInfo.class.getSimpleName();
    private Context context = null;
    private String os = "Android";              // Default OS is Android
    private String model = "MODEL";             // Model
    private String deviceId = "DEVICEIDs";      // Device Id
    private Boolean rooted = false;             // Rooted Device check
    private Boolean emulator = false;           // Emulated Device check

    /**
     * Every field is fixed once at construction, and the context passed in is kept for later
     * permission and version lookups.
     */
    private DeviceInfo(Context context) {
        // Populate properties
        os = "Android";
        // An empty string stands for a null device id, so the JSON field is never null; both calls
        // query the telephony service separately.
        deviceId = readDeviceId(context);
        model = readDeviceModel();
        // Rooting is never checked here, so getRooted always reports false.
        rooted = false;
        // Only a Build.BRAND of exactly "generic" counts as an emulator, so other emulator images
        // report false.
        emulator = readEmulatorFlag().equalsIgnoreCase("Y");;

        // Store context
        this.context = context;
    }

    /**
     * Returns OS Name
     * @return OS Name
     */
    public String getOs() { return os; }

    /**
     * Returns Device Model
     * @return device Model
     */
    public String getModel() { return model; }

    /**
     * Returns the SDK Platform version
     * @return Platform version
     */
    public String getPlatformVersion() { return "" + Build.VERSION.SDK_INT; }

    /**
     * Returns the Software version
     * @return Software version
     */
    public String getSoftwareVersion() { return Build.VERSION.RELEASE; }

    /**
     * Returns the DeviceId
     * @return Device Id
     */
    public String getDeviceId() { return deviceId; }

    /**
     * Returns the Rooted Status of the device
     * @return Rooted Status
     */
    public Boolean getRooted() { return rooted; }

    /**
     * Returns the Emulated status of the device
     * @return emulation status
     */
    public Boolean getEmulator() { return emulator; }

    /**
     * The instance is non-null only after init has run once.
     */
    public static Boolean isInitialized() {
        if(instance != null) {
            return true;
        }
        return false;
    }

    /**
     * Initializes Instance
     */
    public static void init(Context c) {
        // The first context wins, and later init calls with another context are ignored, so
        // callers should pass an application context.
        if(instance == null) {
            instance = new DeviceInfo(c);
        }
    }

    /**
     * Returns singleton instance of device info
     * @return singleton instance
     */
    public static DeviceInfo getInstance() {
        // Returns null until init has been called, and callers must check isInitialized or init
        // first.
        return instance;
    }

    /**
     * Returns JSON compatible object containing device info
     * @return deviceInfo object
     */
    public JSONObject toJson() {
        // If a put fails, the object is returned with only the fields added before the failure,
        // and the error is only logged.
        JSONObject data = new JSONObject();
        try {
            data.put("os", os);
            data.put("deviceId", deviceId);
            data.put("model", model);
            data.put("platformversion", getPlatformVersion());
            data.put("softwareversion", getSoftwareVersion());
            data.put("isrooted", rooted);
            data.put("isemulator", emulator);
            // Uses the stored context, so this needs the instance built by init rather than any
            // other path.
            data.put("appversion", getAppVersionString(context));
        } catch (JSONException jsex) {
            Log.d(tag, jsex.toString());
        }
        return data;
    }

    /**
     * Returns list of emails configured on the device
     * @param c application context
     * @return list of user emails
     */
    public static ArrayList<String> getAccountEmails(Context c) {
        ArrayList<String> emails = new ArrayList<String>();
        // Build.PRODUCT "sdk" short-circuits to a fixed placeholder address, so emulators never
        // touch AccountManager.
        if (Build.PRODUCT.equalsIgnoreCase("sdk")) {    // Emulator
            emails.add("emulator@device.example");
        } else {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            AccountManager accountManager = AccountManager.get(c);
            // Lists every account type, keeping only names that look like email addresses, and
            // duplicates across account types are kept.
            Account[] accounts = accountManager.getAccounts();
            String emailID = "";
            for (Account account : accounts) {
                emailID = account.name;
                if (emailPattern.matcher(emailID).matches()) {
                    emails.add(emailID);
                }
            }
        }
        return  emails;
    }

    /**
     * Indicates if device has the permission
     * @param permission permission name
     * @return true if have permission, false otherwise
     */
    public Boolean hasPermission(String permission) {
        // Checks the calling process or this app, so inside a binder call the result reflects the
        // caller.
        int perm = context.checkCallingOrSelfPermission(permission);
        if(perm == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the device model
     * @return device model
     */
    public static String readDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Reads the deviceId
     * @return deviceId
     */
    public static String readDeviceId(Context context) {
        // Needs the phone-state permission, and without it the platform call throws rather than
        // returning null.
        return  getTelephonyManager(context).getDeviceId() == null ? "" : getTelephonyManager(context).getDeviceId();
    }

    /**
     * Determines if the device is emulated
     * @return "Y" if device is emulated, else "N"
     */
    public static String readEmulatorFlag() {
        return "generic".equals(android.os.Build.BRAND) ? "Y" : "N";
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // versionName may be null if the manifest omits it, and the caught lookup failure
            // leaves the empty string.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static String getAppVersionString(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Produces name-code, for example version name 1.2 with code 7 gives "1.2-7", and a
            // null name gives "null-7".
            versionName = packageInfo.versionName + "-" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
}
