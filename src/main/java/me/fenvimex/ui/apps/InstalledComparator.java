/*
 * Second sort key for AppsFragment's list, grouping items by whether their package is installed on
 * this device. The cache map is supplied by the adapter and filled as packages are seen, so each
 * package is checked with FenviMexUtils.isPackageInstalled at most once while that cache is in
 * use. Because Collections.sort is stable, the earlier popularity order survives inside each
 * group.
 */
package me.fenvimex.ui.apps;

import java.util.Comparator;
import java.util.Map;

import me.fenvimex.apps.db.AppItem;
import me.fenvimex.util.FenviMexUtils;

class InstalledComparator implements Comparator {
    final AppsFragment.AppsAdapter adapter;
    final AppsFragment fragment;
    final Map cache;
    InstalledComparator(AppsFragment.AppsAdapter adapter, AppsFragment owner, Map cache) {
        this.adapter = adapter;
        fragment = owner;
        this.cache = cache;
    }
    public int compare(Object lhs, Object rhs) {
        AppItem item1 = (AppItem)lhs;
        AppItem item2 = (AppItem)rhs;
        return compareInstalled(item1, item2);
    }

    public int compareInstalled(AppItem first, AppItem second) {
        Boolean isInstalled1 = false;
        Boolean isInstalled2 = false;

        String packageA = first.getPackageId();
        String packageB = second.getPackageId();

        // installed state is cached per package for the duration of one sort
        if (cache.get(packageA) == null) {
            isInstalled1 = FenviMexUtils.isPackageInstalled(fragment.getActivity(), packageA);
            cache.put(packageA, isInstalled1);
        } else {
            isInstalled1 = (Boolean) cache.get(packageA);
        }

        if (cache.get(packageB) == null) {
            isInstalled2 = FenviMexUtils.isPackageInstalled(fragment.getActivity(), packageB);
            cache.put(packageB, isInstalled2);
        } else {
            isInstalled2 = (Boolean) cache.get(packageB);
        }

        if (isInstalled1 == isInstalled2) {
            return 0;
        }
        // An installed item compares greater, so installed apps end up after the ones not
        // installed.
        if (isInstalled1 && !isInstalled2)
            return 1;
        else
            return -1;
    }
}
