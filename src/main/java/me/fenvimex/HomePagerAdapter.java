package me.fenvimex;

import android.support.v4.app.Fragment;
import android.support.v4.app.ak;
import android.support.v4.app.au;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter backed by parallel fragment and title lists, which addFragment keeps equal in
 * length.
 */
public class HomePagerAdapter extends au {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public HomePagerAdapter(ak manager) {
        super(manager);
    }

    /**
     * Throws IndexOutOfBoundsException when position is not below the fragment count.
     */
    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    /**
     * Count is the number of added fragments; nothing is ever removed.
     */
    @Override
    public int b() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }

}
