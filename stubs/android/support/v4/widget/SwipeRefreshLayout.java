// Stand-in for support-v4's SwipeRefreshLayout (r7 lacks it): a FrameLayout around its content that
// shows a spinning progress bar on top while refreshing.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    private ProgressBar progress;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshing(boolean refreshing) {
        if (progress == null) {
            if (!refreshing) {
                return;
            }
            progress = new ProgressBar(getContext());
            progress.setIndeterminate(true);
            addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }
}
