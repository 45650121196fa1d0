/*
 * Stand-in for MaterialDesign's ButtonFlat (com.gc.materialdesign.views.ButtonFlat), written from
 * this project's callers: a flat text button (no fill) that shows its text (android:text or
 * setText) and reports clicks through the usual View listener.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {

    public ButtonFlat(Context context) {
        super(context);
        init();
    }

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonFlat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // No ripple is drawn on touch here, unlike MaterialDesign's ButtonFlat.
        setBackgroundColor(Color.TRANSPARENT);
        setAllCaps(false);
    }
}
