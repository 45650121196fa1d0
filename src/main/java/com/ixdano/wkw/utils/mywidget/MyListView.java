/*
 * A ListView that, after each finger lift, smooth-scrolls toward an item edge at the top. The
 * constructor fixes an item height by splitting the screen height, minus the status bar and 40 dp,
 * among the configured number of items per screen. onTouchEvent records where a drag starts and
 * its vertical distance at release. checkForReset then scrolls by the hidden part of the first
 * child, or by the rest of an item height.
 */
package com.ixdano.wkw.utils.mywidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixdano.wkw.R;
import com.ixdano.wkw.utils.util.Debug;
import com.ixdano.wkw.utils.util.DensityUtil;

public class MyListView extends ListView implements AbsListView.OnScrollListener{
    private static final String TAG = MyListView.class.getSimpleName();
    /**
     * ListView的第一项的位置
     */
    private int mFirstVisibleItem = 0;
    private static int flag = 0;
    RelativeLayout relativeLayout;
    /**
     * 屏幕中Item的数量
     */
    private int mItemCountInOneScreen = 6;
    /**
     * 每个Item的高度
     */
    private int mItemHeight;
    /**
     * 记录第一次触摸的y坐标
     */
    private float yFirst = 0;
    /**
     * 记录触摸移动的距离
     */
    private float moveY = 0;


    public MyListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public MyListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        //获得屏幕宽高
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        //获取个性化属性
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MyListView, defStyle, 0);
        int n = a.getIndexCount();
        for(int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                // Index 0 of R.styleable.MyListView. When the attribute is absent the count keeps
                // its default of 6.
                case 0:
                    mItemCountInOneScreen = a.getInt(attr, 6);
                    break;
            }
        }
        a.recycle();
        DensityUtil densityUtil = new DensityUtil();
        int temp = densityUtil.dip2px(context, 40);
        // Example: a 1920-pixel screen, a 72-pixel status bar and 120 pixels for 40 dp give (1920
        // - 72 - 120) / 6 = 288 pixels per item.
        mItemHeight = (outMetrics.heightPixels - getStatusHeight(context) - temp) / mItemCountInOneScreen;
        setOnScrollListener(this);
        Log.e(TAG, "" + mItemCountInOneScreen);
    }
    /**
     * 处理触摸事件，抬起时复位Item位置
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean prt = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 0 marks that no start point is recorded yet; the first move event with a
                // positive y sets it.
                yFirst = 0;
                break;
            case MotionEvent.ACTION_UP:
                // A positive moveY means the finger moved up between the first recorded move and
                // the release.
                moveY = yFirst - ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if(ev.getY() > 0 && yFirst == 0)
                    yFirst = ev.getY();
                break;
            default:
                break;
        }
        // ACTION_UP is passed to ListView as well, so its own release handling runs. The snap
        // scroll below follows it.
        if(ev.getAction() == MotionEvent.ACTION_UP){
            prt = super.onTouchEvent(ev);
            Debug.print(yFirst + " " + ev.getY() + " " + moveY + "");
            checkForReset();
        }else {
            prt = super.onTouchEvent(ev);
        }
        return prt;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}
    /**
     * 检查并复位Item位置
     */
    private void checkForReset() {
        int scrollMode = 0;
        String dirError = "false";
        // Drags longer than 30 pixels either way use mode 0; shorter ones fall to mode 1.
        if(Math.abs(moveY) > 30){
            dirError = "true";
        }
        if (getChildCount() == 0) {
            return;
        }
        int top = getChildAt(0).getTop();
        if (dirError !=null) {

            switch (dirError) {
                case "true":
                    break;

                case "false":
                    scrollMode = 1;
                    break;

                default:
                    scrollMode = -1;
            }

            switch (scrollMode) {
                // Long drag: with mItemHeight 288 and top -100, an upward drag scrolls 188 pixels
                // forward and a downward drag scrolls 100 pixels back.
                case 0:
                    if (moveY > 0) {
                        smoothScrollBy(mItemHeight - Math.abs(top), 300);
                    } else {
                        smoothScrollBy(-Math.abs(top), 300);
                    }
                    break;

                case 1:
                    // Short drag: the directions are swapped, so an upward drag scrolls back by
                    // |top| and a downward one scrolls forward by mItemHeight - |top|.
                    if (moveY > 0) {
                        smoothScrollBy(-Math.abs(top), 300);
                    } else {
                        smoothScrollBy(mItemHeight - Math.abs(top), 300);
                    }
                    break;
                default:
                    break;
            }
        }


    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The value changes only while it is still 0, so it keeps the first non-zero first-visible
        // position reported.
        if (mFirstVisibleItem == 0) {
            mFirstVisibleItem = firstVisibleItem;
        }
    }
    public int getItemHeight(){
        return mItemHeight;
    }
    /**
     * get 状态栏高度
     */
    public int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            // Reads the status bar height resource id by reflection on the platform's internal
            // dimen class. Any failure leaves -1, so the item-height formula adds one pixel
            // instead of subtracting a bar.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }
}
