/*
 * Shows a bold white title on a rounded, solid-coloured background. The constructor inflates the
 * flow_title layout into this view and reads text, colour, stroke width, corner radius and text
 * size from the FlowTitle styleable by index. setTitleParameter later replaces the text and colour
 * and rebuilds the background using the stroke width, radius and text size read at construction.
 */
package com.ixdano.wkw.utils.mywidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdano.wkw.R;

public class FlowTitle extends LinearLayout {

    /** 边框宽度 */
    private int defaultStrokeWidth = 2;

    /** 圆角半径 */
    private int defaultRoundRadius = 20;

    /** 默认颜色 */
    private int defaultColor = R.color.orange;

    /**字体大小*/
    private int defaultTextSize = 15;

    private GradientDrawable gdStroke;

    private LinearLayout llTitle;
    private TextView tvContent;

    private String text;
    private int Color;
    private int strokeWidth;
    private int roundRadius;
    private int textSize;

    public FlowTitle(Context context) {
        super(context);

    }



    //构造函数
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public FlowTitle(Context context, AttributeSet attrs) {
        super(context, attrs);

        setGravity(Gravity.CENTER);
        //虚拟化
        LayoutInflater.from(context).inflate(R.layout.flow_title, this, true);

        //获取属性
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlowTitle, 0, 0);
        tvContent = (TextView) findViewById(R.id.text);
        llTitle = (LinearLayout) findViewById(R.id.title);


        if(text == null && Color == 0) {
            // The indices used here map to 0 text size, 1 text, 2 stroke width, 3 corner radius
            // and 4 colour; missing numeric attributes fall back to the default fields.
            text = array.getString(1);
            Color = array.getColor(4, getResources().getColor(defaultColor));
        }

        strokeWidth = array.getInt(2, defaultStrokeWidth);
        roundRadius = array.getInt(3, defaultRoundRadius);
        textSize = array.getInt(0, defaultTextSize);

        gdStroke = new GradientDrawable();
        gdStroke.setColor(Color);
        // The eight values are one x/y pair per corner, all set to the same radius. Fill and
        // stroke share one colour, so the border blends into the fill.
        gdStroke.setCornerRadii(new float[] { roundRadius, roundRadius, roundRadius, roundRadius,
                roundRadius, roundRadius, roundRadius, roundRadius });
        gdStroke.setStroke(strokeWidth, Color);
        // setBackground needs API level 16, hence the JELLY_BEAN target on this constructor.
        llTitle.setBackground(gdStroke);

        tvContent.setText(text);
        tvContent.setTextColor(getResources().getColor(R.color.white));
        tvContent.setTextSize(textSize);
        tvContent.getPaint().setFakeBoldText(true);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setTitleParameter (String title, int color) {
        // The color argument is a colour resource id, not a colour value; it is resolved here
        // before the new background is built.
        Color = getResources().getColor(color);

        gdStroke = new GradientDrawable();
        gdStroke.setColor(Color);
        gdStroke.setCornerRadii(new float[] { roundRadius, roundRadius, roundRadius, roundRadius,
                roundRadius, roundRadius, roundRadius, roundRadius });
        gdStroke.setStroke(strokeWidth, Color);
        llTitle.setBackground(gdStroke);

        tvContent.setText(title);
        tvContent.setTextColor(getResources().getColor(R.color.white));
        tvContent.setTextSize(textSize);
        tvContent.getPaint().setFakeBoldText(true);

        invalidate();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
