/*
 * One page of the tour's lower half, showing the title and subtitle picked by the position given
 * to newInstance. The position travels in the fragment arguments under "pos", so it survives the
 * system recreating the fragment. onCreate reads it back before onCreateView uses it. Positions 0
 * to 3 map to the four tour string pairs.
 */
package me.fenvimex.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.fenvimex2.R;

public class TourBottomFragment extends Fragment
{
    int position;

    /**
     * Use this factory rather than the constructor: a fragment built directly has no arguments and
     * keeps position 0.
     */
    public static TourBottomFragment newInstance (int position)
    {
        TourBottomFragment f = new TourBottomFragment();
        Bundle args = new Bundle();
        args.putInt("pos", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the position stays at its default of 0, so the first page is shown.
        if (args != null)
        {
            position = args.getInt ("pos");
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        String title = null;
        String subtitle = null;
        View v = inflater.inflate (R.layout.tour_bottom, container, false);
        TextView titleView = (TextView) v.findViewById (R.id.title);
        TextView subtitleView = (TextView) v.findViewById (R.id.subtitle);

        // A position outside 0 to 3 matches no case, leaving title and subtitle null, and TextView
        // shows null as empty text.
        switch (position)
        {
            case 0:
                title = getResources ().getString (R.string.txt_tour_title1);
                subtitle = getResources().getString (R.string.txt_tour_subtitle1);
                break;
            case 1:
                title = getResources ().getString (R.string.txt_tour_title2);
                subtitle = getResources().getString (R.string.txt_tour_subtitle2);
                break;
            case 2:
                title = getResources ().getString (R.string.txt_tour_title3);
                subtitle = getResources().getString (R.string.txt_tour_subtitle3);
                break;
            case 3:
                title = getResources ().getString (R.string.txt_tour_title4);
                subtitle = getResources().getString (R.string.txt_tour_subtitle4);
                break;
        }


        titleView.setText (title);
        subtitleView.setText (subtitle);

        return v;

    }
}
