/*
 * Paints the same filled right triangle as DrawView, anchored at the top-left corner, only in a
 * different translucent colour. The shape depends on the value dip2px gives for 400, not on the
 * view's own size.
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

public class DrawViewDown extends View {

    public DrawViewDown(Context context, AttributeSet attrs) {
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
        int color = Color.argb(200, 0, 231, 125);
        p.setStyle(Paint.Style.FILL);
        p.setColor(color);

        Path path = new Path();

        DensityUtil densityUtil = new DensityUtil();
        int height = densityUtil.dip2px(this.getContext(), 400) / 2;

        path.moveTo(0, 0);
        path.lineTo(0, height);
        // Closing the path joins this point back to the origin, so the triangle's legs are height
        // and 1.25 × height.
        path.lineTo(height + height / 4, 0);

        path.close();
        canvas.drawPath(path, p);
    }


}
