package me.fenvimex;

import android.app.Application;

import com.jalletix.logs.UsageDatabase;
import com.jalletix.network.ConnectivityMonitor;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.shephertz.app42.paas.sdk.android.ServiceAPI;
import com.shephertz.app42.paas.sdk.android.upload.UploadService;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.feeds.db.FeedsHelper;
import me.fenvimex.friends.db.FriendsHelper;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.network.DeviceInfo;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppDataStore;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.prefs.ContactedDb;
import me.fenvimex.prefs.DiscoverCache;

import org.json.JSONObject;

/**
 * The application: sets up the process-wide stores, clients and analytics before any component
 * runs.
 */
public class FenviMex extends Application {
    // analytics project token; the stand-in in stubs/ needs none
    private static final String MIXPANEL_TOKEN = "";
    // the register reminder shows once, this long after the start
    private static final long REGISTER_REMINDER_DELAY = 10 * 60 * 1000;

    private static FenviMex instance = null;

    public static MixpanelAPI mixpanel = null;
    public static ServiceAPI serviceApi = null;

    // peers found on the local network, ip to phone number
    public static Map<String, String> labelMap = new ConcurrentHashMap<String, String>();

    // the config the server sent last, set when the splash screen has fetched it
    public JSONObject pendingJson = null;

    public static FenviMex getInstance() {
        return instance;
    }

    public static Map<String, String> getLabelMap() {
        return labelMap;
    }

    public UploadService getUploadService() {
        return serviceApi.buildUploadService();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        AppPreferences.initialize(this);
        AppDataStore.init(this);
        NetworkManager.init(this);
        // the monitor hears of changes later; the state at start is read here
        ConnectivityMonitor.updateConnectionState(this);
        DiscoverCache.init(this);
        ContactedDb.init(this);
        DeviceInfo.init(this);
        UsageDatabase.init(this);

        MusicHelper.init(this);
        AppsHelper.init(this);
        FriendsHelper.init(this);
        FeedsHelper.init(this);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        mixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN);
        serviceApi = new ServiceAPI();

        new Timer(true).schedule(new RegisterReminderTask(this), REGISTER_REMINDER_DELAY);
    }
}
