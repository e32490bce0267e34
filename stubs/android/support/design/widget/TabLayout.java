// Stand-in for the design library's TabLayout (not served in a registry): a horizontal row of
// text tabs; a tap selects a tab and tells the OnTabSelectedListener, as does adding the first tab.
// TabLayoutOnPageChangeListener selects the tab of the page a ViewPager turns to.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    private final List<Tab> tabs = new ArrayList<Tab>();
    private Tab selectedTab;
    private OnTabSelectedListener listener;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public Tab newTab() {
        return new Tab(this);
    }

    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (selectedTab == null) {
            selectTab(tab);
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        // An index out of range throws here, unlike the design library, which returns null.
        return tabs.get(index);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    void selectTab(Tab tab) {
        Tab previous = selectedTab;
        selectedTab = tab;
        for (Tab each : tabs) {
            each.view.setSelected(each == tab);
            // the selected tab is shaded
            each.view.setBackgroundColor(each == tab ? 0x33000000 : 0);
        }
        if (listener == null) {
            return;
        }
        if (previous == tab) {
            listener.onTabReselected(tab);
        } else {
            if (previous != null) {
                listener.onTabUnselected(previous);
            }
            listener.onTabSelected(tab);
        }
    }

    public interface OnTabSelectedListener {

        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static final class Tab {

        final TextView view;
        final TabLayout parent;
        int position = -1;

        Tab(TabLayout parent) {
            this.parent = parent;
            view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tab.this.parent.selectTab(Tab.this);
                }
            });
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            parent.selectTab(this);
        }
    }

    /**
     * Selects the tab of the page the ViewPager shows.
     */
    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {

        private final TabLayout tabLayout;

        public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        /**
         * Does nothing in this stub, unlike the design library, which moves the tab indicator as
         * the page scrolls.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position < tabLayout.getTabCount()) {
                tabLayout.getTabAt(position).select();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
