/*
 * Stand-in for MaterialDesign's ProgressBarDeterminate
 * (com.gc.materialdesign.views.ProgressBarDeterminate), written from this project's callers: a
 * thin horizontal bar drawn in code that fills from min to max as setProgress is called. A plain
 * colour given as android:background is used as the bar colour (the track is a faint copy of it).
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBarDeterminate extends View {

    private static final int DEFAULT_COLOR = 0xFF1E88E5;

    private int mMin = 0;
    private int mMax = 100;
    private int mProgress = 0;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressBarDeterminate(Context context) {
        super(context);
        init();
    }

    public ProgressBarDeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressBarDeterminate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * In this stub only android:background is taken from the XML attributes; min, max and progress
     * written in the layout are ignored, so the bar starts at 0 of 0..100 until the setters are
     * called, unlike the library's view, which reads those three from its attributes.
     */
    private void init() {
        Drawable background = getBackground();
        int color = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : DEFAULT_COLOR;
        setBackground(null);
        mBarPaint.setColor(color);
        mTrackPaint.setColor((color & 0x00FFFFFF) | 0x40000000);
    }

    public void setMin(int min) {
        mMin = min;
        invalidate();
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = Math.max(mMin, Math.min(mMax, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(4 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, mTrackPaint);
        int range = mMax - mMin;
        if (range > 0) {
            float filled = width * (float) (mProgress - mMin) / range;
            canvas.drawRect(0, 0, filled, height, mBarPaint);
        }
    }
}
