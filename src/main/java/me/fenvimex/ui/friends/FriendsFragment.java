package me.fenvimex.ui.friends;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import me.fenvimex.engine.AppsSyncManager;
import me.fenvimex.engine.UrlShortnerService;
import me.fenvimex.friends.FriendsUtils;
import me.fenvimex.ui.activity.FriendsAppsActivity;
import me.fenvimex.ui.base.BaseFragment;
import me.fenvimex2.R;

/**
 * Home's friends tab: the friends who use the app with what they share, the invite card, and
 * contacts to invite on WhatsApp. A friend's row opens the friend's apps; a contact's row invites
 * the contact.
 */
public class FriendsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    ListView friendsList;
    FriendsListAdapter adapter;
    /**
     * One receiver for the fragment's whole life, so onDestroyView unregisters the same object
     * that onViewCreated registered.
     */
    private final FriendsChangedReceiver friendsChangedReceiver = new FriendsChangedReceiver(this);

    public static FriendsFragment newInstance() {
        return new FriendsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_friends, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        friendsList = (ListView) view.findViewById(R.id.friendsList);
        // A new adapter for each view, so a view built again after onDestroyView starts from
        // freshly loaded rows.
        adapter = new FriendsListAdapter(getActivity());
        friendsList.setAdapter(adapter);
        friendsList.setOnItemClickListener(this);
        // Rows load before the receiver is registered, so the first list shows without waiting for
        // a broadcast.
        reload();
        // "discover-data" comes when the contacts have been matched against the users again, the
        // other when the friends' apps or songs have been stored
        IntentFilter filter = new IntentFilter("discover-data");
        filter.addAction(AppsSyncManager.DATA_AVAILABLE_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(friendsChangedReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated; a receiver left registered would call
        // reload after this view is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(friendsChangedReceiver);
        super.onDestroyView();
    }

    void reload() {
        adapter.reloadRows();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows of any type other than FRIEND and WA_FRIEND do nothing when clicked.
        FriendsListAdapter.FriendRow row = (FriendsListAdapter.FriendRow) adapter.getItem(position);
        if (row.rowType == FriendsListAdapter.RowType.FRIEND) {
            Intent intent = new Intent(getActivity(), FriendsAppsActivity.class);
            intent.putExtra("fnumber", row.number);
            // The count passed on is the same value CountComparator sorts by.
            intent.putExtra("NumberOfNewApps", adapter.getNewAppCount(row.number));
            intent.putExtra("Source", "MyFriends");
            startActivity(intent);
        } else if (row.rowType == FriendsListAdapter.RowType.WA_FRIEND) {
            FriendsUtils.inviteViaWhatsApp(getActivity(), row.number, 1, UrlShortnerService.MYFRIEND_INVITE_SOURCE);
        }
    }
}
