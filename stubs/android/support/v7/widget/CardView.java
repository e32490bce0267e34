// Stand-in for cardview-v7's CardView (not served in a registry): a FrameLayout whose card
// colour is its background colour.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCardBackgroundColor(int color) {
        // No rounded corners or shadow, unlike cardview-v7.
        setBackgroundColor(color);
    }
}
