/*
 * Handles the server's verdict on a code within the registration service. On success it marks the
 * preferences valid, records analytics events, starts UrlShortnerService and a contact sync, and
 * calls notifyVerified. On failure it wipes the stored preferences and shows a general error
 * toast. In both cases the owning service stops itself at the end.
 */
package me.fenvimex.registration;

import android.content.Context;
import android.content.Intent;

import me.fenvimex.FenviMex;
import me.fenvimex.engine.ServerApi;
import me.fenvimex.engine.UrlShortnerService;
import me.fenvimex.init.ContactSyncManager;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

import com.jalletix.ui.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

class VerificationResponseListener implements ServerApi.RegisterCallback {

    final RegistrationService.CodeReceiver receiver;
    final Context context;

    VerificationResponseListener(RegistrationService.CodeReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void onResult(Boolean verified) {
        // verified is a Boolean, so it must be non-null; unboxing a null throws
        // NullPointerException.
        if (verified) {
            // Order matters: mark valid before analytics and sync so TimeoutErrorRunnable no
            // longer shows the timeout error.
            ServerApi.getInstance().ignore(null);
            AppPreferences.getOrCreate(this.context).setValid();
            AppPreferences.getInstance().setLastLaunchedScreen(0);

            JSONObject props = new JSONObject();
            try {
                props.put("AutoVerification",
                        AppPreferences.getInstance().isSmsVerificationManual());
                props.put("MobileNumber",
                        AppPreferences.getInstance().getNumber());
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            FenviMex.mixpanel.track("VerificationComplete", props);

            try {
                JSONObject superProps = new JSONObject();
                superProps.put("MobileNumber",
                        AppPreferences.getInstance().getNumber());
                superProps.put("VerificationCompleteDate",
                        FenviMexUtils.getUtcTimestamp());
                // The Once variant keeps values that are already registered, so the first
                // completion date is kept on later verifications.
                FenviMex.mixpanel.registerSuperPropertiesOnce(superProps);
            }
            catch (Exception e) {
            }
            // Sends the queued analytics events now, before stopSelf below ends the service.
            FenviMex.mixpanel.flush();
            Intent i = new Intent(this.receiver.owner.getApplicationContext(),
                    UrlShortnerService.class);
            this.receiver.owner.startService(i);
            ContactSyncManager.getInstance(this.receiver.owner.getApplicationContext())
                    .requestSync();

            this.receiver.owner
                    .notifyVerified(this.receiver.owner.getApplicationContext(), true);
        }
        else {
            // On a false verdict nothing is retried. The stored state is wiped and only the
            // generic error is shown.
            AppPreferences.getInstance().wipe();
            ToastHelper.show(this.receiver.owner.getApplicationContext(),
                    this.receiver.owner.getString(R.string.txt_error_general));
        }
        // Runs on both branches, so the service ends after every verdict. The context field is
        // used only to set the valid flag; everything else goes through receiver.owner.
        this.receiver.owner.stopSelf();
    }

}
