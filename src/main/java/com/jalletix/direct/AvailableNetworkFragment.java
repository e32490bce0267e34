/*
 * Lists nearby hotspots run by friends and lets the user join one or host their own. onResume
 * posts a RegisterReceiversRunnable, which registers the scan-results and network-lost receivers
 * and calls startScan. startScan runs a ScanStartRunnable on a new thread to enable Wi-Fi and
 * request a scan. ScanResultsReceiver turns each result broadcast into list items and posts them
 * through handler to UpdateListRunnable, which rescans while the list stays empty. A tap on a row
 * calls joinNetwork, and NetworkLostReceiver then confirms the connection and reports the chosen
 * network to the host activity.
 */
package com.jalletix.direct;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.jalletix.network.wifi.HotspotManager;
import com.jalletix.network.wifi.NetworkUtils;
import com.jalletix.ui.ToastHelper;
import me.fenvimex.FenviMex;
import me.fenvimex.friends.db.Friend;
import me.fenvimex.friends.db.FriendsHelper;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.ui.ListDividerDecoration;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

/**
 * A fragment showing available networks from scan.
 */
public class AvailableNetworkFragment extends Fragment {

    /**
     * Log tag, also used by UpdateListRunnable.
     */
    static final String TAG = AvailableNetworkFragment.class.getSimpleName();
    /**
     * Created in onViewCreated; UpdateListRunnable swaps in each new scan list through
     * updateItems.
     */
    NetworkListAdapter adapter;

    RecyclerView networkList;
    /**
     * Stays null until ScanStartRunnable first runs; ScanResultsReceiver ignores broadcasts while
     * it is null. It is written on the scan thread and read on the thread running onReceive.
     */
    WifiManager wifiManager;
    View loadingView;
    HotspotManager networkManager = null;
    /**
     * Registered with LocalBroadcastManager by RegisterReceiversRunnable and removed again in
     * onPause.
     */
    BroadcastReceiver networkLostReceiver = new NetworkLostReceiver(this);
    ScanResultsReceiver scanResultsReceiver;

    /**
     * Rebuilt on every scan-results broadcast, with one string per ScanResult in scan order.
     */
    private String[] scanResultStrings;
    /**
     * Handler() binds to the looper of the constructing thread. List updates, receiver
     * registration and the delayed join callback all run through it.
     */
    Handler handler;
    /**
     * Set in onAttach and cleared in onDetach, so every user checks it for null first.
     */
    NetworkSelectionListener listener;
    View joiningView;
    TextView loadingMessage;
    View emptyView;
    /**
     * The receiver and handler are built here rather than in onCreate, so they already exist when
     * onResume and onPause touch them.
     */
    public AvailableNetworkFragment() {
        networkManager = HotspotManager.getInstance(FenviMex.getInstance());
        scanResultsReceiver = new ScanResultsReceiver();
        handler = new Handler();
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment AvailableNetworkFragment.
     */
    public static AvailableNetworkFragment newInstance() {
        // The arguments bundle is empty; the fragment needs no parameters.
        AvailableNetworkFragment fragment = new AvailableNetworkFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_available_network, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        networkList = (RecyclerView) view.findViewById(R.id.recyclerView);
        joiningView = view.findViewById(R.id.joining);
        loadingView = view.findViewById(R.id.loadingView);
        // The spinner stays visible until UpdateListRunnable receives a non-empty list.
        loadingView.setVisibility(View.VISIBLE);
        emptyView = view.findViewById(R.id.emptyView);
        adapter = new NetworkListAdapter();
        networkList.setAdapter(adapter);
        loadingMessage = (TextView) view.findViewById(R.id.loadingMessage);
        networkList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The divider decoration is added only on API 21 and later, so older devices get a plain
        // list.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            networkList.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.recyclerview_separator_line, true, true));
        }
        // The host button does not depend on scan results, so it can be used while scanning is
        // still in progress.
        view.findViewById(R.id.buttonCreateNetwork).setOnClickListener(new HostNetworkClickListener(this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement NetworkSelectionListener; any other activity makes attach fail
        // with a RuntimeException.
        if (activity instanceof NetworkSelectionListener) {
            listener = (NetworkSelectionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered. This happens if onPause runs before the posted
            // RegisterReceiversRunnable. The exception is swallowed here.
            if (scanResultsReceiver != null) {
                getActivity().unregisterReceiver(scanResultsReceiver);
                android.support.v4.content.LocalBroadcastManager.getInstance(FenviMex.getInstance()).unregisterReceiver(networkLostReceiver);
            }
        } catch (IllegalArgumentException e) {
            //pass through silently
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration and the first scan are posted, so they run after onResume returns rather
        // than inside it.
        handler.post(new RegisterReceiversRunnable(this));
        // This cast needs the host to be a FreeTransferActivity, or a ClassCastException is
        // thrown.
        if (getActivity() != null) {
            ((FreeTransferActivity) getActivity()).onAvailableNetworksShown();
        }
    }

    /**
     * Each call shows the spinner and starts a fresh thread. UpdateListRunnable calls this again
     * whenever a scan yields an empty list, so scanning repeats until something shows up.
     */
    final void startScan() {
        loadingView.setVisibility(View.VISIBLE);
        new Thread(new ScanStartRunnable(this)).start();
    }

    /**
     * Registered on the activity context without a handler, so onReceive runs on the main thread.
     */
    class ScanResultsReceiver extends BroadcastReceiver {
        final AvailableNetworkFragment fragment = AvailableNetworkFragment.this;

        private ScanResultsReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions, and results that arrive before ScanStartRunnable has set wifiManager,
            // are dropped.
            if ("android.net.wifi.SCAN_RESULTS".equalsIgnoreCase(intent.getAction())
                    && wifiManager != null) {
                List networkItems = new ArrayList();
                List<ScanResult> scanResults = wifiManager.getScanResults();
                // Used as a 0/1 flag so that exactly one header is placed before the first
                // qualifying SSID.
                int headerAdded = 0;
                scanResultStrings = new String[scanResults.size()];
                String connectedSsid = NetworkUtils.getWifiSsid(getActivity());
                for (int i = 0; i < scanResults.size(); i++) {
                    scanResultStrings[i] = scanResults.get(i).toString();
                    String ssid = scanResults.get(i).SSID;
                    // An SSID qualifies if it is non-blank, starts with the app name followed by
                    // "-", and is not the SSID already connected (compared ignoring case). With
                    // app name App, "App-5551234" passes but "Other-5551234" does not.
                    if (ssid.trim().length() > 0 && ssid.startsWith(getString(R.string.app_name) + "-") &&
                            (connectedSsid == null || ! connectedSsid.equalsIgnoreCase(ssid))) {
                        // The header is added before the friend lookup. A scan whose qualifying
                        // SSIDs all lack a friend therefore still yields a list holding only the
                        // header.
                        if (headerAdded==0) {
                            HeaderItem header = new HeaderItem();
                            header.label = getActivity().getResources().getString(R.string.available_networks);
                            networkItems.add(header);
                            headerAdded = 1;
                        }
                        ScanResultItem item = new ScanResultItem();
                        item.label = ssid;
                        item.scanResult = scanResults.get(i);
                        // Runs one database query per qualifying SSID, on the receiver's thread.
                        // Items with no matching friend number are skipped.
                        item.number = AvailableNetworkFragment.findFriendNumber(item.scanResult.SSID);
                        if (item.number != null) {
                            networkItems.add(item);
                        }
                    }
                }
                // Posted rather than applied inline; UpdateListRunnable then decides between
                // showing the list and rescanning.
                handler.post(new UpdateListRunnable(this, networkItems));
            }
        }
    }

    /**
     * Holds a mixed list of headers, scan results and the current network, choosing a view type
     * per item class.
     */
    class NetworkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final AvailableNetworkFragment fragment = AvailableNetworkFragment.this;
        /**
         * These are the values returned by getItemViewType and matched in onCreateViewHolder.
         */
        int viewTypeHeader = 0;
        int viewTypeScanResult = 1;
        int viewTypeOther = 2;
        int viewTypeCurrent = 3;
        List<NetworkItem> items = new ArrayList<>();

        public NetworkListAdapter() {
        }

        /**
         * Replaces the list with the scanned items. If the connected SSID contains "WeShare", a
         * current-network row is appended, preceded by a header only when the list was empty.
         * Example: an empty scan while connected to "WeShare-123" gives [header, current]. A
         * non-empty scan gives the scanned items followed by the current row.
         */
        void updateItems(List<NetworkItem> list) {
            items.clear();
            items.addAll(list);
            CurrentNetworkItem currentItem = new CurrentNetworkItem();
            currentItem.label = NetworkUtils.getWifiSsid(FenviMex.getInstance());
            currentItem.number = findFriendNumber(currentItem.label);
            HeaderItem header = new HeaderItem();
            header.label = getActivity().getResources().getString(R.string.available_networks);
            if (currentItem.label != null && currentItem.label.contains("WeShare")) {
                if (items.size()==0) {
                    items.add(header);
                }
                items.add(currentItem);
            }
            // Triggers a full rebind, so click listeners pick up the new positions.
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == viewTypeHeader) {
                View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.friendship_section_item, parent, false);
                viewHolder = new TitleViewHolder(titleView);
            } else if (viewType == viewTypeScanResult) {
                View listItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.network_selection_list_item, parent, false);
                viewHolder = new NetworkViewHolder(listItemView);
            } else if (viewType == viewTypeCurrent) {
                View listItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.network_selection_list_item, parent, false);
                viewHolder = new JoinNetworkViewHolder(listItemView);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Scan-result and current-network rows both show the contact name resolved from the
            // friend number, not the SSID. Each click listener captures the position at bind time.
            if (holder instanceof TitleViewHolder) {
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                titleViewHolder.titleView.setText(items.get(position).label);
            } else if (holder instanceof NetworkViewHolder) {
                NetworkViewHolder networkViewHolder = (NetworkViewHolder) holder;
                networkViewHolder.nameView.setText(FenviMexUtils.getContactName(getActivity(), items.get(position).number));
                networkViewHolder.rootView.setOnClickListener(new ScanResultClickListener(this, position));
            } else if (holder instanceof JoinNetworkViewHolder) {
                JoinNetworkViewHolder joinNetworkViewHolder = (JoinNetworkViewHolder) holder;
                joinNetworkViewHolder.nameView.setText(FenviMexUtils.getContactName(getActivity(), items.get(position).number));
                joinNetworkViewHolder.rootView.setOnClickListener(new NetworkNameClickListener(this, position));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class NetworkViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            View rootView;

            public NetworkViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                this.rootView = itemView;
            }
        }

        class JoinNetworkViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            View rootView;
            TextView joinTextView;

            public JoinNetworkViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                nameView = (TextView) itemView.findViewById(R.id.name);
                joinTextView = (TextView) itemView.findViewById(R.id.joinNetworkText);
            }
        }

        class TitleViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;

            public TitleViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);

            }
        }

        class ButtonViewHolder extends RecyclerView.ViewHolder {

            Button createNetworkButton;

            public ButtonViewHolder(View itemView) {
                super(itemView);
                createNetworkButton = (Button) itemView.findViewById(R.id.buttonCreateNetwork);
            }
        }


        @Override
        public int getItemViewType(int position) {
            // Checks are by item class; any unrecognised subclass falls back to the scan-result
            // view type.
            return items.get(position) instanceof ScanResultItem ? viewTypeScanResult :
                    items.get(position) instanceof HeaderItem ? viewTypeHeader :
                            items.get(position) instanceof OtherNetworkItem ? viewTypeOther :
                                    items.get(position) instanceof CurrentNetworkItem ? viewTypeCurrent : viewTypeScanResult;
        }

    }

    /**
     * label holds the SSID or the header text; number is the friend number found by
     * findFriendNumber and stays null for headers.
     */
    abstract class NetworkItem {
        String label;
        String number;
    }

    class CurrentNetworkItem extends NetworkItem {

    }

    class ScanResultItem extends NetworkItem {
        ScanResult scanResult;
    }

    class HeaderItem extends NetworkItem {

    }

    class OtherNetworkItem extends NetworkItem {

    }

    /**
     * Hosting calls this with a null target and true; joining calls it with a network or contact
     * name and false.
     */
    public interface NetworkSelectionListener {
        void onNetworkSelected(String targetName, Boolean isStarted);
    }

    /**
     * Takes the text after the first "-" of the SSID and queries friends with isFriend=1 whose
     * number contains it. It keeps the first number that ends with it and asks NetworkUtils to
     * connect with the SSID and that number. Example: "App-5551234" gives "5551234", which matches
     * a friend "+15551234".
     */
    void joinNetwork(ScanResult networkItem) {
        FenviMex.mixpanel.track("Initiated join network");
        FriendsHelper friendsHelper = FriendsHelper.getDbHelper();

        try {
            Dao<Friend, Long> friendDao = friendsHelper.getDao();
            int index = networkItem.SSID.indexOf("-");
            if (index != -1) {
                String number = null;
                String ssidPart = networkItem.SSID.substring(index + 1);
                QueryBuilder<Friend, Long> friendQuery = friendDao.queryBuilder();
                Where friendWhere = friendQuery.where();
                try {
                    friendWhere.eq("isFriend", "1").
                            and().like("number", "%" + ssidPart + "%");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                List<Friend> friends = friendDao.query(friendQuery.prepare());
                // No friend number contains the suffix, so the user gets a toast and nothing is
                // attempted.
                if (friends.isEmpty()) {
                    ToastHelper.show(getActivity(), networkItem.SSID + " is not your friend");
                    return;
                }

                for (Friend friend : friends) {
                    if (friend.getNumber().endsWith(ssidPart)) {
                        number = friend.getNumber();
                        break;
                    }
                }

                // If the suffix only appears in the middle of every number (e.g. "5551234999"),
                // number stays null and the tap does nothing.
                if (number != null) {

                    boolean success = NetworkUtils.connectToWifi(getActivity(), networkItem.SSID, number);

                    if (success) {
                        // The SSID is saved so that NetworkLostReceiver can tell when the device
                        // has landed on this network. The joining overlay stays up until
                        // JoinNetworkRunnable hides it.
                        AppPreferences.getInstance().setSelectedNetwork(networkItem.SSID);
                        joiningView.setVisibility(View.VISIBLE);
                    } else {
                        ToastHelper.show(getActivity(), "Unable to connect to " + FenviMexUtils.getContactName(getActivity(), number));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same suffix lookup as joinNetwork without connecting. It returns the first
     * friend number ending in the text after the first "-". It returns null for a null name, a
     * name without "-", no match, or a SQLException. "App-Name-12" looks up "Name-12".
     */
    public static String findFriendNumber(String ourNetworkName) {
        if (ourNetworkName == null) {
            return null;
        }

        FriendsHelper friendsHelper = FriendsHelper.getDbHelper();

        try {
            Dao<Friend, Long> friendDao = friendsHelper.getDao();
            int index = ourNetworkName.indexOf("-");
            if (index != -1) {
                String networkName = ourNetworkName.substring(index + 1);
                QueryBuilder<Friend, Long> friendQuery = friendDao.queryBuilder();
                Where friendWhere = friendQuery.where();
                try {
                    friendWhere.eq("isFriend", "1").
                            and().like("number", "%" + networkName + "%");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                List<Friend> friends = friendDao.query(friendQuery.prepare());
                if (friends.isEmpty()) {
                    return null;
                }

                for (Friend friend : friends) {
                    if (friend.getNumber().endsWith(networkName)) {
                        return friend.getNumber();
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
