/*
 * Tracks whether the device has a network and announces changes by local broadcast. The system
 * calls onReceive on connectivity changes, which writes a static flag shared by all callers and
 * posts one local intent. updateConnectionState rewrites the same flag on demand, and isConnected
 * returns whichever of the two wrote last.
 */
package com.jalletix.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import me.fenvimex.util.Logger;

public class ConnectivityMonitor extends BroadcastReceiver {
	private static final String TAG = ConnectivityMonitor.class.getSimpleName();
	/**
	 * Starts false, so isConnected reports no network until a broadcast or updateConnectionState
	 * sets it.
	 */
	private static Boolean connected = false;
	
    /**
     * Both outcomes send the same action. The boolean "state" extra is true when the network was
     * lost and false when one is up, and "iswifi" is added only in the second case.
     */
    @Override
	public void onReceive(Context context, final Intent intent) {
    	boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
        boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
        NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
        // Judged only from the network carried in the intent, counting a connecting network as
        // connected; a missing extra means disconnected.
        connected = (currentNetworkInfo != null && currentNetworkInfo.isConnectedOrConnecting());
        if(!connected) {
        	Logger.log(TAG, "Network Lost");
        	Intent lostintent = new Intent("ME.FENVIMEX.NETWORK_LOST");
        	lostintent.putExtra("state", true);
        	LocalBroadcastManager.getInstance(context).sendBroadcast(lostintent);
        } else {
        	Logger.log(TAG, "Network Changed "+currentNetworkInfo.getType());
        	Intent lostintent = new Intent("ME.FENVIMEX.NETWORK_LOST");
        	lostintent.putExtra("state", false);
        	// Read from the current active network, which may differ from the one named in the
        	// intent.
        	lostintent.putExtra("iswifi", isWifi(context));
        	LocalBroadcastManager.getInstance(context).sendBroadcast(lostintent);
        }
        boolean noconn = (connected)?false:true;
        if(noconn) {
	    }
	}
    
    /**
     * Force updates the class Boolean indicating current
     * state of device connectivity.
     */
    public static void updateConnectionState(Context context) {
    	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo currentInfo = connectivityManager.getActiveNetworkInfo();
        connected = (currentInfo != null && currentInfo.isConnectedOrConnecting());
    }
    
    public static Boolean isWifi(Context context) {
    	Boolean iswifi = false;
    	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo currentInfo = connectivityManager.getActiveNetworkInfo();
    	// No active network, or any type other than Wi-Fi, gives false.
    	if(currentInfo != null) {
    		if(currentInfo.getType() == ConnectivityManager.TYPE_WIFI) {
    			iswifi = true;
    		}
    	}
    	return iswifi;
    }

    
    /**
     * Returns the last known value of the
     * device connectivity state. This gets updated
     * asynchronously on a broadcast.
     */
    public static Boolean isConnected() {
    	return connected;
    }
    
    /**
     * Real time calculation of Network Connectivity
     * within the calling thread.
     */
    public static boolean isNetworkConnected(Context context) {
    	final ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    	// Unlike the stored flag, a network that is still connecting gives false here.
    	return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }
}
