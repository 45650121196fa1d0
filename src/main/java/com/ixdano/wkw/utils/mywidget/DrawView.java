/*
 * Draws a filled, translucent right triangle in the view's top-left corner on every onDraw pass.
 * Its corners are the origin, a point height pixels down the left edge and a point 1.25 times
 * height along the top edge.
 */
package com.ixdano.wkw.utils.mywidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ixdano.wkw.utils.util.DensityUtil;

public class DrawView extends View {

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint p = new Paint(); //创建画笔
        p.setAntiAlias(true);
        p.setColor(Color.BLUE);//设置绘制颜色
        p.setStyle(Paint.Style.STROKE);//设置画笔类型
        p.setStrokeWidth((float) 3.0);//设置线宽
        int color = Color.argb(200,0,187,251);
        p.setStyle(Paint.Style.FILL);
        p.setColor(color);

        Path path = new Path();

        DensityUtil densityUtil = new DensityUtil();
        // For example, if dip2px returns 800 for 400, height is 400 and the top-edge corner lands
        // at x = 400 + 400 / 4 = 500.
        int height = densityUtil.dip2px(this.getContext(), 400) / 2;

        path.moveTo(0, 0);
        path.lineTo(0, height);
        path.lineTo(height + height / 4, 0);

        path.close();
        canvas.drawPath(path, p);
    }


}
