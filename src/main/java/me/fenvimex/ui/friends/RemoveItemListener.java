package me.fenvimex.ui.friends;

import android.view.View;

import me.fenvimex.prefs.AppPreferences;

/**
 * Dismisses the invite card of the friends list and records the dismissal in preferences, so
 * reloadRows does not add the card again.
 */
class RemoveItemListener implements View.OnClickListener {

    final FriendsListAdapter adapter;
    final int position;

    RemoveItemListener(FriendsListAdapter adapter, int position) {

        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        // The preference is saved before the row goes, so the next reloadRows leaves the card out.
        // position is fixed when the listener is made.
        AppPreferences.getInstance().setMyFriendsCardShown();
        adapter.rows.remove(position);
        adapter.notifyDataSetChanged();
    }
}
