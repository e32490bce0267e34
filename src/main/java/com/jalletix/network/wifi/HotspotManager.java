/*
 * Drives the device's Wi-Fi hotspot through hidden WifiManager methods reached by reflection, and
 * schedules ARP scans that look for app peers on the hotspot. A single lazily created instance
 * holds the SSID, a state listener and the scan timer. Its constructor registers
 * HotspotStateReceiver for the platform's hotspot-state broadcast, and that receiver starts or
 * stops the static ARP file observer. startAp turns the Wi-Fi client off, enables the hotspot with
 * a WPA/WPA2 configuration and starts the periodic scan; restartAp and shutdownAp ask for it to be
 * disabled, and shutdownAp also stops the timer. Reflection failures are printed and become false,
 * null or the failed state instead of being thrown.
 */
package com.jalletix.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.FileObserver;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Timer;

public class HotspotManager extends HotspotBase {
	
	static HotspotManager instance = null;
	/**
	 * Static and shared with HotspotStateReceiver, which starts and stops it; each modification of
	 * the ARP file triggers a scan.
	 */
	public static FileObserver arpObserver = new ArpObserver("/proc/net/arp");

	public interface HotspotStateListener {
		void onApStateChanged(int newState);
	}

	// AP states
	public static final int AP_STATE_DISABLING;
	public static final int AP_STATE_DISABLED;
	public static final int AP_STATE_ENABLING;
	public static final int AP_STATE_ENABLED;
	public static final int AP_STATE_FAILED;
	public static final String ACTION_AP_STATE_CHANGED;
	public static final String EXTRA_AP_STATE;
	public static final String EXTRA_PREVIOUS_AP_STATE;

	private static int apStateDisabled;
	private static int apStateDisabling;
	private static int apStateEnabled;
	private static int apStateEnabling;
	private static int apStateFailed;
	private static String apStateChangedAction;
	private static String extraApState;
	private static String extraPreviousApState;

	static {
		// If one lookup throws, that value and every later one in this block keep 0 or null, and
		// the public copies below take those defaults.
		try {
			apStateDisabled = WifiManager.class.getField("WIFI_AP_STATE_DISABLED").getInt(WifiManager.class);
			apStateDisabling = WifiManager.class.getField("WIFI_AP_STATE_DISABLING").getInt(WifiManager.class);
			apStateEnabled = WifiManager.class.getField("WIFI_AP_STATE_ENABLED").getInt(WifiManager.class);
			apStateEnabling = WifiManager.class.getField("WIFI_AP_STATE_ENABLING").getInt(WifiManager.class);
			apStateFailed = WifiManager.class.getField("WIFI_AP_STATE_FAILED").getInt(WifiManager.class);
			apStateChangedAction = (String) WifiManager.class.getField("WIFI_AP_STATE_CHANGED_ACTION").get(
					WifiManager.class);
			extraApState = (String) WifiManager.class.getField("EXTRA_WIFI_AP_STATE").get(WifiManager.class);
			extraPreviousApState = (String) WifiManager.class.getField("EXTRA_PREVIOUS_WIFI_AP_STATE").get(
					WifiManager.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AP_STATE_DISABLED = apStateDisabled;
		AP_STATE_DISABLING = apStateDisabling;
		AP_STATE_ENABLED = apStateEnabled;
		AP_STATE_ENABLING = apStateEnabling;
		AP_STATE_FAILED = apStateFailed;
		ACTION_AP_STATE_CHANGED = apStateChangedAction;
		EXTRA_AP_STATE = extraApState;
		EXTRA_PREVIOUS_AP_STATE = extraPreviousApState;
	}

	/**
	 * Read directly by HotspotStateReceiver; while it is null, state changes are not forwarded.
	 */
	HotspotStateListener stateListener;
	private String ssid;
	private Context context;
	private BroadcastReceiver stateReceiver = new HotspotStateReceiver(this);
	/**
	 * Replaced by startAp and cancelled by shutdownAp.
	 */
	Timer timer;

	private HotspotManager(Context context) {
		super(context);
		this.context = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_AP_STATE_CHANGED);
		context.registerReceiver(stateReceiver, filter);
	}

	/**
	 * The Context from the first call is kept and used for registration; later arguments are
	 * ignored.
	 */
	public static HotspotManager getInstance(Context context) {
		if (instance == null) instance = new HotspotManager(context);
		return instance;
	}

	public void setStateListener(HotspotStateListener stateListener) {
		this.stateListener = stateListener;
	}

	/*
	 * Setting Ap Enabled
	 */
	private boolean setApEnabled(WifiConfiguration config, boolean enabled) {
		boolean result = false;

		try {
			// Enabling first turns the Wi-Fi client off, while disabling leaves it alone. Any
			// reflection failure, including a missing method, yields false.
			if (enabled) wifiManager.setWifiEnabled(!enabled);
			Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			result = (Boolean) method.invoke(wifiManager, config, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public int getApState() {
		int result;
		try {
			Method method = wifiManager.getClass().getMethod("getWifiApState");
			result = (Integer) method.invoke(wifiManager);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the private failed-state value is returned, the same number a real
			// hotspot failure reports.
			result = apStateFailed;
		}
		return result;
	}

	private WifiConfiguration getApConfiguration() {
		WifiConfiguration result;
		try {
			Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
			result = (WifiConfiguration) method.invoke(wifiManager);
			// The fetched configuration passes through checkApConfiguration; any exception,
			// including one from that call, gives null.
			checkApConfiguration(result);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private boolean setApConfiguration(WifiConfiguration config) {
		boolean result = true;
		try {
			Method method = wifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
			result = (Boolean) method.invoke(wifiManager, config);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public boolean isApEnabled() {
		boolean result;
		try {
			Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
			result = (Boolean) method.invoke(wifiManager);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public void setSsid(String SSID) {
		// Concatenation turns a null argument into the text "null".
		this.ssid = "" + SSID;
	}

	public boolean startAp(String password) {
		prepareStart();
		if (isApEnabled()) {
			WifiConfiguration config = getApConfiguration();
			setApEnabled(config, false);
		}
		prepareWifiState();
		final WifiConfiguration config = new WifiConfiguration();
		config.SSID = getSsid();
		config.preSharedKey = password;
		config.status = WifiConfiguration.Status.ENABLED;

		// WPA and WPA2 (RSN) with a pre-shared key, allowing both TKIP and CCMP ciphers.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

		prepareApConfiguration(config);
		// Start on a Specific Interval
		if (timer != null) timer.cancel();
		// Cancelling any previous timer first keeps a single scan schedule; the first scan runs
		// after 100 ms and then every 10 s.
		timer = new Timer();
		timer.scheduleAtFixedRate(new ArpScanTask(this), 100, 10000L);
		return setApEnabled(config, true);
	}

	/**
	 * Builds an open configuration with no key and copies it into the vendor profile. It then
	 * hands the configuration to setWifiApEnabled with the enable flag true, and returns false
	 * when the profile step fails.
	 */
	private boolean disableAp() {
		final WifiConfiguration config = new WifiConfiguration();
		config.SSID = getSsid();
		config.wepKeys[0] = null;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		config.wepTxKeyIndex = 0;
		// set default values
		if (!applyApProfile(config)) return false;
		return invokeSetApEnabled(config, true);
	}

	private boolean invokeSetApEnabled(WifiConfiguration config, boolean enabled) {
		Method enable = null;
		try {
			// Only a missing method returns early; illegal-argument, access and invocation errors
			// are printed and leave the result false.
			enable = wifiManager.getClass().getMethod("setWifiApEnabled", new Class[] { WifiConfiguration.class, boolean.class });
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return false;
		}
		boolean success = false;
		try {
			success = (Boolean) enable.invoke(wifiManager, config, enabled);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return success;
	}

	public boolean applyApProfile(final WifiConfiguration config) {
		try {
			// Reads a private mWifiApProfile field of WifiConfiguration; if the class does not
			// declare it, the lookup throws and false is returned.
			Field wifiApProfileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
			Object wifiApProfileObj = null;
			wifiApProfileField.setAccessible(true);
			wifiApProfileObj = wifiApProfileField.get(config);
			wifiApProfileField.setAccessible(false);

			// A null profile leaves nothing to copy and true is returned. Otherwise SSID and BSSID
			// come from config, DHCP is set to 1 and security to "open".
			if (wifiApProfileObj != null) {
				Field wifiSsid = wifiApProfileObj.getClass().getDeclaredField("SSID");
				wifiSsid.setAccessible(true);
				wifiSsid.set(wifiApProfileObj, config.SSID);
				wifiSsid.setAccessible(false);
				Field wifiBssid = wifiApProfileObj.getClass().getDeclaredField("BSSID");
				wifiBssid.setAccessible(true);
				wifiBssid.set(wifiApProfileObj, config.BSSID);
				wifiBssid.setAccessible(false);
				Field wifiDhcpEn = wifiApProfileObj.getClass().getDeclaredField("dhcpEnable");
				wifiDhcpEn.setAccessible(true);
				wifiDhcpEn.set(wifiApProfileObj, 1);
				wifiDhcpEn.setAccessible(false);
				Field wifiSecType = wifiApProfileObj.getClass().getDeclaredField("secureType");
				wifiSecType.setAccessible(true);
				wifiSecType.set(wifiApProfileObj, "open");
				wifiSecType.setAccessible(false);
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public void restartAp() {
		prepareStop();
		// A running hotspot is disabled with its current configuration via setApEnabled; otherwise
		// the disable request is still sent through invokeSetApEnabled.
		if (isApEnabled()) {
			WifiConfiguration config = getApConfiguration();
			setApEnabled(config, false);
		} else invokeSetApEnabled(getApConfiguration(), false);
	}

	public void shutdownAp(boolean stopWifi) {
		prepareStop();
		if (isApEnabled()) {
			WifiConfiguration config = getApConfiguration();
			setApEnabled(config, false);
		} else invokeSetApEnabled(getApConfiguration(), false);
		// Cancelling and purging the timer stops further scheduled scans, but a scan thread
		// already started runs to its end.
		if (stopWifi) releaseWifi();
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	public void reapply(Context context) {
		restartAp();
		restoreState();
	}

	public String getSsid() {
		return ssid;
	}

	public String getIpAddress() {
		String ip = findLocalIp();
		if (ip != null) return ip;
		return "10.0.0.1";
	}

	public static String findLocalIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
						if (inetAddress.getHostAddress().startsWith("192.168")) {
							return inetAddress.getHostAddress();
						}
					}
				}
			}
		} catch (SocketException ex) {}

		// Also reached when listing interfaces throws, since that exception is swallowed.
		return null;
	}

	public static void startArpScan() {
		ArpScanner scanner = new ArpScanner();
		// Each call starts a fresh thread, so timer ticks and ARP file events can run scans at the
		// same time.
		new Thread(scanner).start();
	}
}
