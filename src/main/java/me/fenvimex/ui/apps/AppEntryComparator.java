/*
 * Orders MyAppsFragment entries by their shared flag alone, so sorting puts private apps ahead of
 * shared ones.
 */
package me.fenvimex.ui.apps;

import java.util.Comparator;

class AppEntryComparator implements Comparator {
    final MyAppsFragment.AppListAdapter adapter;
    final MyAppsFragment fragment;

    AppEntryComparator(MyAppsFragment.AppListAdapter adapter, MyAppsFragment fragment) {
        this.adapter = adapter;
        this.fragment = fragment;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        MyAppsFragment.AppEntry e1 = (MyAppsFragment.AppEntry) lhs;
        MyAppsFragment.AppEntry e2 = (MyAppsFragment.AppEntry) rhs;

        return compareEntries(e1, e2);
    }

    public int compareEntries(MyAppsFragment.AppEntry e1, MyAppsFragment.AppEntry e2) {
        // Boolean.compareTo ranks false before true. Equal flags compare as 0, so the sort keeps
        // the order in which they were loaded. The adapter constructor sets shared on every entry
        // before sorting.
        return e1.shared.compareTo(e2.shared);
    }
}
