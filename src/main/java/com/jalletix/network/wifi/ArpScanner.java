/*
 * Reads the kernel ARP table once and probes each listed neighbour over HTTP on port 2009, passing
 * this device's number. Each address gets its own PortProbeCallback for the reply.
 */
package com.jalletix.network.wifi;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.fenvimex.FenviMex;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.Logger;

final class ArpScanner implements Runnable {
	@Override
	public void run() {
		List<String> knownIps = new ArrayList<String>();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("/proc/net/arp"));
			String line = null;
			while ((line = br.readLine()) != null) {
				// Splitting on runs of spaces puts the IP at index 0 and the MAC at index 3. The
				// header row's fourth token "type" fails the MAC pattern, so that row is skipped.
				String[] splitted = line.split(" +");
				if (splitted != null && splitted.length >= 4) {
					String mac = splitted[3];
					if (mac.matches("..:..:..:..:..:..")) {
						String ip = splitted[0];
						// An all-zero MAC marks an incomplete ARP entry, so that address is not
						// probed.
						if (!splitted[3].equalsIgnoreCase("00:00:00:00:00:00")) {
	                         Logger.log("AP", splitted[0] + "-" + splitted[3] + "-" + splitted[5]);
	                     
		                          NetworkManager.getInstance().getString("http://" + ip + ":2009/cmd=q&who="+AppPreferences.getInstance().getNumber(), new PortProbeCallback(this, ip));
	                        
                      }
					}
				}
			}

		} catch (Exception e) {
			Log.e(getClass().toString(), e.toString());
		} finally {
			try {
				if (br != null) br.close();
			} catch (IOException e) {
				Log.e(getClass().toString(), e.getMessage());
			}
		}
		// Sent once the file loop ends or fails, even if no host was probed.
		LocalBroadcastManager.getInstance(FenviMex.getInstance()).sendBroadcast(new Intent("ME.FENVIMEX.USERDISCOVERY.COMPLETE"));
	}

}
