/*
 * Lists nearby Wi-Fi networks whose SSID starts with the app name and a dash, and lets the user
 * pick one to join. onResume posts a ScanStarter, which registers ScanResultReceiver; onPause
 * unregisters it, so the two must stay paired. The receiver filters the results and posts a
 * ScanResultsUpdater to the dialog's handler. That fills ScanResultAdapter and swaps the loading
 * view for the empty view. Taps go to NetworkItemClickListener.
 */
package me.fenvimex.ui.apps;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.fenvimex.util.Logger;
import me.fenvimex2.R;

/***
 * Displays the list of friends who have hotspot on and helps user in connecting to that particular
 * network clicked.
 */
public class NetworkSelectionDialog extends DialogFragment {
    static final String TAG = NetworkSelectionDialog.class.getSimpleName();
    /**
     * loadingView shows until the first results arrive. emptyView is attached to the list only
     * then, so the empty message never shows while scanning.
     */
    View emptyView, loadingView;
    /**
     * Text of every scan result, including those filtered out, rebuilt on each broadcast for
     * logging.
     */
    private String[] scanResultNames;
    /***
     * Adapter to bind list of friends with hotspots
     */
    ScanResultAdapter adapter;
    ListView networkList;
    /***
     * Wifi manager used to turn wifi on, start scans and read scan results.
     */
    WifiManager wifiManager;
    /**
     * Created in onCreateDialog, before onResume registers it; the same instance is unregistered
     * in onPause.
     */
    ScanResultReceiver scanReceiver;
    /**
     * Bound to the looper of the thread that builds the dialog; ScanStarter and ScanResultsUpdater
     * both run through it.
     */
    Handler handler = new Handler();

    public static NetworkSelectionDialog newInstance() {
        return new NetworkSelectionDialog();
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        scanReceiver = new ScanResultReceiver();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Inflated without a parent because the AlertDialog supplies the container.
        final View dialogLayout = inflater.inflate(R.layout.network_selection_dialog, null);
        builder.setView(dialogLayout);
        networkList = (ListView) dialogLayout.findViewById(R.id.networkListView);
        loadingView = dialogLayout.findViewById(R.id.loadingView);
        emptyView = dialogLayout.findViewById(android.R.id.empty);

        adapter = new ScanResultAdapter();
        networkList.setAdapter(adapter);
        // Visible from the start; ScanResultsUpdater hides it when results arrive.
        loadingView.setVisibility(View.VISIBLE);

        networkList.setOnItemClickListener(new NetworkItemClickListener(this));

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration that ScanStarter makes on every resume.
        getActivity().unregisterReceiver(scanReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted rather than run at once, so the scan starts after this resume callback returns.
        handler.post(new ScanStarter(this));
    }

    /***
     * Adapter to bind the list of friends with hotspots.
     */
    class ScanResultAdapter extends BaseAdapter {
        List<ScanResult> results = new ArrayList<>();

        /**
         * Copies into the adapter's own list, so later changes to the caller's list don't affect
         * what is shown, then refreshes the ListView.
         */
        void setResults(List<ScanResult> results) {
            this.results.clear();
            this.results.addAll(results);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Scan results carry no id, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses a recycled row view when the ListView passes one in.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.network_selection_list_item, parent, false);
            }
            TextView nameView = (TextView) view.findViewById(R.id.name);
            nameView.setText(results.get(position).SSID);
            return view;
        }
    }

    /***
     * Broadcast Receiver to handle the result of scans i.e. list of hotspots available.
     */
    class ScanResultReceiver extends BroadcastReceiver {
        /**
         * Outer dialog reference, used by ScanResultsUpdater to reach the adapter and views.
         */
        final NetworkSelectionDialog dialog = NetworkSelectionDialog.this;

        private ScanResultReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before ScanStarter has set the manager are ignored.
            if (wifiManager != null) {
                List<ScanResult> list = wifiManager.getScanResults();

                /*
                Keep only the networks whose SSID starts with the app name followed by a dash.
                 */
                List<ScanResult> filteredList = new ArrayList<>();
                scanResultNames = new String[list.size()];

                for (int i = 0; i < list.size(); i++) {
                    scanResultNames[i] = list.get(i).toString();
                    Logger.log(TAG, scanResultNames[i]);
                    String ssid = list.get(i).SSID;
                    // Example: with an app name X, the SSID X-555 is kept, while X555, Y-555 and
                    // blank SSIDs are dropped.
                    if (ssid.trim().length() > 0 && ssid.startsWith(getString(R.string.app_name) + "-")) {
                        filteredList.add(list.get(i));
                    }
                }
                // The view updates are handed to the handler instead of being done inside
                // onReceive.
                handler.post(new ScanResultsUpdater(this, filteredList));
            }
        }
    }
}
