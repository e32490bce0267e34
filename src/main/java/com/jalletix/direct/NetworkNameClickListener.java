/*
 * Handles taps on the current-network row. It passes the contact name resolved from the row's
 * friend number to the host activity, with false for isStarted.
 */
package com.jalletix.direct;

import android.view.View;

import me.fenvimex.util.FenviMexUtils;

class NetworkNameClickListener implements View.OnClickListener {

    final AvailableNetworkFragment.NetworkListAdapter adapter;
    final int position;

    NetworkNameClickListener(AvailableNetworkFragment.NetworkListAdapter networkListAdapter, int i) {
        this.adapter = networkListAdapter;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        if (adapter.fragment.listener != null) {
            // The position was fixed at bind time, but the item is read from the adapter's list at
            // click time.
            adapter.fragment.listener.onNetworkSelected(FenviMexUtils.getContactName(adapter.fragment.getActivity(),adapter.items.get(position).number), false);
        }
    }
}
