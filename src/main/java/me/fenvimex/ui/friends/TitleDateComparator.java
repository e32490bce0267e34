package me.fenvimex.ui.friends;

import java.util.Comparator;

/**
 * Sorts WhatsApp contact rows by most recent contact first, then by name ignoring case.
 */
class TitleDateComparator implements Comparator<FriendsListAdapter.FriendRow> {

    final FriendsListAdapter adapter;

    TitleDateComparator(FriendsListAdapter adapter) {

        this.adapter = adapter;
    }

    @Override
    public int compare(FriendsListAdapter.FriendRow lhs, FriendsListAdapter.FriendRow rhs) {
        // Larger lastContacted sorts first; ties go to name ignoring case, e.g. "bob" before
        // "Carl".
        if (lhs.lastContacted == rhs.lastContacted) {
            return lhs.name.compareToIgnoreCase(rhs.name);
        }
        return lhs.lastContacted > rhs.lastContacted ? -1 : 1;
    }
}
