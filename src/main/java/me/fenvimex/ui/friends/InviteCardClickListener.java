/*
 * Dismisses the invite card: records it as shown in AppPreferences, removes the item at the
 * captured position and rebinds the whole list.
 */
package me.fenvimex.ui.friends;

import android.view.View;

import me.fenvimex.prefs.AppPreferences;

class InviteCardClickListener implements View.OnClickListener {

    final FriendsAdapter adapter;
    final int position;

    InviteCardClickListener(FriendsAdapter adapter, int position) {

        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        AppPreferences.getInstance().setMyFriendsCardShown();
        adapter.items.remove(position);
        adapter.notifyDataSetChanged();
    }
}
