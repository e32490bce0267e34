// Stand-in for recyclerview-v7's OrientationHelper (not served in a registry): only its two
// orientation constants, the same values as LinearLayout's.
package android.support.v7.widget;

import android.widget.LinearLayout;

public abstract class OrientationHelper {

    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;
}
