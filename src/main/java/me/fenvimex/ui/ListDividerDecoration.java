/*
 * Supplies RecyclerView item offsets and draws a divider drawable into them, for lists whose
 * layout manager is a LinearLayoutManager. getItemOffsets reserves a gap the size of the divider
 * before each item but the first, and after the adapter's last item when asked. onDrawOver then
 * paints the divider into those gaps, over the children. Both paths resolve the list orientation
 * lazily through resolveOrientation, which caches it in a field. A null divider makes both methods
 * add neither space nor drawing.
 */
package me.fenvimex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws dividers between the items of a RecyclerView laid out by a LinearLayoutManager.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {


    /**
     * Both flags default to false and are set only by the four-argument constructors, after the
     * delegated constructor has loaded the divider.
     */
    private boolean showFirstDivider = false;
    private boolean showLastDivider = false;
    private Drawable divider;

    public ListDividerDecoration(Context context, AttributeSet attrs){
        // Reads the theme's listDivider attribute; when the theme gives none, divider stays null
        // and the decoration does nothing. recycle returns the TypedArray to the system, so it has
        // to come after getDrawable.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    public ListDividerDecoration(Context context, int resId){
        divider = ContextCompat.getDrawable(context, resId);
    }

    public ListDividerDecoration(Drawable divider){
        this.divider = divider;
    }

    public ListDividerDecoration(Context context, AttributeSet attrs, boolean showFirstDivider, boolean showLastDivider){
        this(context, attrs);
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
    }

    public ListDividerDecoration(Context context, int resId, boolean showFirstDivider, boolean showLastDivider){
        this(context, resId);
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
    }

    public ListDividerDecoration(Drawable drawable, boolean showFirstDivider, boolean showLastDivider){
        this(drawable);
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
    }

    /**
     * -1 means not yet resolved; otherwise it holds the LinearLayoutManager orientation read by
     * resolveOrientation, which keeps it for all later calls.
     */
    int orientation = -1;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if(divider == null){
            return;
        }

        int position = parent.getChildAdapterPosition(view);

        // NO_POSITION comes back for a view with no adapter position, and position 0 gets no
        // leading gap unless showFirstDivider is set, so those items keep the offsets left by
        // super.
        if(position == RecyclerView.NO_POSITION || (position == 0 && ! showFirstDivider)){
            return;
        }

        if(orientation == -1) resolveOrientation(parent);

        if(orientation == LinearLayoutManager.VERTICAL){
            // The gap sits before the item: with a 2px-tall divider, item 3 gets top = 2, which
            // onDrawOver fills. Only the item at position itemCount - 1 can also get the same gap
            // after it.
            outRect.top = divider.getIntrinsicHeight();
            if(showLastDivider && position == (state.getItemCount() - 1)){
                outRect.bottom = outRect.top;
            }
        }
        else{
            // Horizontal lists use the divider's width and put the gap on the left, mirroring the
            // vertical case.
            outRect.left = divider.getIntrinsicWidth();
            if(showLastDivider && position == (state.getItemCount() - 1)){
                outRect.right = outRect.left;
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if(divider == null){
            super.onDrawOver(c, parent, state);
            return;
        }

        int orientation;

        // Uses the cached orientation when known; otherwise resolveOrientation reads and caches
        // it, throwing IllegalStateException for any other layout manager.
        if(this.orientation != -1){
            orientation = this.orientation;
        }
        else{
            orientation = resolveOrientation(parent);
        }

        int height, left, right, top, bottom;

        int childCount = parent.getChildCount();
        View child;
        RecyclerView.LayoutParams params;

        top = 0;
        bottom = 0;
        left = 0;
        right = 0;

        // Only one axis of the bounds is fixed here: a vertical list spans the divider across the
        // padded width, a horizontal one across the padded height; the loop supplies the other
        // axis per child.
        if(orientation == LinearLayoutManager.VERTICAL){
            height = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
        }
        else{
            height = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();

        }

        // i counts attached children, not adapter positions; starting at 1 leaves out the divider
        // before the first child on screen.
        for(int i = showFirstDivider ? 0 : 1; i < childCount; i++){
            child = parent.getChildAt(i);
            params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if(orientation == LinearLayoutManager.VERTICAL){
                // The divider ends where the child's top margin starts: a child at top 100 with
                // margin 4 and a 2px divider gets bounds from 94 to 96.
                top = child.getTop() - params.topMargin - height;
                bottom = top + height;
            }else{
                // As in vertical mode, the divider ends where the child's left margin starts, so
                // it fills the left offset.
                left = child.getLeft() - params.leftMargin - height;
                right = left + height; // height is width in this case
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        // The trailing divider is drawn only when the last attached child is the adapter's final
        // item, matching the extra offset getItemOffsets gives that item.
        if(showLastDivider && childCount > 0){
            child = parent.getChildAt(childCount - 1);
            if(parent.getChildAdapterPosition(child) == state.getItemCount() - 1){
                params = (RecyclerView.LayoutParams) child.getLayoutParams();
                if(orientation == LinearLayoutManager.VERTICAL){
                    // Placed just past the bottom margin, filling the outRect.bottom gap.
                    top = child.getBottom() + params.bottomMargin;
                    bottom = top + height;
                }else{
                    left = child.getRight() + params.rightMargin;
                    right = left + height;
                }
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    private int resolveOrientation(RecyclerView parent) {

        // The layout manager's orientation is read on the first call and returned from the field
        // on every later call.
        if(orientation == -1) {
            if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
                throw new IllegalStateException(
                        "DividerItemDecoration can only be used with a LinearLayoutManager.");
            }
            orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        }
        return orientation;
    }
}
