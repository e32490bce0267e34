/*
 * Handles the rate-us cancel button. It tracks and flushes a not-clicked analytics event, then
 * marks the dialog as not shown and still to be shown, so the prompt can appear again. Then it
 * dismisses the dialog.
 */
package me.fenvimex.ui.apps;

import android.view.View;

import me.fenvimex.FenviMex;
import me.fenvimex.prefs.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

class RateUsLaterListener implements View.OnClickListener {
    final RateUsDialog dialog;

    RateUsLaterListener(RateUsDialog rateUsDialog) {
        this.dialog = rateUsDialog;
    }

    @Override
    public void onClick(View v) {
        try {
            JSONObject data = new JSONObject();
            data.put("RateUs_Clicked", false);
            FenviMex.mixpanel.track("RateUs_Dialog", data);
            FenviMex.mixpanel.flush();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppPreferences.getInstance().setRateUsDialogShown(false);
        AppPreferences.getInstance().setShowRateUsDialog(true);
        dialog.dismiss();
    }
}
