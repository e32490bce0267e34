// Stand-in for support-v4's ContextCompat (r7 lacks it): the framework's Context.getDrawable.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static Drawable getDrawable(Context context, int id) {
        // Needs API 21, unlike support-v4, which also works below it.
        return context.getDrawable(id);
    }
}
