/*
 * Handles the create-network button: it disables the button so further taps do nothing, tracks the
 * event, and asks the host activity to start hosting.
 */
package com.jalletix.direct;

import android.view.View;

import me.fenvimex.FenviMex;

class HostNetworkClickListener implements View.OnClickListener {
    final AvailableNetworkFragment fragment;

    HostNetworkClickListener(AvailableNetworkFragment availableNetworkFragment) {
        this.fragment = availableNetworkFragment;
    }

    @Override
    public void onClick(View view) {
        // Nothing here enables the button again.
        view.setEnabled(false);
        FenviMex.mixpanel.track("Initiated create network");
        if (fragment.listener != null) {
            fragment.listener.onNetworkSelected(null, true);
        }
    }
}
