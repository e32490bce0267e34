/*
 * Opens FriendsAppsActivity for a tapped friend row. It passes the friend's number, a local flag,
 * a source label, a new-app count of zero and the label map key for that number.
 */
package com.jalletix.direct;

import android.content.Intent;
import android.view.View;

import me.fenvimex.FenviMex;
import me.fenvimex.friends.db.Friend;
import me.fenvimex.ui.activity.FriendsAppsActivity;

class FriendAppsClickListener implements View.OnClickListener {
    final AvailableFriendsFragment.FriendsAdapter adapter;
    final Friend item;

    FriendAppsClickListener(AvailableFriendsFragment.FriendsAdapter adapter, Friend item) {
        this.adapter = adapter;
        this.item = item;
    }

    /**
     * Starts the activity through the adapter's fragment, so the fragment must still be attached
     * when the row is tapped.
     */
    @Override public void onClick(View v) {
        Intent activityIntent = new Intent(FenviMex.getInstance(), FriendsAppsActivity.class);
        activityIntent.putExtra("fnumber", item.getNumber());
        activityIntent.putExtra("local", true);
        activityIntent.putExtra("Source", "MyFriends");
        activityIntent.putExtra("NumberOfNewApps",0);
        // The key is null when the number is no longer in the label map, for example after a
        // refresh cleared it.
        activityIntent.putExtra("ip",AvailableFriendsFragment.getKeyForValue(item.getNumber()));
        adapter.fragment.getActivity().startActivity(activityIntent);
    }
}
