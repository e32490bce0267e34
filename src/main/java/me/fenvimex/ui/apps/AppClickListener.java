/*
 * Sends a tap on one app row to one of three actions. The checks run in order, so an installed app
 * is always launched even when the fragment is not local. Each action uses the AppItem's package
 * id. The download targets the device that the fragment's phone number maps to.
 */
package me.fenvimex.ui.apps;

import android.view.View;

import com.jalletix.direct.AvailableFriendsFragment;

import me.fenvimex.apps.db.AppItem;
import me.fenvimex.network.NetworkManager;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.FenviMexUtils;

/**
* On clicking the app, launch it when installed, rate it when the fragment is not local,
* else download its apk from the other device.
*/

class AppClickListener implements View.OnClickListener {
    final AppItem appItem;
    final GamesFragment.GamesAdapter parent;
    final boolean installed;

    AppClickListener(GamesFragment.GamesAdapter parent, boolean installed, AppItem appItem) {
        this.parent = parent;
        this.installed = installed;
        this.appItem = appItem;
    }

    @Override
    public void onClick(View view) {
        if (installed)
            FenviMexUtils.launchApp(parent.fragment.getActivity(), appItem.getPackageId());
        else if (!parent.fragment.isLocal)
            FenviMexUtils.rateApp(parent.fragment.getActivity(), appItem.getPackageId());
        else {
            // Example: for package id com.example.game, the path parameter is that id and who
            // carries this device's own stored number. The host is the key that
            // AvailableFriendsFragment maps to the fragment's phone number, on port 2009.
            String url = "http://"+AvailableFriendsFragment.getKeyForValue(parent.fragment.phoneNumber) +":2009/cmd=g&type=apk&who=" +
                    AppPreferences.getInstance().getNumber() + "&path=" + appItem.getPackageId();
            // The file is saved under the package id plus .apk, for example com.example.game.apk.
            NetworkManager.getInstance().downloadFile(url, parent.fragment.phoneNumber, appItem.getPackageId() + ".apk");
        }
    }
}
