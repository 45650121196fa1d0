/*
 * Dialog subclass of the rey material Dialog with no behavior of its own; both constructors and
 * onCreate only forward to the parent class.
 */
package com.ixdano.wkw.activity.book;

import android.content.Context;

import com.rey.material.app.Dialog;

public class FinishCheckBookDialog extends Dialog {
    public FinishCheckBookDialog(Context context) {
        super(context);
    }

    public FinishCheckBookDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }
}
