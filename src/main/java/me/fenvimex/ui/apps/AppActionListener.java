/*
 * Click handler for the action button of one row in AppsFragment's list. The installed flag is the
 * state seen when the row was bound and is not rechecked on click. An installed app is launched.
 * Otherwise rateApp gets the package id, or, in local mode, the apk is downloaded from the
 * friend's device.
 */
package me.fenvimex.ui.apps;

import android.view.View;

import com.jalletix.direct.AvailableFriendsFragment;

import me.fenvimex.apps.db.AppItem;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.FenviMexUtils;

class AppActionListener implements View.OnClickListener {
    final AppsFragment.AppsAdapter adapter;
    final boolean installed;
    final AppItem app;
    AppActionListener(AppsFragment.AppsAdapter adapter, boolean isInstalled, AppItem item) {
        this.adapter = adapter;
        installed = isInstalled;
        app = item;
    }
    public void onClick(View v) {
        if (installed) {
            FenviMexUtils.launchApp(adapter.fragment.getActivity(), app.getPackageId());
        } else {
            if (!adapter.fragment.isLocal) {
                FenviMexUtils.rateApp(adapter.fragment.getActivity(), app.getPackageId());
            } else {
                // fetch the apk directly from the friend's device on the local network
                String ip = AvailableFriendsFragment.getKeyForValue(adapter.fragment.phoneNumber);
                // The host is the key AvailableFriendsFragment holds for this phone number; the
                // request sends the user's own number as who and the package id as path, and the
                // file is saved as the package id plus ".apk".
                String url = "http://" + ip + ":2009/cmd=g&type=apk&who=" + AppPreferences.getInstance().getNumber() + "&path=" + app.getPackageId();
                NetworkManager.getInstance().downloadFile(url, adapter.fragment.phoneNumber, app.getPackageId() + ".apk");
            }
        }
    }
}
