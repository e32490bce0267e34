/*
 * Network callback that only logs the string reply to the first request with the current
 * timestamp. It ignores the success flag and changes no state in the activity.
 */
package me.fenvimex.registration;

import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.Logger;
import me.fenvimex.util.FenviMexUtils;

class FirstRequestResponseListener implements NetworkManager.StringCallback {

    final RegistrationActivity activity;

    FirstRequestResponseListener(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Boolean success, String result) {
        Logger.log(RegistrationActivity.class.getSimpleName(),
                "### First request - response " + result + " " + FenviMexUtils.getCurrentTimestamp());
    }

}
