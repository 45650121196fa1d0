/*
 * A ViewPager whose touch paging can be turned off. When the flag is false, both the intercept and
 * touch handlers return false without calling the superclass, so drags are neither taken from
 * child views nor handled here.
 */
package com.ixdano.wkw.utils.mywidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off with setScrollble(false); pages can then still be
 * changed with setCurrentItem.
 */
public class MyViewPager extends ViewPager {

    private boolean isScrollble = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean isScrollble) {
        this.isScrollble = isScrollble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off, the short-circuit means the superclass never sees the event and never
        // starts a drag.
        return isScrollble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isScrollble && super.onTouchEvent(ev);
    }
}
