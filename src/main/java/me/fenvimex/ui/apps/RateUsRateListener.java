/*
 * Handles the rate-us OK button. It tracks and flushes a clicked analytics event before leaving
 * for the rating page, then updates the preferences and dismisses the dialog. It sets the opposite
 * preference values to RateUsLaterListener, and that difference is what separates a finished
 * prompt from a postponed one.
 */
package me.fenvimex.ui.apps;

import android.view.View;

import me.fenvimex.FenviMex;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.FenviMexUtils;

import org.json.JSONException;
import org.json.JSONObject;

class RateUsRateListener implements View.OnClickListener {
    final RateUsDialog dialog;

    RateUsRateListener(RateUsDialog rateUsDialog) {
        this.dialog = rateUsDialog;
    }

    @Override
    public void onClick(View v) {
        try {
            JSONObject data = new JSONObject();
            data.put("RateUs_Clicked", true);
            FenviMex.mixpanel.track("RateUs_Dialog", data);
            FenviMex.mixpanel.flush();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Opens the rating page for "me.fenvimex.prod". The preferences then record it as shown
        // and stop it from appearing again.
        FenviMexUtils.rateApp(dialog.getActivity(), "me.fenvimex.prod");
        AppPreferences.getInstance().setRateUsDialogShown(true);
        AppPreferences.getInstance().setShowRateUsDialog(false);
        dialog.dismiss();
    }
}
