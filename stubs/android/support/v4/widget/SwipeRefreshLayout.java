// Stand-in for support-v4's SwipeRefreshLayout (r7 lacks it): a FrameLayout around its content that
// shows a spinning progress bar on top while refreshing, and starts a refresh when the content,
// scrolled to its top, is pulled down.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    // how far, in dp, the content is pulled to refresh
    private static final int PULL_DISTANCE = 64;

    private ProgressBar progress;
    private OnRefreshListener listener;
    private float pullStart;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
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

    private boolean isRefreshing() {
        return progress != null && progress.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pullStart = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !isRefreshing()
                && event.getY() - pullStart > PULL_DISTANCE * getResources().getDisplayMetrics().density
                && !getChildAt(0).canScrollVertically(-1)) {
            setRefreshing(true);
            if (listener != null) {
                listener.onRefresh();
            }
        }
        // the layout follows the whole gesture
        return true;
    }
}
