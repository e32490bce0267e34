/*
 * Posted by NetworkLostReceiver 50 ms after the device is seen on the joined SSID. It hides the
 * joining overlay and reports the SSID to the host activity as a joined network.
 */
package com.jalletix.direct;

import android.view.View;

import me.fenvimex.FenviMex;

class JoinNetworkRunnable implements Runnable {
    final NetworkLostReceiver receiver;
    final String networkName;

    JoinNetworkRunnable(NetworkLostReceiver networkLostReceiver, String networkName) {
        this.receiver = networkLostReceiver;
        this.networkName = networkName;
    }

    @Override
    public void run() {
        FenviMex.mixpanel.track("Join network success");
        receiver.fragment.joiningView.setVisibility(View.GONE);
        if (receiver.fragment.listener != null) {
            receiver.fragment.listener.onNetworkSelected(networkName, false);
        }
    }
}
