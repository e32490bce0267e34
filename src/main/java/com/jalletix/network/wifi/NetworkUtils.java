/*
 * Static helpers that read Wi-Fi and address state from platform services and java.net interfaces,
 * and convert the little-endian integer addresses from WifiManager and DhcpInfo to dotted form.
 * connectToWifi joins a WPA network. getWifiIpAddress and connectToWifi both switch Wi-Fi on as a
 * side effect.
 */
package com.jalletix.network.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import org.apache.http.util.TextUtils;

public class NetworkUtils {

	public static String getWifiSsid(Context ctx) {
		String ssid = null;
		if (ctx != null) {
			// Get the connectivity manager
			ConnectivityManager conManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Get the network info for WiFi
			NetworkInfo mWifi = conManager.getNetworkInfo (ConnectivityManager.TYPE_WIFI);
			WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo  = wifiManager.getConnectionInfo();
			if (wifiinfo != null && !TextUtils.isEmpty(wifiinfo.getSSID())) {
				// The platform wraps a named SSID in double quotes, so "\"Home\"" becomes Home;
				// with no context or an empty SSID the result is null.
				ssid = wifiinfo.getSSID().replace("\"", "");
			}
		}
		return ssid;

	}

	/**
	 * Get the Local IP Address
	 */
	public static synchronized Inet4Address getLocalInet4Address() {
		try {
			for (Enumeration<NetworkInterface> mEnumeration = NetworkInterface.getNetworkInterfaces(); mEnumeration.hasMoreElements();) {
				NetworkInterface intf = mEnumeration.nextElement();
				for (Enumeration<InetAddress> enumIPAddr = intf.getInetAddresses(); enumIPAddr.hasMoreElements();) {
					InetAddress addr = enumIPAddr.nextElement();
					// Returns the first non-loopback IPv4 address on any interface in enumeration
					// order, with no 192.168 check unlike HotspotManager.findLocalIp; it gives
					// null when there is none or on a socket error.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) return (Inet4Address) addr;
				}
			}
		} catch (SocketException e) {}
		return null;
	}
	
	
	
	/**
	 * Get the MacAddress of the Devices
	 * @throws SocketException
	 */
	public static synchronized String[] getMacAddress(InetAddress address) throws SocketException {
		NetworkInterface ni = NetworkInterface.getByInetAddress(address);
		byte[] mac = ni.getHardwareAddress();
		StringBuffer hexString = new StringBuffer(), hexString2 = new StringBuffer();
		for (int i = 0; i < mac.length; i++) {
			if (i != 0) {
				hexString.append(":");
			}
			// Masking turns the signed byte into 0 to 255, so -1 becomes "ff". Single digits get a
			// leading zero, giving e.g. "0a:1b:..." in the first string and "0a1b..." in the
			// second.
			String hex = Integer.toHexString(mac[i] & 0x000000FF);
			hexString.append(hex.length() == 1 ? "0" + hex
					: hex);
			hexString2.append(hex.length() == 1 ? "0" + hex
					: hex);
		}
		return new String[] { hexString.toString(), hexString2.toString() };
	}
	
	public static String getWifiIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Side effect: turns Wi-Fi on if it is off before reading the address.
		if (!wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(true);
		int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
		return intToIp(ipAddress);
	}

	public static boolean isWifiConnected(Context context) {
		return ((((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).getState() == NetworkInfo.State.CONNECTED);
	}

	public static String intToIp(int ip) {
		// The lowest byte is the first octet, so 0x0100A8C0 becomes 192.168.0.1.
		return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "." + (0xFF & ip >> 16) + "."
				+ (0xFF & ip >> 24);
	}


    public static InetAddress getDhcpBroadcastAddress(Context context) throws UnknownHostException {
        WifiManager wim = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpinfo = wim.getDhcpInfo();

		if(dhcpinfo == null)
			return InetAddress.getByName("255.255.255.255");

        int broadcast = (dhcpinfo.ipAddress & dhcpinfo.netmask) | ~dhcpinfo.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }
    
    public static boolean connectToWifi(Context context, String networkSSID, String networkPass) {
    	  WifiConfiguration conf = new WifiConfiguration();
    	  conf.SSID = String.format("\"%s\"", networkSSID);
    	  conf.preSharedKey = String.format("\"%s\"", networkPass);
    	  WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	  wifiManager.setWifiEnabled(true);
    	  wifiManager.disconnect();

    	   boolean connected = false;
    	   conf.priority = Integer.MAX_VALUE;
           int networkId = wifiManager.addNetwork(conf);
           if (networkId == -1) {
               connected = false;
           } else {
               connected = wifiManager.enableNetwork(networkId, true);
               // reconnect runs even if enableNetwork failed, but true needs both to succeed; an
               // addNetwork result of -1 means the network was rejected.
               connected = wifiManager.reconnect() && connected;
           }
    	   return connected;
    	}
}
