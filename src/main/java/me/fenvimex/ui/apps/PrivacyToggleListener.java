/*
 * Flips one app's sharing flag when its lock icon is tapped. It updates the adapter's cached JSON
 * entry, then persists and reports the change through MyAppsFragment.setAppShared. Finally it
 * restyles the row at once, shows a toast and asks the adapter to rebind.
 */
package me.fenvimex.ui.apps;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

import me.fenvimex2.R;

import org.json.JSONException;
import org.json.JSONObject;

class PrivacyToggleListener implements View.OnClickListener {
    final MyAppsFragment.AppListAdapter adapter;
    final JSONObject appJson;
    final String appName, packageName;
    final MyAppsFragment.AppViewHolder holder;

    PrivacyToggleListener(MyAppsFragment.AppListAdapter adapter, JSONObject appInfo, String packageName, String appName, MyAppsFragment.AppViewHolder vh) {
        this.adapter = adapter;
        this.appJson = appInfo;
        this.packageName = packageName;
        this.appName = appName;
        this.holder = vh;
    }

    @Override
    public void onClick(View view) {
        if (appJson != null) {
            // A missing or non-boolean flag reads as true, so the first tap on such an app makes
            // it private.
            Boolean toBeChanged = Boolean.valueOf(appJson.optBoolean("shared", true));
            toBeChanged = !toBeChanged.booleanValue();
            try {
                // Updates the entry that onBindViewHolder reads, so later rebinds show the new
                // state. The stored copy is changed separately below.
                appJson.put("shared", toBeChanged);
            } catch (JSONException j) {
                j.printStackTrace();
            }

            try {
                // A failure here is only logged; the toast and row below still show the new state.
                MyAppsFragment.setAppShared(adapter.context, packageName, toBeChanged);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException j) {
                j.printStackTrace();
            }

            if (toBeChanged != null && toBeChanged == true) {
                // The resource string is a format whose placeholder is filled with the app name.
                String message = String.format(adapter.context.getResources().getString(R.string.myapps_app_is_public), appName);
                Toast.makeText(adapter.context, message, Toast.LENGTH_LONG).show();
                holder.sharedIcon.setImageResource(R.drawable.ic_lock_open_black_48dp);
                holder.container.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else {
                String message = String.format(adapter.context.getResources().getString(R.string.myapps_app_is_private), appName);
                Toast.makeText(adapter.context, message, Toast.LENGTH_LONG).show();
                holder.sharedIcon.setImageResource(R.drawable.ic_lock_black_48dp);
                holder.container.setBackgroundColor(Color.parseColor("#EEEEEE"));
            }

            // Rebinds all rows. entries is not re-sorted, so the row keeps its position until the
            // adapter is rebuilt.
            adapter.notifyDataSetChanged();
        }
    }
}
