package com.jalletix.network.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;

import me.fenvimex2.R;

/**
 * What the hotspot host (HotspotManager) and the network scanner (WifiScanManager) share: the
 * WifiManager, the SSID prefix of the app's networks, a Wi-Fi lock held while the app uses the
 * radio, and the user's own Wi-Fi state, put back when hosting ends.
 */
public class HotspotBase {

	WifiManager wifiManager;
	/** Every network the app creates is named app_name + "-" + part of the host's number. */
	String ssid;
	private WifiManager.WifiLock wifiLock;
	/** The user's Wi-Fi state before hosting started; null when there is nothing to put back. */
	private Boolean wifiWasEnabled = null;

	HotspotBase(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		ssid = context.getString(R.string.app_name);
		// A full lock keeps the Wi-Fi radio awake while the app uses it; the tag is the subclass's
		// name.
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, getClass().getSimpleName());
		// Not reference-counted: one release() frees the lock however often acquire() ran, so
		// repeated starts need only one stop.
		wifiLock.setReferenceCounted(false);
	}

	/**
	 * HTC devices keep the access point's SSID in the hidden mWifiApProfile; it is copied into a
	 * configuration that has none.
	 */
	void checkApConfiguration(WifiConfiguration config) {
		// A configuration that already has its SSID is left untouched.
		if (config.SSID != null) return;
		try {
			Field profileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
			profileField.setAccessible(true);
			Object profile = profileField.get(config);
			if (profile != null) {
				Field ssidField = profile.getClass().getDeclaredField("SSID");
				ssidField.setAccessible(true);
				config.SSID = (String) ssidField.get(profile);
			}
		} catch (Exception e) {
			// not an HTC configuration
		}
	}

	/**
	 * Remembers the user's Wi-Fi state once per hosting session, for restoreState().
	 */
	void prepareStart() {
		// Only the first call records the state, so a second start in one session cannot overwrite
		// the user's state with the one hosting set.
		if (wifiWasEnabled == null) wifiWasEnabled = wifiManager.isWifiEnabled();
		acquireResources();
	}

	/**
	 * One radio cannot be a Wi-Fi client and an access point at once.
	 */
	void prepareWifiState() {
		releaseWifi();
	}

	/**
	 * WPA/WPA2-PSK access points use the open 802.11 authentication.
	 */
	void prepareApConfiguration(WifiConfiguration config) {
		config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
	}

	void prepareStop() {
		releaseResources();
	}

	void releaseWifi() {
		if (wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(false);
	}

	/**
	 * Puts the user's Wi-Fi back as it was before hosting started.
	 */
	void restoreState() {
		// Null means nothing was recorded or it was already put back. Clearing it lets the next
		// session record afresh.
		if (wifiWasEnabled != null) {
			wifiManager.setWifiEnabled(wifiWasEnabled);
			wifiWasEnabled = null;
		}
	}

	/**
	 * Scanning and joining need the Wi-Fi client on.
	 */
	void prepareScan() {
		if (!wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(true);
	}

	void releaseResources() {
		// Checked first so a stop without a start does nothing.
		if (wifiLock.isHeld()) wifiLock.release();
	}

	void acquireResources() {
		wifiLock.acquire();
	}

	/**
	 * Reports Wi-Fi as enabled to onEvent when it already is; otherwise switches it on, and the
	 * WIFI_STATE_CHANGED broadcast reports it.
	 */
	void startMonitoring() {
		if (wifiManager.isWifiEnabled()) {
			// Reported at once, since no WIFI_STATE_CHANGED broadcast comes for a state that does
			// not change.
			onEvent(WifiManager.WIFI_STATE_ENABLED);
		} else {
			prepareScan();
		}
	}

	/**
	 * Called with each Wi-Fi state (WifiManager.WIFI_STATE_*). The host has no use for them; the
	 * scanner starts scanning on WIFI_STATE_ENABLED.
	 */
	protected void onEvent(int event) {
	}

	/**
	 * A network joined by SSID and BSSID alone is an open one.
	 */
	void addConfiguration(WifiConfiguration config) {
		// No key management means no password is used.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
	}

	/**
	 * Saved networks hold their SSID in quotes; a bare one is quoted so comparisons match.
	 */
	void refreshConfiguration(WifiConfiguration config) {
		// A null SSID stays null, and a quoted one is not quoted twice: MyNet becomes "MyNet".
		if (config.SSID != null && !config.SSID.startsWith("\"")) {
			config.SSID = "\"" + config.SSID + "\"";
		}
	}
}
