/*
 * Orders music items so that those marked in the adapter's downloadedMap come first, and the rest
 * follow by title, ignoring case. Two marked items compare equal, so the stable Collections.sort
 * in MusicAdapter keeps their query order, newest downloadedAt first.
 */
package me.fenvimex.myzone;

import java.util.Comparator;

import me.fenvimex.music.db.MusicItem;

class MusicItemComparator implements Comparator {

        final MusicShareActivity.MusicAdapter adapter;
        final MusicShareActivity activity;

        MusicItemComparator(MusicShareActivity.MusicAdapter adapter,MusicShareActivity activity) {
            this.adapter = adapter;
            this.activity = activity;
        }


        /**
         * This is a raw Comparator, so any argument that is not a MusicItem throws
         * ClassCastException.
         */
        public int compare(Object o1, Object o2) { return compareItems((MusicItem) o1,(MusicItem)o2);}

        public int compareItems(MusicItem item1, MusicItem item2) {
            if (!adapter.downloadedMap.containsKey(item1.getId()) && !adapter.downloadedMap.containsKey(item2.getId())) {
                return item1.getTitle().compareToIgnoreCase(item2.getTitle());
            } else if (adapter.downloadedMap.containsKey(item1.getId()) && !adapter.downloadedMap.containsKey(item2.getId())) {
                return -1;
            } else if (!adapter.downloadedMap.containsKey(item1.getId()) && adapter.downloadedMap.containsKey(item2.getId())) {
                return 1;
            }
            return 0;
        }
    }
