/*
 * Counts the fragment's private and public apps off the main thread and registers them as
 * analytics super properties. The private count comes from the adapter's own query and is stored
 * in the fragment's privateCount field. The public count is the adapter's list size minus that. A
 * total is added under a key chosen by the fragment's type.
 */
package me.fenvimex.ui.apps;

import android.os.AsyncTask;

import me.fenvimex.FenviMex;

import org.json.JSONException;
import org.json.JSONObject;

class CountReportTask extends AsyncTask<Void, Void, Void> {
    final MyAppsByTypeFragment.AppsAdapter adapter;

    CountReportTask(MyAppsByTypeFragment.AppsAdapter appsAdapter) {
        this.adapter = appsAdapter;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        adapter.fragment.privateCount = adapter.countPrivateApps();
        JSONObject properties = new JSONObject();
        try {

            // For example, 10 listed apps with 3 private gives CountMadePublic 7.
            int countPublic = adapter.apps.size() - adapter.fragment.privateCount;
            properties.put("CountMadePrivate", adapter.fragment.privateCount);
            properties.put("CountMadePublic", countPublic);
            if(adapter.fragment.type.equalsIgnoreCase("GAME")) {
                properties.put("TotalNoOfMyGames", adapter.apps.size());
            }else if(adapter.fragment.type.equalsIgnoreCase("APPLICATION")) {
                properties.put("TotalNoOfMyApps", adapter.apps.size());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FenviMex.mixpanel.registerSuperProperties(properties);
        return null;
    }

}
