/*
 * A two-segment toggle built from an inflated layout: the outer frame gets a rounded, stroked
 * background, and one inner segment at a time gets a filled background with swapped text colors.
 * The attribute constructor reads the styling, paints the left segment as selected, pads the
 * narrower label to match the wider one and installs a touch listener on the frame. Each finger
 * release flips the isChange flag, repaints the other segment and notifies the registered
 * SwitchButtonClickListener, while reSetStatus forces the left-selected state back. The setters
 * only store fields; the repaint paths read Color, roundRadius and backColor.
 */
package com.ixdano.wkw.utils.mywidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdano.wkw.R;

/**
 * 切换按钮
 */
public class SwitchButton extends LinearLayout {


    private TextView tvLeft;
    private TextView tvRight;
    private LinearLayout llRight;
    private LinearLayout llLeft;
    private LinearLayout llBtnChange;
    private GradientDrawable gdStroke;
    private GradientDrawable gdLeft;
    private GradientDrawable gdRight;

    /**
     * Width and radius defaults reach GradientDrawable as pixels, while defaultColor and
     * defaultBackColor hold color resource IDs that are resolved through getResources().getColor.
     */
    private static int defaultStrokeWidth = 2;
    private static int defaultRoundRadius = 20;
    private static int defaultColor = R.color.checkred;
    private static int defaultBackColor = R.color.white;
    private static int defaultTextSize = 20;

    private String leftText;        // 左边按钮的文字
    private String rightText;       // 右边按钮的文字
    private int strokeWidth;        // 按钮边框宽度
    private int roundRadius;        // 按钮的圆角半径
    private int Color;              // 主色调
    private int textSize;           // 文字大小
    private int backColor;          // 背景颜色

    /**
     * These are static, so each SwitchButton that is constructed overwrites them; they are used
     * only inside the constructor's width-balancing step.
     */
    private static float leftsize;
    private static float rightsize;
    private static int pix;

    /**
     * False while the left segment is highlighted and true while the right one is; the touch
     * handler and reSetStatus keep it in step with the backgrounds.
     */
    private boolean isChange = false;

    public SwitchButton(Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.switch_button, this, true);

        // The indices below are positions in the SwitchButton styleable array: 0 text size, 1 left
        // text, 2 right text, 3 stroke width, 4 radius, 5 color, 6 background color; absent
        // attributes fall back to the static defaults, and absent strings come back null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton, 0, 0);

        tvLeft = (TextView) findViewById(R.id.switch_button_left_text);
        tvRight = (TextView) findViewById(R.id.switch_button_right_text);
        llLeft = (LinearLayout) findViewById(R.id.switch_button_left);
        llRight = (LinearLayout) findViewById(R.id.switch_button_right);
        llBtnChange = (LinearLayout) findViewById(R.id.switch_button_change);

        leftText = typedArray.getString(1);
        rightText = typedArray.getString(2);
        strokeWidth = typedArray.getInt(3, defaultStrokeWidth);
        roundRadius = typedArray.getInt(4, defaultRoundRadius);
        Color = typedArray.getColor(5, getResources().getColor(defaultColor));
        textSize = typedArray.getInt(0, defaultTextSize);
        backColor = typedArray.getColor(6, getResources().getColor(defaultBackColor));

        // 设置整个外框
        gdStroke = new GradientDrawable();
        gdStroke.setColor(backColor);
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so the whole frame is rounded evenly.
        gdStroke.setCornerRadii(new float[]{roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius});
        gdStroke.setStroke(strokeWidth, Color);
        llBtnChange.setBackground(gdStroke);
        // 设置左边按钮
        gdLeft = new GradientDrawable();
        gdLeft.setColor(Color);
        // Only the top-right pair is zero, so that corner stays square; with radius 20 the array
        // is 20,20,0,0,20,20,20,20.
        gdLeft.setCornerRadii(new float[]{roundRadius, roundRadius, 0, 0, roundRadius, roundRadius, roundRadius, roundRadius});
        // This starting state matches isChange false: the left segment is filled with the main
        // color and the right one has no background.
        llRight.setBackground(null);
        llLeft.setBackground(gdLeft);

        // 设置文字
        if (leftText != null && rightText != null) {
            tvLeft.setText(leftText);
            tvRight.setText(rightText);
        }
        //设置文字大小
        if (textSize != 0) {
            tvLeft.setTextSize(textSize);
            tvRight.setTextSize(textSize);
        }
        // 设置文字颜色
        tvLeft.setTextColor(backColor);
        tvRight.setTextColor(Color);

        // Each label is measured at its view's pixel text size so that the narrower segment can be
        // padded out to the wider one's width.
        Paint paint = new Paint();
        Paint paint01 = new Paint();
        paint.setTextSize(tvLeft.getTextSize());
        paint01.setTextSize(tvRight.getTextSize());
        leftsize = paint.measureText(tvLeft.getText().toString());
        rightsize = paint01.measureText(tvRight.getText().toString());
        // The cast happens before the division, so the halving is integer: labels of 120.6 and
        // 80.0 px give 40.6, which casts to 40, then 20 px on each side of the narrower label.
        pix = (int) Math.abs(leftsize - rightsize) / 2;
        // Padding goes on whichever label is narrower; with equal widths pix is 0 and goes on the
        // left.
        if (leftsize > rightsize) {
            tvRight.setPadding(pix, 0, pix, 0);
        } else {
            tvLeft.setPadding(pix, 0, pix, 0);
        }

        //设置点击切换按钮颜色
        click();
    }

    /**
     * Only the constructor reads leftText, rightText, strokeWidth and textSize.
     */
    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setRoundRadius(int roundRadius) {
        this.roundRadius = roundRadius;
    }

    /**
     * Takes a color resource ID, not a color value; the resolved color is read by later repaints
     * in the touch handler and in reSetStatus.
     */
    public void setColor(int Color) {
        this.Color = getResources().getColor(Color);
    }

    /**
     * Also takes a color resource ID; later repaints use it for the selected segment's text color.
     */
    public void setBackColor(int backColor) {
        this.backColor = getResources().getColor(backColor);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void onClickListener(SwitchButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Calls onRightClickListener without a null check, so a listener must be registered first; it
     * then restores the constructor's left-selected look and clears isChange.
     */
    public void reSetStatus() {
        listener.onRightClickListener();
        // 设置左边按钮
        gdLeft = new GradientDrawable();
        gdLeft.setColor(Color);
        gdLeft.setCornerRadii(new float[]{roundRadius, roundRadius, 0, 0, roundRadius, roundRadius, roundRadius, roundRadius});
        llRight.setBackground(null);
        llLeft.setBackground(gdLeft);
        tvLeft.setTextColor(backColor);
        tvRight.setTextColor(Color);
        isChange = false;
    }


    /**
     * Set through onClickListener; while it is null, taps neither toggle nor repaint.
     */
    private SwitchButtonClickListener listener; // 点击切换的监听

    /**
     * 实现切换按钮的点击事件
     */
    private void click() {

        // Acts only on ACTION_UP, and returns true for every event so that the frame keeps
        // receiving the gesture through to the release.
        llBtnChange.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (listener != null) {
                            // From the left-selected state a release reports onLeftClickListener
                            // and moves the highlight right; from the right-selected state it
                            // reports onRightClickListener and moves the highlight back.
                            if (!isChange) {
                                // 监听点击左边
                                listener.onLeftClickListener();

                                // 设置右边按下样式
                                gdRight = new GradientDrawable();
                                gdRight.setColor(Color);
                                // Only the bottom-left pair is zero, so the right segment's
                                // bottom-left corner is square.
                                gdRight.setCornerRadii(new float[]{roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, 0, 0});
                                llLeft.setBackground(null);
                                llRight.setBackground(gdRight);
                                tvLeft.setTextColor(Color);
                                tvRight.setTextColor(backColor);

                                isChange = true;
                            } else {
                                // 监听点击右边
                                listener.onRightClickListener();
                                // 设置左边按钮
                                gdLeft = new GradientDrawable();
                                gdLeft.setColor(Color);
                                gdLeft.setCornerRadii(new float[]{roundRadius, roundRadius, 0, 0, roundRadius, roundRadius, roundRadius, roundRadius});
                                llRight.setBackground(null);
                                llLeft.setBackground(gdLeft);
                                tvLeft.setTextColor(backColor);
                                tvRight.setTextColor(Color);

                                isChange = false;
                            }
                        }
                        break;
                }
                return true;
            }

        });


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
}
