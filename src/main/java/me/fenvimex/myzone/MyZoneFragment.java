/*
 * Hosts three pager pages, for music, apps and games, under a bottom TabPageIndicator. The
 * starting page comes from the "page" argument, but the host activity's getInitialPage replaces it
 * when that activity implements MyZoneCallback. onViewCreated only finds the views and posts
 * setupTabs to the fragment's handler, so the adapter and indicator are set up on a later turn of
 * the main loop. MyZonePageListener tells the callback whether the music page is active, and
 * selectMusicTab moves back to page 0.
 */
package me.fenvimex.myzone;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalletix.ui.IconPagerAdapter;
import com.jalletix.ui.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import me.fenvimex.music.ui.MyMusicFragment;
import me.fenvimex.ui.apps.MyAppsByTypeFragment;
import me.fenvimex2.R;

public class MyZoneFragment extends Fragment  {

    ViewPager viewPager;
    TabPageIndicator tabIndicator;
    /**
     * Page index to show; 0 when no arguments were given or the key is absent.
     */
    int currentPage ;
    Handler handler;
    private ViewPager pager;

    public static MyZoneFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("page",page);
        MyZoneFragment fragment = new MyZoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle state) {
        super.onCreate(state);

        Bundle bundle = getArguments();
        if ( bundle != null) {
            // getInt returns 0 when "page" is missing from the bundle.
            currentPage = bundle.getInt("page");
        } else {
            currentPage = 0;
        }
        // Created in onCreate on the main thread, so runnables posted to it run there.
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myzone,container,false);
    }

    /**
     * Sets currentPage and switches to page 0 after a 300 ms delay. If the view is not yet
     * created, setupTabs later applies currentPage.
     */
    public void selectMusicTab() {
        currentPage = 0;
        handler.postDelayed(new SetTabRunnable(this),300);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.myZonePager);
        tabIndicator = (TabPageIndicator) view.findViewById(R.id.bottomTabs);
        // setupTabs runs after this method returns, once the current main-thread message is done.
        handler.post(new SetupTabsRunnable(this));
    }

    public void setupTabs() {
        setupAdapter(viewPager);
        tabIndicator.setTabIconLocation(1);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(new MyZonePageListener(this));
        if(getActivity() instanceof MyZoneCallback) {
            // The callback's page wins over the argument and over any value set by selectMusicTab.
            currentPage = ((MyZoneCallback) getActivity()).getInitialPage();
        }
        viewPager.setCurrentItem(currentPage);
    }

    public void setupAdapter(ViewPager viewPager) {
        MyZonePagerAdapter adapter = new MyZonePagerAdapter(getActivity().getSupportFragmentManager());
        adapter.addFragment(MyMusicFragment.newInstance());
        adapter.addFragment(MyAppsByTypeFragment.newInstance("APPLICATION"));
        adapter.addFragment(MyAppsByTypeFragment.newInstance("GAME"));
        viewPager.setAdapter(adapter);
    }

    class MyZonePagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

        /**
         * Parallel to titles and indexed by position; both hold three entries, so the adapter can
         * hold at most three fragments.
         */
        int[] iconResIds = {R.drawable.ic_library_music_white_24dp, R.drawable.ic_apps_white_24dp, R.drawable.ic_games_white_24px};
        String[] titles = {"Music", "Apps", "Games"};
        List<Fragment> fragments = new ArrayList<Fragment>();

        public MyZonePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void addFragment(Fragment fragment) {
            this.fragments.add(fragment);
            // Notifying after each add keeps the count the pager sees in step with the list.
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment for that position; the
            // instances created in setupAdapter are returned as they are.
            return this.fragments.get(position);
        }

        @Override
        public int getIconResId(int position) { return iconResIds[position]; }

        @Override
        public CharSequence getPageTitle(int position) { return titles[position]; }

        @Override
        public int getCount() { return this.fragments.size(); }

    }

    /**
     * Implemented by a host activity that chooses the first page and wants to know whether the
     * music page is showing.
     */
    public interface MyZoneCallback {
        public int getInitialPage();
        public void setMusicTabActive(boolean status);
    }
}
