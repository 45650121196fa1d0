/*
 * Clips an ImageView's drawing to a rounded rectangle the size of the whole view. The clip is
 * rebuilt on every draw, so it follows size changes, and the Path and RectF fields are reused to
 * avoid allocating on each frame.
 */
package com.ixdano.wkw.utils.mywidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * ImageView drawn with rounded corners (book and app icons). The corner radius is 5dp until
 * setRound gives another one in pixels.
 */
public class RoundAngleImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private int round;

    public RoundAngleImageView(Context context) {
        this(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 5dp converted to pixels and truncated to int; for example, density 3 gives 15.
        round = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Sets the corner radius in pixels and redraws.
     */
    public void setRound(int round) {
        this.round = round;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // The same value is used for the x and y corner radii, so the corners are circular arcs.
        clipPath.addRoundRect(bounds, round, round, Path.Direction.CW);
        // Restoring to this count removes the clip after the image is drawn. Without it, the clip
        // would stay on the canvas and affect later drawing.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
