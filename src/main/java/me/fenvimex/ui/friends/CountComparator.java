package me.fenvimex.ui.friends;

import java.util.Comparator;

/**
 * Sorts friend rows by their number of new apps, most first.
 */
class CountComparator implements Comparator<FriendsListAdapter.FriendRow> {

    final FriendsListAdapter adapter;

    CountComparator(FriendsListAdapter adapter) {

        this.adapter = adapter;
    }

    /**
     * rhs minus lhs puts larger counts first: lhs 2 and rhs 5 give 3, so the row with 5 sorts
     * ahead.
     */
    @Override
    public int compare(FriendsListAdapter.FriendRow lhs, FriendsListAdapter.FriendRow rhs) {
        return adapter.getNewAppCount(rhs.number) - adapter.getNewAppCount(lhs.number);
    }
}
