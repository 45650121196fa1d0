/*
 * Stand-in for MaterialDesign's ProgressDialog (com.gc.materialdesign.widgets.ProgressDialog),
 * written from this project's callers: a small dialog built in code with a spinning progress
 * indicator and a title text; show, dismiss and isShowing come from android.app.Dialog.
 */
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialog extends android.app.Dialog {

    private final TextView mTitleView;

    public ProgressDialog(Context context, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(2 * density);
        root.setBackground(background);

        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        root.addView(spinner);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(16);
        mTitleView.setTextColor(0xDE000000);
        mTitleView.setPadding(pad, 0, 0, 0);
        mTitleView.setText(title);
        root.addView(mTitleView);

        setContentView(root);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
