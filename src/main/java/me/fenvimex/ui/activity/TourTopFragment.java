/*
 * Top half of a tour page, showing the picture for the position given to newInstance. The position
 * is stored in the arguments under "pos" and read back in onCreate. Every page inflates the same
 * layout and only swaps the image.
 */
package me.fenvimex.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import me.fenvimex2.R;

public class TourTopFragment extends Fragment
{
    int position = 0;

    /**
     * Indexed by position, so valid positions are 0 to 3, the same four pages TourBottomFragment
     * covers.
     */
    int imageResIds[] = { R.drawable.tour_1, R.drawable.tour_2, R.drawable.tour_3, R.drawable.tour_4 };

    public static TourTopFragment newInstance (int position)
    {
        TourTopFragment f = new TourTopFragment();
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
        if (args != null)
        {
            position = args.getInt ("pos");
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate (R.layout.tour_top_1, container, false);
        ImageView imageView = (ImageView) v.findViewById (R.id.imageView);
        // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
        imageView.setImageResource (imageResIds[position]);
        return v;
    }
}
