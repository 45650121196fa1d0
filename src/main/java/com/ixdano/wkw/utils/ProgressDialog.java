/*
 * Dialog built in code with no layout file. The constructor lays out a ProgressBar beside a
 * TextView and keeps the TextView, so setTitle can later rewrite the text while the dialog is
 * showing.
 */
package com.ixdano.wkw.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner and one line of text. The back key cancels it (the activity's cancel
 * listener then cancels its request); a touch outside does not. setTitle replaces the text, so
 * BaseAppCompatActivity.setProgress can show the upload percentage in it.
 */
public class ProgressDialog extends Dialog {

    private final TextView messageView;

    public ProgressDialog(Context context, String message) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels for this screen; at a density of 2.0 it gives 32 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        // Left padding only, to space the text away from the spinner.
        messageView.setPadding(padding, 0, 0, 0);
        messageView.setText(message);
        layout.addView(messageView);
        setContentView(layout);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The window has no title bar, so the title is shown as the message instead.
     */
    @Override
    public void setTitle(CharSequence title) {
        messageView.setText(title);
    }
}
