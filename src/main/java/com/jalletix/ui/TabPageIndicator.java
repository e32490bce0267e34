package com.jalletix.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager whose adapter is an IconPagerAdapter: one tab per page with the
 * page's icon and title. A tap on a tab shows its page, and the tab of the page shown is marked
 * selected. The indicator listens to the pager itself and passes the page changes on to the
 * listener set with setOnPageChangeListener.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    // the side of the title the icon sits on, as indexed by TextView's compound drawables:
    // 0 left, 1 top, 2 right, 3 bottom
    private int iconLocation = 0;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Affects only tabs built by the next setViewPager; existing tabs keep their icon side.
     */
    public void setTabIconLocation(int location) {
        iconLocation = location;
    }

    /**
     * Builds the tabs from the pager's adapter, which must already be set.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // The pager keeps a single listener, so this replaces any other. Code that wants page
        // changes must register through setOnPageChangeListener here.
        pager.setOnPageChangeListener(this);
        // Rebuilt from scratch, so calling again with a changed adapter does not duplicate tabs.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // The adapter must also be an IconPagerAdapter, or the cast throws ClassCastException. A
        // pager without an adapter fails at getCount.
        IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
        for (int i = 0; i < iconAdapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setText(adapter.getPageTitle(i));
            Drawable[] icons = new Drawable[4];
            // Only the slot at iconLocation gets the icon and the other three stay null, so each
            // title has one icon. A location outside 0 to 3 throws.
            icons[iconLocation] = getResources().getDrawable(iconAdapter.getIconResId(i));
            tab.setCompoundDrawablesWithIntrinsicBounds(icons[0], icons[1], icons[2], icons[3]);
            tab.setOnClickListener(this);
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The pager can open on a page other than 0, and no onPageSelected comes for it.
        markSelected(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void markSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            // the tabs not selected are dimmed
            tab.setAlpha(i == position ? 1f : 0.5f);
        }
    }

    @Override
    public void onClick(View tab) {
        // A tab's index among the children is its page index, since setViewPager adds the tabs in
        // page order.
        viewPager.setCurrentItem(indexOfChild(tab));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are marked before the outside listener hears of the change.
        markSelected(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
