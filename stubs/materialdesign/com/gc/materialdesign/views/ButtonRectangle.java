/*
 * Stand-in for MaterialDesign's ButtonRectangle (com.gc.materialdesign.views.ButtonRectangle),
 * written from this project's callers: a filled rectangular button that shows its text
 * (android:text or setText) and reports clicks through the usual View listener. A plain colour
 * given as android:background becomes the fill of a rounded rectangle drawn in code; the text is
 * white unless android:textColor says otherwise; a disabled button is drawn faded.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

public class ButtonRectangle extends Button {

    private static final int DEFAULT_FILL = 0xFF1E88E5;
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public ButtonRectangle(Context context) {
        super(context);
        init(null);
    }

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ButtonRectangle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        Drawable background = getBackground();
        int fill = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : DEFAULT_FILL;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fill);
        shape.setCornerRadius(2 * getResources().getDisplayMetrics().density);
        // A plain rounded fill with no touch ripple, unlike MaterialDesign's ButtonRectangle,
        // which animates a ripple when pressed.
        setBackground(shape);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textColor") == null) {
            setTextColor(Color.WHITE);
        }
        setGravity(Gravity.CENTER);
        setAllCaps(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
