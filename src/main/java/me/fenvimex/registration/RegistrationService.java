package me.fenvimex.registration;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Timer;

import me.fenvimex.engine.ServerApi;
import me.fenvimex.util.Logger;

/**
 * Waits for the verification SMS of a number: repeats the code request after a while and, once
 * SMSReceiverKitkat reports the code ("registration-data"), signs the number up.
 */
public class RegistrationService extends Service {

    static final String TAG = RegistrationService.class.getSimpleName();

    // local broadcast with the boolean extra "verified", for the registration screen
    static final String VERIFIED_ACTION = "registration-verified";

    // the code request is sent again this long after the first, until the server replies
    private static final long REPEAT_DELAY = 30 * 1000;

    private final IBinder binder = new LocalBinder();
    private final CodeReceiver codeReceiver = new CodeReceiver();
    /**
     * Timer tasks run on the timer's own thread, not the main thread.
     */
    private final Timer timer = new Timer();

    public class LocalBinder extends Binder {
        RegistrationService getService() {
            return RegistrationService.this;
        }
    }

    /**
     * Signs up once the received code has been matched.
     */
    class CodeReceiver extends BroadcastReceiver {
        final RegistrationService owner = RegistrationService.this;

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(TAG, "Number verified, signing up");
            // Stops the repeated code requests; a cancelled Timer accepts no new tasks, and a
            // repeat cancel does nothing.
            timer.cancel();
            ServerApi.getInstance().signUp(new VerificationResponseListener(this, context));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(codeReceiver,
                new IntentFilter("registration-data"));
        // The first repeat comes 30000 ms after creation, then every 30000 ms until cancelled.
        timer.schedule(new SecondRequestTask(this), REPEAT_DELAY, REPEAT_DELAY);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Stops any pending repeat so no code request is sent after the service is gone.
        timer.cancel();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(codeReceiver);
        super.onDestroy();
    }

    /**
     * LocalBroadcastManager reaches only receivers in this process, so only the registration
     * screen hears this.
     */
    void notifyVerified(Context context, boolean verified) {
        Intent intent = new Intent(VERIFIED_ACTION);
        intent.putExtra("verified", verified);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
