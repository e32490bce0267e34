/*
 * First sort key for AppsFragment's list, read from the fragment's statsByPackage counts. Items
 * with an entry precede those without, and a higher count comes first. Comparing counts 5 and 2
 * returns -1, placing the count-5 item ahead; equal counts or two missing entries give 0.
 */
package me.fenvimex.ui.apps;

import java.util.Comparator;

import me.fenvimex.apps.db.AppItem;

class PopularityComparator implements Comparator {
    final AppsFragment.AppsAdapter adapter;
    final AppsFragment fragment;
    PopularityComparator(AppsFragment.AppsAdapter adapter, AppsFragment owner) {
        this.adapter = adapter;
        fragment = owner;
    }
    public int compare(Object lhs, Object rhs) {
        AppItem item1 = (AppItem)lhs;
        AppItem item2 = (AppItem)rhs;
        return compareItems(item1, item2);
    }

    public int compareItems(AppItem t1, AppItem t2) {
        AppsFragment.AppStats stats1 = fragment.statsByPackage.get(t1.getPackageId());
        AppsFragment.AppStats stats2 = fragment.statsByPackage.get(t2.getPackageId());
        if (stats1 == null && stats2 != null)
            return 1;
        if (stats2 == null && stats1 != null)
            return -1;
        if (stats2 == null && stats1 == null) {
            return 0;
        }
        if (stats2.count > stats1.count) {
            return 1;
        } else if (stats2.count < stats1.count) {
            return -1;
        } else {
            return 0;
        }
    }
}
