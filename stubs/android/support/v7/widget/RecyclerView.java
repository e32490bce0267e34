// Stand-in for recyclerview-v7's RecyclerView (not served in a registry): on setAdapter and on every
// adapter notify* it creates and binds one view per item, stacks them as its LinearLayoutManager
// says (vertical by default) and scrolls them by dragging; item decorations add space and draw over.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;

    private Adapter<?> adapter;
    private LayoutManager layoutManager;
    private final List<ItemDecoration> decorations = new ArrayList<ItemDecoration>();
    private final State state = new State();
    private final Rect offsets = new Rect();
    private final int touchSlop;
    private float lastTouch;
    private boolean dragging;
    private int contentLength;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null && this.adapter.recyclerView == this) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        rebuild();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setItemAnimator(ItemAnimator animator) {
        // Items are rebuilt without animation, so the animator is not used.
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
        invalidate();
    }

    public int getChildAdapterPosition(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // A view that is not a child gives NO_POSITION here, unlike recyclerview-v7, which throws.
        if (child.getParent() != this || !(params instanceof LayoutParams)) {
            return NO_POSITION;
        }
        return ((LayoutParams) params).holder.position;
    }

    void rebuild() {
        for (int i = 0; i < getChildCount(); i++) {
            ((LayoutParams) getChildAt(i).getLayoutParams()).holder.position = NO_POSITION;
        }
        removeAllViews();
        state.itemCount = 0;
        if (adapter != null) {
            addItems(adapter);
        }
    }

    private <VH extends ViewHolder> void addItems(Adapter<VH> adapter) {
        int count = adapter.getItemCount();
        state.itemCount = count;
        // Creates and binds a view for every item at once; recyclerview-v7 creates only the
        // visible ones and reuses them.
        for (int i = 0; i < count; i++) {
            VH holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
            ((LayoutParams) holder.itemView.getLayoutParams()).holder = holder;
        }
    }

    private boolean isVertical() {
        // Without a LinearLayoutManager items stack vertically here; recyclerview-v7 lays out
        // nothing without a layout manager.
        return !(layoutManager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = isVertical();
        int paddingX = getPaddingLeft() + getPaddingRight();
        int paddingY = getPaddingTop() + getPaddingBottom();
        int length = 0;
        int breadth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            Rect insets = params.decorInsets;
            insets.set(0, 0, 0, 0);
            for (ItemDecoration decoration : decorations) {
                offsets.set(0, 0, 0, 0);
                decoration.getItemOffsets(offsets, child, this, state);
                insets.left += offsets.left;
                insets.top += offsets.top;
                insets.right += offsets.right;
                insets.bottom += offsets.bottom;
            }
            int extraX = params.leftMargin + params.rightMargin + insets.left + insets.right;
            int extraY = params.topMargin + params.bottomMargin + insets.top + insets.bottom;
            if (vertical) {
                child.measure(getChildMeasureSpec(widthSpec, paddingX + extraX, params.width),
                        scrollingSpec(params.height));
            } else {
                child.measure(scrollingSpec(params.width),
                        getChildMeasureSpec(heightSpec, paddingY + extraY, params.height));
            }
            int width = child.getMeasuredWidth() + extraX;
            int height = child.getMeasuredHeight() + extraY;
            length += vertical ? height : width;
            breadth = Math.max(breadth, vertical ? width : height);
        }
        int width = (vertical ? breadth : length) + paddingX;
        int height = (vertical ? length : breadth) + paddingY;
        setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
    }

    private static int scrollingSpec(int size) {
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = isVertical();
        boolean reverse = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).reverseLayout;
        int next = vertical ? getPaddingTop() : getPaddingLeft();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(reverse ? count - 1 - i : i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            Rect insets = params.decorInsets;
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (vertical) {
                int left = getPaddingLeft() + insets.left + params.leftMargin;
                int top = next + insets.top + params.topMargin;
                child.layout(left, top, left + width, top + height);
                next = top + height + params.bottomMargin + insets.bottom;
            } else {
                int left = next + insets.left + params.leftMargin;
                int top = getPaddingTop() + insets.top + params.topMargin;
                child.layout(left, top, left + width, top + height);
                next = left + width + params.rightMargin + insets.right;
            }
        }
        contentLength = next + (vertical ? getPaddingBottom() : getPaddingRight());
        scrollWithin(0);
    }

    private void scrollWithin(int delta) {
        boolean vertical = isVertical();
        int max = Math.max(0, contentLength - (vertical ? getHeight() : getWidth()));
        int target = Math.max(0, Math.min(max, (vertical ? getScrollY() : getScrollX()) + delta));
        scrollTo(vertical ? 0 : target, vertical ? target : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float position = isVertical() ? event.getY() : event.getX();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastTouch = position;
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE && Math.abs(position - lastTouch) > touchSlop) {
            lastTouch = position;
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float position = isVertical() ? event.getY() : event.getX();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Scrolls only while the finger moves; there is no fling, unlike recyclerview-v7.
            scrollWithin((int) (lastTouch - position));
        }
        lastTouch = position;
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDrawOver(canvas, this, state);
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new LayoutParams(params);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        ViewHolder holder;
        final Rect decorInsets = new Rect();

        LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams margins = (MarginLayoutParams) source;
                setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
            }
        }
    }

    public static class State {

        int itemCount;

        public int getItemCount() {
            return itemCount;
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.rebuild();
            }
        }

        public final void notifyItemChanged(int position) {
            // Rebuilds every item, unlike recyclerview-v7, which rebinds only the changed one.
            notifyDataSetChanged();
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ItemAnimator {
    }

    public abstract static class ItemDecoration {

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }

        public void onDrawOver(Canvas canvas, RecyclerView parent, State state) {
        }
    }
}
