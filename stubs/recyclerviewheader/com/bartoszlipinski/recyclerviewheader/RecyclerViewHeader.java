/*
 * Stand-in for RecyclerViewHeader (com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader),
 * written from this project's callers: a RelativeLayout shown as a header above a RecyclerView's
 * items. attachTo makes it follow the list's vertical scroll, so it scrolls away with the first
 * items, and hands drags that start on it to the list. The room for it at the top of the list is
 * made by the caller (an ItemDecoration). With alreadyAligned the layout already places the header
 * over the list's top; otherwise it is moved there.
 */
package com.bartoszlipinski.recyclerviewheader;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class RecyclerViewHeader extends RelativeLayout {

    private RecyclerView mRecyclerView;
    private boolean mAlreadyAligned;
    private float mBaseX;
    private float mBaseY;

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only scroll and layout listeners are added here, and no ItemDecoration, whereas the
     * library's attachTo adds its own decoration of the header's height above the first item.
     */
    public void attachTo(RecyclerView recyclerView, boolean alreadyAligned) {
        mRecyclerView = recyclerView;
        mAlreadyAligned = alreadyAligned;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                follow();
            }
        });
        recyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                follow();
            }
        });
        follow();
    }

    private void follow() {
        if (mRecyclerView == null) {
            return;
        }
        if (!mAlreadyAligned) {
            mBaseX = mRecyclerView.getLeft() - getLeft();
            mBaseY = mRecyclerView.getTop() - getTop();
        }
        int offset = mRecyclerView.computeVerticalScrollOffset();
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        boolean firstShown = manager == null || manager.getItemCount() == 0
                || mRecyclerView.findViewHolderForAdapterPosition(0) != null;
        setTranslationX(mBaseX);
        setTranslationY(mBaseY - offset);
        setVisibility(firstShown ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Children keep their own clicks; a drag is handed to the list.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRecyclerView == null) {
            return super.onTouchEvent(event);
        }
        MotionEvent forwarded = MotionEvent.obtain(event);
        forwarded.offsetLocation(getLeft() + getTranslationX() - mRecyclerView.getLeft(),
                getTop() + getTranslationY() - mRecyclerView.getTop());
        boolean handled = mRecyclerView.onTouchEvent(forwarded);
        forwarded.recycle();
        return handled || super.onTouchEvent(event);
    }
}
