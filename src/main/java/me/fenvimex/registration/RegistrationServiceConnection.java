/*
 * Binding callback that gives RegistrationService to the activity once it is bound and tracks the
 * binding in the serviceBound flag.
 */
package me.fenvimex.registration;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class RegistrationServiceConnection implements ServiceConnection {

    final RegistrationActivity activity;

    RegistrationServiceConnection(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The cast works only for a binder of type RegistrationService.LocalBinder; any other
        // binder throws ClassCastException.
        final RegistrationService.LocalBinder binder = (RegistrationService.LocalBinder) service;
        this.activity.registrationService = binder.getService();
        this.activity.serviceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared. registrationService keeps the old reference, so serviceBound
        // is the value to check.
        this.activity.serviceBound = false;
    }

}
