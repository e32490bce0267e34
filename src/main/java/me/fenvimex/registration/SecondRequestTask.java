/*
 * Timer task that asks ServerApi for a verification code again for the number stored in
 * AppPreferences. Further runs stop once its SecondRequestResponseListener cancels it.
 */
package me.fenvimex.registration;

import java.util.TimerTask;

import me.fenvimex.engine.ServerApi;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.Logger;
import me.fenvimex.util.FenviMexUtils;

class SecondRequestTask extends TimerTask {

    final RegistrationService service;

    SecondRequestTask(RegistrationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Logger.log(RegistrationService.TAG,
                "### Second time request sending " + FenviMexUtils.getCurrentTimestamp());
        // The number is read on every run, so a number changed between runs is the one sent.
        String number = AppPreferences.getInstance().getNumber();
        ServerApi.getInstance()
                .requestVerificationCode(number, true, new SecondRequestResponseListener(this));
    }

}
