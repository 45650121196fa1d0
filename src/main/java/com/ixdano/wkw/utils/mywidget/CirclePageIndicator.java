/*
 * Draws a page indicator for a ViewPager and keeps it in step by registering itself as the pager's
 * page-change listener. onPageScrolled and onPageSelected update currentPage and pageOffset, which
 * onDraw uses to place the filled circle between two page circles. Every pager callback is also
 * passed on to the listener given by setOnPageChangeListener. The page count is read live from the
 * pager's adapter, so notifyDataSetChanged only needs to redraw.
 */
package com.ixdano.wkw.utils.mywidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.ixdano.wkw.R;

/**
 * A row of circles under a ViewPager, one per page: each page circle is drawn in the page colour
 * (with a ring of strokeWidth when it is above 0), and the current page's circle is filled with
 * the fill colour, sliding along as the pager scrolls.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * pagePaint fills every page circle, strokePaint rings them, and fillPaint marks the current
     * page. All three are set up in the constructor and changed by the setters.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius in pixels. It also sets the spacing, since circle centres are 3 radii apart.
     */
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * Fraction of the way from currentPage toward the next page while scrolling, and 0 once the
     * pager settles.
     */
    private float pageOffset;
    /**
     * Last state from onPageScrollStateChanged. onPageSelected uses it to ignore selections that
     * arrive mid-scroll.
     */
    private int scrollState;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 3dp in pixels; for example, on a screen with density 2 the radius is 6 px.
        radius = 3f * context.getResources().getDisplayMetrics().density;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(context.getResources().getColor(R.color.lightgray));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(context.getResources().getColor(R.color.primary));
        // A width of 0 means no ring, because onDraw draws the ring only when the width is above
        // 0.
        strokePaint.setStrokeWidth(0);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(context.getResources().getColor(R.color.primary));
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setPageColor(int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // The early return avoids registering this listener twice on the same pager.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // The old pager must drop this listener, or its scrolling would still move the
            // indicator.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        // A null view throws here, since it is dereferenced.
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // setCurrentItem also moves the pager itself to initialPosition.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        // currentPage is also set directly, so the dot jumps at once instead of waiting for the
        // pager's scroll callbacks.
        currentPage = item;
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page on the left of the visible gap, and positionOffset is how far it
        // has moved toward the next page. For example, position 1 with offset 0.5 puts the dot
        // halfway between circles 1 and 2.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only an idle pager moves the dot here. While the pager scrolls, onPageScrolled already
        // tracks the dot, and jumping to the target now would make it skip ahead.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        float stroke = strokePaint.getStrokeWidth();
        // Count circles, each 2r wide, plus count - 1 gaps of r, then the stroke. For example, 4
        // pages at radius 6 give 48 + 18 = 66 px before padding and stroke.
        int wanted = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + (count - 1) * radius + stroke);
        int wantedHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + stroke);
        // resolveSize honours an exact or at-most parent spec and otherwise uses the wanted size.
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        // With no pager or adapter there is nothing to draw, and the filled circle is skipped too.
        if (count == 0) {
            return;
        }
        // Circles are 3 radii apart and the row is centred in the view.
        float distance = radius * 3;
        float rowWidth = (count - 1) * distance;
        // Centres the row in the padded width. For example, width 100, no padding, 4 pages and
        // radius 6 give rowWidth 54 and left 23, so the centres are at 23, 41, 59 and 77.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * distance;
            canvas.drawCircle(cx, cy, radius, pagePaint);
            if (strokePaint.getStrokeWidth() > 0) {
                canvas.drawCircle(cx, cy, radius, strokePaint);
            }
        }
        // Drawn last so it covers the page circle beneath it. Its x moves smoothly: currentPage 1
        // with pageOffset 0.25 gives left + 1.25 * distance.
        canvas.drawCircle(left + (currentPage + pageOffset) * distance, cy, radius, fillPaint);
    }

    private int pageCount() {
        // Read on every measure and draw, so a changed adapter count shows up on the next layout
        // or redraw.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }
}
