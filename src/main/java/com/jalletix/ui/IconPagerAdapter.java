package com.jalletix.ui;

/**
 * A pager adapter that gives each of its pages an icon, shown on the page's tab by
 * TabPageIndicator.
 */
public interface IconPagerAdapter {

    /**
     * A drawable resource id for the page at index, from 0 to getCount() - 1.
     */
    int getIconResId(int index);

    /**
     * TabPageIndicator makes this many tabs.
     */
    int getCount();
}
