/*
 * Finishes the list setup that MyAppsByTypeFragment.onViewCreated posts with a delay. It sets a
 * linear layout, a new AppsAdapter for the fragment's activity and the default item animator, and
 * on Lollipop or later it adds a divider decoration.
 */
package me.fenvimex.ui.apps;

import android.os.Build;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;

import me.fenvimex.ui.ListDividerDecoration;
import me.fenvimex2.R;

class RecyclerSetupRunnable implements Runnable {
    final MyAppsByTypeFragment fragment;

    RecyclerSetupRunnable(MyAppsByTypeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.appsList.setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
        // Building the adapter runs its database query here, on the main thread, because the
        // posting Handler was created on it in onViewCreated.
        fragment.appsList.setAdapter(fragment.new AppsAdapter(fragment.getActivity()));
        fragment.appsList.setItemAnimator(new DefaultItemAnimator());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fragment.appsList.addItemDecoration(
                    new ListDividerDecoration(fragment.getActivity(), R.drawable.recyclerview_separator_line, true, true));
        }
    }
}
