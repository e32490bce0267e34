package com.jalletix.direct;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.jalletix.network.server.HttpServerThread;

import me.fenvimex2.R;

/**
 * Offline sharing over Wi-Fi. It opens on the friends' networks in range; creating a network makes
 * this device the host, joining one makes it a client, and either way the friends found on the
 * network are listed. While it is open, the file server lets those friends fetch our songs and
 * apps.
 */
public class FreeTransferActivity extends FragmentActivity implements AvailableNetworkFragment.NetworkSelectionListener {

    /** The port peers probe and fetch from (ArpScanner, DirectScannerIntentService, the app screens). */
    static final int SERVER_PORT = 2009;

    TextView currentNetworkText;
    HttpServerThread server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_transfer);
        currentNetworkText = (TextView) findViewById(R.id.currentNetworkText);

        // Songs are served from the public Music folder
        server = new HttpServerThread(SERVER_PORT,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());
        // Started in onCreate and ended in onDestroy, so the file server runs as long as this
        // activity exists, also while it is in the background.
        server.start();

        // Only on a fresh start: after recreation the fragment manager restores the shown fragment
        // itself, and adding here too would stack a second network list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.transferContainer, AvailableNetworkFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the server started in onCreate before the activity itself is torn down.
        server.destroy();
        super.onDestroy();
    }

    /**
     * "Create network" (isStarted) makes this device the host; a joined network makes it a client.
     * Back returns to the networks in range.
     */
    @Override
    public void onNetworkSelected(String targetName, Boolean isStarted) {
        // May come from a broadcast after the state is saved
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.transferContainer, AvailableFriendsFragment.newInstance(isStarted))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Shows the network the friends are found on: our own when hosting, the joined one otherwise.
     */
    public void setCurrentNetwork(String ssid) {
        // A null ssid hides the label instead of showing an empty one.
        if (ssid != null) {
            currentNetworkText.setText(ssid);
            currentNetworkText.setVisibility(View.VISIBLE);
        } else {
            currentNetworkText.setVisibility(View.GONE);
        }
    }

    /**
     * Back on the networks in range, no network is being shared on.
     */
    public void onAvailableNetworksShown() {
        currentNetworkText.setVisibility(View.GONE);
    }
}
