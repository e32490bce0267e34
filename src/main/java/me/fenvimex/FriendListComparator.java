/*
 * Orders friends by lastWAContacted, largest first, and breaks ties by name ignoring case.
 */
package me.fenvimex;

import java.util.Comparator;

import me.fenvimex.model.FriendListItem;

class FriendListComparator implements Comparator {
    final FenviMex app;

    FriendListComparator(FenviMex app) {
        this.app = app;
    }

    public int compare(Object object1, Object object2) {
        return compareFriends((FriendListItem) object1,
                (FriendListItem) object2);
    }

    /**
     * Example: values 500 and 300 return -1, so the friend with 500 sorts first; equal values fall
     * back to the names, so "anna" precedes "Bob". Because the raw compare casts, elements that
     * are not FriendListItem throw ClassCastException.
     */
    public int compareFriends(FriendListItem friend1, FriendListItem friend2) {
        if (friend1.lastWAContacted == friend2.lastWAContacted)
            return friend1.getName().compareToIgnoreCase(friend2.getName());
        return friend1.lastWAContacted > friend2.lastWAContacted ? -1 : 1;
    }
}
