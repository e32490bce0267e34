package com.jalletix.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress indicator: an arc that turns round once spin() is called.
 */
public class ProgressWheel extends View {

    private static final int BAR_COLOR = 0xFF2196F3;
    private static final float BAR_LENGTH = 90;
    private static final float STEP = 8;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning = false;
    private float angle = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(BAR_COLOR);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole stroke inside the padding. A 4dp stroke at
        // density 2 is 8px wide, so the bounds sit 4px in.
        float inset = barPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // Angles are in degrees, 0 at three o'clock and turning clockwise; the bar always spans
        // 90.
        canvas.drawArc(bounds, angle, BAR_LENGTH, false, barPaint);
        if (spinning) {
            // 8 degrees a frame, wrapped at 360. At 60 frames a second, one turn takes 45 frames,
            // or 0.75 s.
            angle = (angle + STEP) % 360;
            postInvalidateOnAnimation();
        }
    }
}
