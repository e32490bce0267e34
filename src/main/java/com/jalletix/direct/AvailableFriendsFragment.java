/*
 * Lists nearby friends during a direct Wi-Fi transfer, either as the hotspot host or as a client
 * that joined a friend's network. The boolean from newInstance picks the mode. onViewCreated then
 * either starts a hotspot through HotspotManager or starts discovery, and onApStateChanged
 * schedules a readiness check once the access point is up. Discovery fills FenviMex.labelMap,
 * whose non-null values updateFriendList turns into friend numbers that FriendsAdapter resolves
 * against the friend database. The NetworkEventReceiver, registered between onResume and onPause,
 * drives refreshes from local broadcasts, and the helper runnables and listeners reach back into
 * this fragment's package-private fields.
 */
package com.jalletix.direct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalletix.network.wifi.HotspotManager;
import com.jalletix.network.wifi.NetworkUtils;
import com.jalletix.ui.GifImageView;
import com.jalletix.ui.ToastHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.fenvimex.FenviMex;
import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.friends.FriendsUtils;
import me.fenvimex.friends.adapter.FenviMexFriendHolder;
import me.fenvimex.friends.db.Friend;
import me.fenvimex.friends.db.FriendsHelper;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.ui.ListDividerDecoration;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

public class AvailableFriendsFragment extends Fragment implements HotspotManager.HotspotStateListener {

    /**
     * Argument key for the mode flag; newInstance writes it and onCreate reads it.
     */
    private static final String HOTSPOT_KEY = "hotspot";
    private static final String SSID_KEY = "ssid";

    View createWifiLayout;
    View creatingHotSpotLayout;
    TextView createNetworkText;
    TextView hotspotCreationMessage;
    TextView hotspotCreationMessage2;
    Button createNetworkButton;
    View loadingViewLayout;

    View loadingView;
    RecyclerView friendsList;
    FriendsAdapter friendsAdapter;
    TextView loadingMessage;

    /**
     * Registered in onResume and unregistered in onPause with the filter built in onCreate; it
     * touches loadingView and the adapter, both set up in onViewCreated.
     */
    BroadcastReceiver networkReceiver = new NetworkEventReceiver(this);
    private String networkSsid;
    IntentFilter intentFilter;
    View friendNotFoundView;

    Handler handler;

    HotspotManager networkManager = null;
    /**
     * True selects hotspot mode and false selects client mode; it stays false when the fragment
     * has no arguments.
     */
    Boolean isHotspot = false;

    ImageLoadingListener avatarLoadingListener = new AvatarLoadingListener(this);

    /**
     * Takes the shared HotspotManager and registers this fragment as its state listener at
     * construction rather than in a lifecycle method.
     */
    public AvailableFriendsFragment() {
        networkManager = HotspotManager.getInstance(FenviMex.getInstance());
        networkManager.setStateListener(this);
    }

    /**
     * Keeps the mode in the argument bundle, which Android keeps when it re-creates the fragment;
     * onCreate copies it into isHotspot.
     */
    public static AvailableFriendsFragment newInstance(Boolean useHotspot) {
        AvailableFriendsFragment fragment = new AvailableFriendsFragment();
        Bundle args = new Bundle();
        args.putBoolean(HOTSPOT_KEY, useHotspot);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isHotspot = getArguments().getBoolean(HOTSPOT_KEY);
        }

        handler = new Handler();

        // These four action strings must match the ones NetworkEventReceiver.onReceive checks; an
        // action left out here never reaches the receiver.
        intentFilter = new IntentFilter();
        intentFilter.addAction("ME.FENVIMEX.NETWORK_LOST");
        intentFilter.addAction("ME.FENVIMEX.USER.FOUND");
        intentFilter.addAction("ME.FENVIMEX.USER.LOST");
        intentFilter.addAction("ME.FENVIMEX.USERDISCOVERY.COMPLETE");
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_available_friends, container, false);
        return v;
    }

    /**
     * Clears the label map first so entries from an earlier scan are not listed again. In hotspot
     * mode it starts an ARP scan only while the access point is on. In client mode it waits one
     * second, then DelayedScanTask starts the scanner service and refreshes the list.
     */
    void restartDiscovery() {
        FenviMex.labelMap.clear();
        if (isHotspot) {
            if (networkManager.isApEnabled()) {
                HotspotManager.startArpScan();
            }
        } else {
            handler.postDelayed(new DelayedScanTask(this), 1000);
        }
    }

    @Override public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.loading);
        createNetworkText = (TextView) view.findViewById(R.id.createNetworkText1);
        creatingHotSpotLayout = view.findViewById(R.id.creatingHotSpotLayout);
        createWifiLayout = view.findViewById(R.id.createWifiLayout);
        hotspotCreationMessage = (TextView) view.findViewById(R.id.hotspotCreationMessage);
        hotspotCreationMessage2 = (TextView) view.findViewById(R.id.hotspotCreationMessage2);
        createNetworkButton = (Button) view.findViewById(R.id.buttonCreateNetwork);
        loadingViewLayout = view.findViewById(R.id.loadingView);
        loadingMessage = (TextView) view.findViewById(R.id.loadingMessage);
        friendNotFoundView = view.findViewById(R.id.hotspot_friend_not_found);
        // Hidden at start; RefreshClickListener and getItemCount also hide it.
        friendNotFoundView.setVisibility(View.GONE);

        friendsList = (RecyclerView) view.findViewById(R.id.listview);

        friendsAdapter = new FriendsAdapter();
        friendsList.setAdapter(friendsAdapter);
        friendsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The divider decoration is added only on API 21 and above.
        if(Build.VERSION.SDK_INT >= 21)
            friendsList.addItemDecoration(
                    new ListDividerDecoration(getActivity(), R.drawable.recyclerview_separator_line, true, true));


        createNetworkButton.setOnClickListener(new CreateNetworkClickListener(this));

        view.findViewById(R.id.refreshButton).setOnClickListener(new RefreshClickListener(this));

        // In hotspot mode a new network is created only when no access point is running; if one is
        // already on, nothing starts here and the list changes only through broadcasts or a
        // refresh.
        if (isHotspot) {
            if (!networkManager.isApEnabled()) {
                GifImageView mGifImageView = (GifImageView) view.findViewById(R.id.gifImage);
                mGifImageView.setGifResource(R.raw.wifi3, GifImageView.ScaleType.STREACH_TO_FIT);

                disconnectWifiAndCreate();
            }
        } else {
            // Client mode: relabels the status text, starts discovery, and after half a second
            // shows the joined Wi-Fi SSID in the host activity.
            hotspotCreationMessage.setText("Joining friend");
            hotspotCreationMessage2.setVisibility(View.GONE);
            GifImageView mGifImageView = (GifImageView) view.findViewById(R.id.gifImage);
            mGifImageView.setGifResource(R.raw.wifi3, GifImageView.ScaleType.STREACH_TO_FIT);
            restartDiscovery();
            handler.postDelayed(new JoinFriendRunnable(this), 500);
        }
    }

    /**
     * Collects each non-null value of the label map as a friend number, in the map's key order,
     * and hands the numbers to the adapter, which queries the database again and redraws. Keys
     * whose value is still null are skipped, so they do not appear in the list.
     */
    void updateFriendList() {
        Map<String, String> friendNumberMappings = FenviMex.getLabelMap();
        Set<String> ips = friendNumberMappings.keySet();
        List<String> friendNumbers = new ArrayList<>();
        for (String ip : ips) {
            if (friendNumberMappings.get(ip) != null) {
                friendNumbers.add(friendNumberMappings.get(ip));
            }
        }
        friendsAdapter.setFriendNumbers(friendNumbers);
    }

    /**
     * Pairs with the registration in onResume so broadcasts are not handled while the fragment is
     * paused.
     */
    @Override public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(FenviMex.getInstance()).unregisterReceiver(networkReceiver);
    }

    @Override public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(FenviMex.getInstance()).registerReceiver(networkReceiver, intentFilter);
        if (getActivity() != null) {
            // Shows the hotspot SSID when this device's access point is on, and otherwise the
            // joined Wi-Fi SSID. The host activity must be a FreeTransferActivity, or the cast
            // throws ClassCastException.
            if (networkManager.isApEnabled()) {
                ((FreeTransferActivity) getActivity()).setCurrentNetwork(networkManager.getSsid());
            } else {
                ((FreeTransferActivity) getActivity()).setCurrentNetwork(NetworkUtils.getWifiSsid(getActivity()));
            }
        }
    }

    /**
     * Only the enabled and failed states are handled and every other access point state is
     * ignored; on enable, the readiness check runs three seconds later.
     */
    @Override public void onApStateChanged(int state) {
        if (state == HotspotManager.AP_STATE_ENABLED) {
            scheduleNetworkReadyCheck();
        } else if (HotspotManager.AP_STATE_FAILED == state) {
            showNetworkCreationFailed();
        }
    }

    private void showNetworkCreationFailed() {
        ToastHelper.show(FenviMex.getInstance(), "Network creation failed");
    }

    /**
     * NetworkCreatedRunnable runs three seconds after the enabled callback and reads the SSID at
     * that time.
     */
    private void scheduleNetworkReadyCheck() {
        handler.postDelayed(new NetworkCreatedRunnable(this), 3000);
    }

    /**
     * Acts only while an access point is on: it shuts the access point down and reapplies the
     * manager's setup. An IllegalArgumentException from either call is printed and the method
     * returns normally.
     */
    void restartNetwork(final Button createNetWorkButton) {
        try {
            if (networkManager != null && networkManager.isApEnabled()) {
                networkManager.shutdownAp(true);
                networkManager.reapply(FenviMex.getInstance());
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops any current Wi-Fi client connection before starting the access point; the fragment
     * must be attached, because the result of getActivity() is used without a check.
     */
    final void disconnectWifiAndCreate() {
        ((WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE)).disconnect();
        createNetwork();
    }

    /**
     * Builds the SSID from the app name, a hyphen and the stored phone number from index 7 onward,
     * so a stored "123456789012" gives "<app name>-89012". The number needs at least seven
     * characters, or substring throws. The SSID is set on the manager before startAp; a false
     * return shows a toast, and success arrives later through onApStateChanged.
     */
    private void createNetwork() {
        String appName = getResources().getString(R.string.app_name);
        final String phNumber = AppPreferences.getInstance().getNumber();
        final String hsName = appName + "-" + phNumber.substring(7);
        hotspotCreationMessage2.setText(hsName);
        networkManager.setSsid(hsName);
        // setOnce records the analytics profile property only the first time; later calls leave
        // the stored value as it is.
        FenviMex.mixpanel.getPeople().setOnce("PingOODirectUsed", Boolean.valueOf(true));
        if (!networkManager.startAp(phNumber)) {
            ToastHelper.show(FenviMex.getInstance(), "Network creation failed");
        }
    }

    /**
     * friendNumbers holds the numbers taken from the label map and friends holds the Friend rows
     * found for them; the RecyclerView shows friends, so adapter positions index into that list.
     */
    class FriendsAdapter
            extends RecyclerView.Adapter<FenviMexFriendHolder> {

        final AvailableFriendsFragment fragment = AvailableFriendsFragment.this;
        List<String> friendNumbers = new ArrayList<>();
        List<Friend> friends = new ArrayList<>();
        FriendsHelper friendsHelper = FriendsHelper.getDbHelper();
        MusicHelper musicHelper = MusicHelper.getDbHelper();
        AppsHelper appsHelper = AppsHelper.getDbHelper();
        Dao<Friend, Long> friendDao;
        Dao<MusicItem, Long> musicDao;
        Dao<AppItem, Long> appDao;

        /**
         * friendNumbers is still empty here, so reloadFriends only clears friends; the DAOs
         * fetched here are the ones later reloads query. A SQLException is printed and leaves the
         * adapter empty.
         */
        FriendsAdapter() {
            try {
                friendDao = friendsHelper.getDao();
                musicDao = musicHelper.getDao();
                appDao = appsHelper.getDao();
                reloadFriends();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs one query per number for rows with isFriend "1" and that number, and keeps only the
         * first match. A number with no matching row is dropped, a number listed twice gives two
         * entries, and the display order follows friendNumbers. The queries run on the calling
         * thread.
         */
        private void reloadFriends() throws SQLException {
            friends.clear();
            if (friendNumbers != null && friendNumbers.size() > 0) {
                for (String number : friendNumbers) {
                    QueryBuilder<Friend, Long> qb = friendDao.queryBuilder();
                    Where<Friend, Long> where = qb.where();
                    // If building the condition throws, the exception is printed and the query is
                    // still prepared with the conditions added so far.
                    try {
                        where.eq("isFriend", "1").and()
                                .eq("number", number);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    PreparedQuery<Friend> pq = qb.prepare();
                    List<Friend> tmpFriends = friendDao.query(pq);
                    if (!tmpFriends.isEmpty()) {
                        friends.add(tmpFriends.get(0));
                    }
                }
            }
        }

        @Override public FenviMexFriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateFriendHolder(parent, viewType);
        }

        public FenviMexFriendHolder inflateFriendHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.friendship_item, parent, false);
            return new FenviMexFriendHolder(v);
        }

        @Override public void onBindViewHolder(FenviMexFriendHolder holder, int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(FenviMexFriendHolder h, int position) {
            bindFriend(position, h);
        }

        /**
         * Each optional view is first reset to hidden, because holders are recycled and may still
         * show an earlier friend's state. Counts and the click handler are set only when the row's
         * isFriend is 1.
         */
        private void bindFriend(int position, FenviMexFriendHolder h) {
            Friend item = friends.get(position);
            h.nameText.setText(
                    FenviMexUtils.getContactName(FenviMex.getInstance(), item.getNumber()));
            ImageLoader.getInstance().displayImage(item.getAvatarUrl(), h.avatarImage, avatarLoadingListener);
            h.newAppCountText.setVisibility(View.GONE);
            h.newAppsIcon.setVisibility(View.GONE);
            h.newAppNamesText.setVisibility(View.GONE);
            h.nameText.setGravity(Gravity.CENTER_VERTICAL);
            h.newAppsLayout.setVisibility(View.GONE);

            if (item.getIsFriend() == 1) {
                // The counts come from the in-memory friendAppStatuses, keyed by number; without a
                // status entry the three count views are hidden.
                if (FriendsUtils.friendAppStatuses.get(item.getNumber()) != null) {
                    String musicCount = String.valueOf(
                            FriendsUtils.friendAppStatuses.get(item.getNumber()).musicCount);
                    String appCount = String.valueOf(
                            FriendsUtils.friendAppStatuses.get(item.getNumber()).appCount);
                    String gameCount = String.valueOf(
                            FriendsUtils.friendAppStatuses.get(item.getNumber()).gameCount);
                    h.musicCountText.setText(musicCount);
                    h.appCountText.setText(appCount);
                    h.gameCountText.setText(gameCount);
                    h.musicCountText.setVisibility(View.VISIBLE);
                    h.appCountText.setVisibility(View.VISIBLE);
                    h.gameCountText.setVisibility(View.VISIBLE);
                } else {
                    h.musicCountText.setVisibility(View.GONE);
                    h.appCountText.setVisibility(View.GONE);
                    h.gameCountText.setVisibility(View.GONE);
                }

                h.friendIndicator.setVisibility(View.VISIBLE);
                h.inviteButton.setVisibility(View.GONE);
                h.requestButton.setVisibility(View.GONE);
                h.pendingLabel.setVisibility(View.GONE);

                h.itemLayout.setOnClickListener(new FriendAppsClickListener(this, item));
                // With new apps, the row shows the formatted count and up to two app names, and
                // the name text moves to bottom gravity. With none, the same hidden defaults are
                // applied again.
                int newAppCount = getNewAppCount(item.getNumber());
                if (newAppCount == 0) {
                    h.newAppCountText.setVisibility(View.GONE);
                    h.newAppsIcon.setVisibility(View.GONE);
                    h.newAppNamesText.setVisibility(View.GONE);
                    h.nameText.setGravity(Gravity.CENTER_VERTICAL);
                    h.newAppsLayout.setVisibility(View.GONE);
                } else {
                    String noOfNewApps =
                            String.format(getActivity().getResources().getString(R.string.txt_new_app_indication),
                                    newAppCount);
                    h.newAppCountText.setText(noOfNewApps);
                    String appNames = getNewAppNames(item.getNumber());
                    if (appNames != null) {
                        h.newAppNamesText.setText(appNames);
                    }
                    h.newAppCountText.setVisibility(View.VISIBLE);
                    h.newAppNamesText.setVisibility(View.VISIBLE);
                    h.newAppsIcon.setVisibility(View.VISIBLE);
                    h.newAppsLayout.setVisibility(View.VISIBLE);
                    h.nameText.setGravity(Gravity.BOTTOM);
                }
            }
        }

        /**
         * Returns zero when the number has no status entry.
         */
        int getNewAppCount(String number) {
            int newAppCount = 0;
            FriendsUtils.FriendAppStatus status =
                    FriendsUtils.friendAppStatuses.get(number);
            if (status != null) {
                newAppCount = status.newAppCount;
            }
            return newAppCount;
        }

        /**
         * Joins at most the first two new app names with a comma, so Maps, Notes and Chess give
         * "Maps,Notes". An empty name list gives an empty string, and a number with no status
         * entry gives null.
         */
        public String getNewAppNames(String number) {
            StringBuffer mAppName = new StringBuffer();
            FriendsUtils.FriendAppStatus status =
                    FriendsUtils.friendAppStatuses.get(number);
            if (status != null) {
                int appCount = 0;
                int len = status.newAppNames.size();
                for (int i = 0; i < len; i++) {
                    if (appCount < 3) {
                        mAppName.append(status.newAppNames.get(i));
                        appCount++;
                        if (appCount >= 2) {
                            break;
                        } else {
                            mAppName.append(",");
                        }
                    }
                }
                return mAppName.toString();
            }
            return null;
        }

        /**
         * Besides returning the size, it hides the creation, Wi-Fi and not-found layouts whenever
         * at least one friend is listed. RecyclerView calls it on every data change, so the hiding
         * follows each refresh.
         */
        @Override public int getItemCount() {
            int itemCount = friends.size();
            if (itemCount != 0) {
                creatingHotSpotLayout.setVisibility(View.GONE);
                createWifiLayout.setVisibility(View.GONE);
                friendNotFoundView.setVisibility(View.GONE);
            }
            return itemCount;
        }

        /**
         * Copies the numbers into the adapter's own list, so later changes to the caller's list
         * have no effect, then reloads from the database and redraws the whole list. A
         * SQLException is printed, and the redraw still uses whatever rows were loaded.
         */
        public void setFriendNumbers(List<String> friendNumbers) {
            this.friendNumbers.clear();
            this.friendNumbers.addAll(friendNumbers);
            try {
                reloadFriends();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Reverse lookup in the label map: returns the key of the first entry whose value equals the
     * given number, or null when none matches, as after restartDiscovery clears the map. When
     * several keys share the value, map iteration order decides which one is returned.
     */
    public static String getKeyForValue(String value) {
        Map<String, String> labelMap = FenviMex.labelMap;
        for (Map.Entry<String, String> entry : labelMap.entrySet()) {
            if (entry.getValue() != null && entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
