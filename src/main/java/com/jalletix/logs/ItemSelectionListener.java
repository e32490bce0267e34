/*
 * Turns each spinner selection into a usage load for the chosen text, posted to the activity's
 * handler half a second later.
 */
package com.jalletix.logs;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectionListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    ItemSelectionListener(LoggerActivity activity) {
        this.activity = activity;
    }

    final LoggerActivity activity;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String timestampText = (String) parent.getItemAtPosition(position);
        // The delay is 500 ms; earlier posts stay queued, so each selection made yields its own
        // load.
        activity.handler.postDelayed(new DelayedQueryRunnable(this, timestampText), 500);
    }
}
