/*
 * Draws a circular progress ring inside the largest square centred in the view. The grey track and
 * the progress arc share the same 4dp stroke width, and the oval is inset by half the stroke so
 * the stroke stays inside that square. setProgress only stores the value and redraws; clamping
 * happens at draw time.
 */
package com.ixdano.wkw.utils.mywidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ixdano.wkw.R;

/**
 * Ring progress bar: a grey ring with an arc in the primary colour from the top, clockwise, for
 * progress out of 100. Progress above 100 draws the full ring; below 0, none.
 */
public class RoundProgressBar extends View {

    /**
     * The progress value that fills the whole ring.
     */
    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(context.getResources().getColor(R.color.lightgray));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(context.getResources().getColor(R.color.primaryColor));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half its width keeps its outer edge
        // inside the square. For example, an 8 px stroke on a 100 px square gives an oval from 4
        // to 96.
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawOval(oval, ringPaint);
        // Clamps to 0..100. For example, 150 draws 360 degrees, -5 draws nothing, and 25 draws 90
        // degrees.
        int shown = Math.max(0, Math.min(progress, MAX));
        // Canvas angles start at 3 o'clock and run clockwise, so -90 is the top. useCenter false
        // draws just the arc, not a wedge.
        canvas.drawArc(oval, -90, 360f * shown / MAX, false, progressPaint);
    }
}
