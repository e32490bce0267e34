/*
 * Forwards a friend-row click to the adapter's ItemClickListener with the item and position
 * captured at bind time; the listener is read at click time, and a null one ignores the click.
 */
package me.fenvimex.ui.friends;

import android.view.View;

import me.fenvimex.model.FriendListItem;

class FriendItemClickListener implements View.OnClickListener {

    final FriendsAdapter adapter;
    final FriendListItem item;
    final int position;

    FriendItemClickListener(FriendsAdapter adapter, FriendListItem item, int position) {

        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onItemClick(item, position);
        }
    }
}
