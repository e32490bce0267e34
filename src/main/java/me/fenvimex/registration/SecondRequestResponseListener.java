/*
 * Callback for the second request. It logs the reply and then cancels its SecondRequestTask, so
 * the timer never runs that task again, whether the call succeeded or not.
 */
package me.fenvimex.registration;

import me.fenvimex.network.NetworkManager;
import me.fenvimex.util.Logger;

class SecondRequestResponseListener implements NetworkManager.StringCallback {

    final SecondRequestTask task;

    SecondRequestResponseListener(SecondRequestTask task) {
        this.task = task;
    }

    @Override
    public void onResult(Boolean success, String result) {
        Logger.log(RegistrationService.TAG, "### response of second request "
                + result);
        task.cancel();
    }

}
