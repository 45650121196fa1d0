/*
 * Stand-in for MaterialDesign's Dialog (com.gc.materialdesign.widgets.Dialog), written from this
 * project's callers: a dialog built in code with a title, a message, an accept button and an
 * optional cancel button (addCancelButton). A button click runs its listener, if one is set, and
 * then closes the dialog.
 */
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;

public class Dialog extends android.app.Dialog {

    private final TextView mTitleView;
    private final TextView mMessageView;
    private final ButtonFlat mButtonAccept;
    private final ButtonFlat mButtonCancel;
    private View.OnClickListener mOnAcceptListener;
    private View.OnClickListener mOnCancelListener;

    public Dialog(Context context, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(24 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, Math.round(8 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(2 * density);
        root.setBackground(background);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(19);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setTextColor(0xDE000000);
        mTitleView.setText(title);
        mTitleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        root.addView(mTitleView);

        mMessageView = new TextView(context);
        mMessageView.setTextSize(15);
        mMessageView.setTextColor(0x8A000000);
        mMessageView.setText(message);
        mMessageView.setPadding(0, Math.round(12 * density), 0, Math.round(12 * density));
        ScrollView scroll = new ScrollView(context);
        scroll.addView(mMessageView);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        mButtonCancel = new ButtonFlat(context);
        mButtonCancel.setVisibility(View.GONE);
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCancelListener != null) {
                    mOnCancelListener.onClick(v);
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        buttons.addView(mButtonCancel);
        mButtonAccept = new ButtonFlat(context);
        mButtonAccept.setText(android.R.string.ok);
        mButtonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAcceptListener != null) {
                    mOnAcceptListener.onClick(v);
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        buttons.addView(mButtonAccept);
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Shows the cancel button with the given label. */
    public void addCancelButton(String label) {
        mButtonCancel.setText(label);
        mButtonCancel.setVisibility(View.VISIBLE);
    }

    public ButtonFlat getButtonAccept() {
        return mButtonAccept;
    }

    public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
        mOnAcceptListener = listener;
    }

    public void setOnCancelButtonClickListener(View.OnClickListener listener) {
        mOnCancelListener = listener;
    }
}
