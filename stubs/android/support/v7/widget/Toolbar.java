// Stand-in for appcompat-v7's Toolbar (not served in a registry): the framework's
// android.widget.Toolbar under the support name, so layouts and setSupportActionBar can use it.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Needs API 21, unlike appcompat-v7's Toolbar.
 */
public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
