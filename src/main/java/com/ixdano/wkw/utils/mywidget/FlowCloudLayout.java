/*
 * Lays out a word cloud. initData turns each map's "word" value into a TextView tagged with its
 * list index. onLayout then walks a spiral out from the centre and places each word at the first
 * step where it overlaps no earlier word and fits horizontally. Tapping a word flips its colour
 * between the show and push colours and writes "right" as 1 or 0 into its map. The list, context,
 * placed rectangles and animation are static fields, so all instances share them.
 */
package com.ixdano.wkw.utils.mywidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.ixdano.wkw.R;
import com.ixdano.wkw.domain.Position;
import com.ixdano.wkw.utils.util.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FlowCloudLayout extends ViewGroup {
    private static Context mContext;
    private static List<TextView> textViewList = null;
    private static List<Rect> rectList = null;
    private static List<HashMap> list = null;
    private Position position;
    private float textSize = 23f;
    private static Animation scaleAnimation;

    public FlowCloudLayout(Context context) {
        super(context);
        init(context);
    }

    public FlowCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Replaces any existing words: old children are hidden and removed, then one TextView is added
     * per map in list order. A map's position in the list is therefore the tag later passed to
     * chooseWord. Every map needs a non-null "word" entry, since toString is called on it.
     */
    public void initData(List<HashMap> list) {
        this.list = list;
        /** 重绘流式布局 */
        if (this.getChildCount() > 0) {
            /** 隐藏所有子类 */
            invisibleView();
            deleteAllView();
            /** 导入新数据 */
            for (int i = 0; i < this.list.size(); i++) {
                addText(list.get(i).get("word").toString(), i);
            }
            invalidate();
        } else {
            /** 直接绘制本类 */
            for (int i = 0; i < this.list.size(); i++) {
                addText(list.get(i).get("word").toString(), i);
            }
            invalidate();
        }
        System.out.println(getChildCount());
    }

    public void invisibleView() {
        int num = this.getChildCount();
        for(int i = 0; i < num; i++) {
            this.getChildAt(i).setVisibility(INVISIBLE);
        }
    }

    public void deleteAllView() {
        int num = this.getChildCount();
        for (int i = 0; i < num; i++) {
            // Each removal shifts the remaining children down, so index 0 is removed num times
            // rather than index i.
            this.removeViewAt(0);
        }
    }

    //初始化
    public void init(Context context) {
        mContext = context;
    }

    //文字添加
    public void addText(String string, int index) {
        TextView textView = createTextView(string, index);
        textViewList = new ArrayList<>();
        textViewList.add(textView);
        addView(textView);
    }

    private TextView createTextView(final String string, final int index) {
        final TextView textView = new TextView(mContext);
        final TextPaint textPaint = textView.getPaint();
        textView.setText(string);
        textView.setTextColor(getResources().getColor(R.color.word_show));
        textView.setTextSize(textSize);
        // setTextAlignment exists only from API level 17, so older devices keep the default
        // alignment.
        if(Build.VERSION.SDK_INT >= 17) {
            textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        //编号
        textView.setTag(index);
        // The layout size comes from the text's pixel bounds: a 120-pixel-wide word gets width 120
        // + 20 = 140, and its height is descent minus ascent plus 20. onLayout sizes each word's
        // rectangle from these layout params, not from measured sizes.
        Rect rect = new Rect();
        textPaint.getTextBounds(string, 0, string.length(), rect);
        //设置宽度
        textView.setLayoutParams(new ViewGroup.LayoutParams(rect.width() + rect.width() / 6, (int)(textPaint.getFontMetrics().descent-textPaint.getFontMetrics().ascent)+20));

        // Scales from 0 to full size about the view's centre over 100 ms. The start offset
        // staggers the words, so the word at index 5 starts after 500 ms.
        scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setStartOffset(100 * index);
        scaleAnimation.setRepeatMode(-1);
        scaleAnimation.setRepeatCount(0);
        textView.startAnimation(scaleAnimation);


        return textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec,heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rectList = new ArrayList<>();
        // n is the spiral step. It only grows within one layout pass, so each word's search starts
        // just past the step where the previous word landed.
        int n = 0;
        for (int i = 0; i < getChildCount(); i++){
            TextView textView = (TextView)getChildAt(i);
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            boolean FLAG = false;
            do{
                //初始位置
                FLAG = false;
                getPosition(n);
                int x = position.getX();
                int y = position.getY();

                int w = layoutParams.width;
                int h = layoutParams.height;
                System.out.println(getWidth());

                Rect rect = new Rect(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
                if(i != 0){
                    for (int j = 0; j < rectList.size(); j++) {
                        // Rect.intersect also shrinks rect to the overlap when it returns true;
                        // this does no harm, because the next try builds a new rect.
                        if (rect.intersect(rectList.get(j))) {
                            n++;
                            FLAG = true;
                            break;
                        }
                    }
                    if (!FLAG) {
                        // Only the horizontal span is checked. A word reaching past the left or
                        // right edge moves on to the next spiral step, unless it is at least as
                        // wide as the layout and so can never fit.
                        if(layoutParams.width >= getWidth() || (position.getX() - layoutParams.width / 2 > 0 && position.getX() < getWidth() - layoutParams.width / 2)) {
                            rectList.add(rect);
                            textView.layout(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
                            textView.setOnClickListener(new MyClickListener());
                        } else {
                            n++;
                            FLAG = true;
                        }
                    }
                }else {
                    // The first word is placed at step 0 with no overlap or edge check.
                    rectList.add(rect);
                    textView.layout(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
                    textView.setOnClickListener(new MyClickListener());
                }
            }while (FLAG);
            n++;
        }
    }

    public void getPosition(int n) {
        position = new Position();
        // The radius grows with the angle. Step 0 gives angle 0 and radius 12, a point 12 pixels
        // right of centre. Step 10 gives angle 3.5 radians and radius 68, which truncates to about
        // (-63, -23) from centre.
        float angle = 0.35f * n;
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        int r = (int) (12 + 16 * angle);
        int x = (int) (r * Math.cos(angle));
        int y = (int) (r * Math.sin(angle));
        position.setX((int) (x + centerX));
        position.setY((int) (y + centerY));
    }

    /**
     * 点击事件
     */
    class MyClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            TextView textView = (TextView)v;
            FlowCloudLayout pl = (FlowCloudLayout) textView.getParent();
            // The tap toggles only when the current text colour exactly equals one of the two
            // colours; any other colour leaves the word and its map unchanged.
            if(getResources().getColor(R.color.word_push) == textView.getCurrentTextColor()){
                textView.setTextColor(getResources().getColor(R.color.word_show));
                // The tag set in createTextView is the word's list index, which chooseWord uses to
                // find its map.
                pl.chooseWord(false, (Integer) textView.getTag());
            }else if(getResources().getColor(R.color.word_show) == textView.getCurrentTextColor()){
                textView.setTextColor(getResources().getColor(R.color.word_push));
                pl.chooseWord(true, (Integer) textView.getTag());
            }
        }

    }

    public void chooseWord(boolean chooseFlag, int index) {
        Debug.print("chooseFlag:" + chooseFlag + " index:" + index);
        int num = 0;
        if(chooseFlag)
            num = 1;
        // Chosen words get 1 and unchosen words 0 under "right"; an index outside the shared list
        // throws.
        list.get(index).put("right", num);
    }
}
