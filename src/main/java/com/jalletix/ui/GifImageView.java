package com.jalletix.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF from res/raw in a loop.
 */
public class GifImageView extends View {

    public enum ScaleType {
        /** The frames fill the whole view, whatever the GIF's aspect ratio. */
        STREACH_TO_FIT
    }

    private Movie movie;
    private ScaleType scaleType;
    private long movieStart;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws only on a software canvas
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifResource(int rawRes, ScaleType scaleType) {
        this.scaleType = scaleType;
        InputStream in = getResources().openRawResource(rawRes);
        try {
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        movieStart = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a GIF is set, or when decodeStream gave null for an unreadable
        // resource.
        if (movie == null) return;
        // Uptime is not moved by changes to the wall clock, so the animation never jumps.
        long now = SystemClock.uptimeMillis();
        // The first frame drawn fixes the start; setGifResource resets it to 0 so a new GIF plays
        // from its beginning.
        if (movieStart == 0) movieStart = now;
        int duration = movie.duration();
        // Elapsed time modulo the duration loops the GIF: 2,500 ms into a 1,000 ms GIF shows the
        // frame at 500 ms. A duration of 0 stays on the first frame and avoids dividing by zero.
        movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
        canvas.save();
        if (scaleType == ScaleType.STREACH_TO_FIT) {
            canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        }
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // next frame
        invalidate();
    }
}
