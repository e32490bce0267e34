package com.jalletix.direct;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.jalletix.network.wifi.NetworkUtils;

import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.Logger;

/**
 * Finds the friend hosting the network this device has joined. The host is the gateway that gave
 * this device its address; it is asked on port 2009 who it is (cmd=q), and FriendFoundCallback
 * records the answer.
 */
public class DirectScannerIntentService extends IntentService {

    static final String TAG = DirectScannerIntentService.class.getSimpleName();

    public static void startScan(Context context) {
        context.startService(new Intent(context, DirectScannerIntentService.class));
    }

    public DirectScannerIntentService() {
        super("DirectScannerIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService's worker thread; start requests queue and are handled one at a
        // time.
        DhcpInfo dhcpInfo = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        // A gateway of 0 means this device got no address from a host, so there is nobody to ask.
        if (dhcpInfo != null && dhcpInfo.gateway != 0) {
            new PeerResolver().resolve(NetworkUtils.intToIp(dhcpInfo.gateway));
        } else {
            Logger.log(TAG, "No host on this network");
        }
    }

    /**
     * Asks a peer's file server who it is, the way ArpScanner asks the devices on our own hotspot.
     */
    static class PeerResolver {

        void resolve(String ip) {
            Logger.log(TAG, "Probing " + ip);
            // Our own number goes along as who; the answer reaches FriendFoundCallback together
            // with the ip asked.
            NetworkManager.getInstance().getString("http://" + ip + ":" + FreeTransferActivity.SERVER_PORT + "/cmd=q&who=" + AppPreferences.getInstance().getNumber(),
                    new FriendFoundCallback(this, ip));
        }
    }
}
