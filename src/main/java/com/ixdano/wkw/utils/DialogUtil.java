/*
 * Shows modal message dialogs and one shared progress dialog, kept in static fields. showMessage
 * builds a non-cancelable dialog whose buttons run the caller's listeners and then dismiss it;
 * notice, error and connectError are presets of it. connectError ties the dialogs to a network
 * retry: Retry opens the progress dialog and resends the request with it, and Cancel closes it and
 * posts an EventBus message. showProgress and dismissProgress manage that shared progress dialog,
 * so each show is expected to be paired with a dismiss.
 */
package com.ixdano.wkw.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.widgets.Dialog;
import com.ixdano.wkw.activity.book.BaseAppCompatActivity;
import com.ixdano.wkw.net.Request;
import com.ixdano.wkw.net.ResponseListener;
import com.ixdano.wkw.utils.event.MessageEvent;

import de.greenrobot.event.EventBus;

/**
 * 系统消息提示Dialog，通知，或错误提示
 *
 */
public final class DialogUtil {

    /**
     * Holds the most recently built message dialog, which getmDialog returns; each showMessage
     * call replaces it.
     */
    private static Dialog mDialog;
    private static ProgressDialog mProgressDlg = null;

    public static void showMessage(Context context, String title, String message, String confirmBtn, final String cancelButn,
            final View.OnClickListener confirmListener, final View.OnClickListener cancelListener) {
        // Nothing is shown for an activity that is finishing or destroyed.
        if (!isContextActitve(context)) return;
        mDialog = new Dialog(context, title, message);
        // The listeners dismiss this local reference, so they close their own dialog even after a
        // later call replaces mDialog.
        final Dialog dialog = mDialog;
        if (cancelButn != null) {
            mDialog.addCancelButton(cancelButn);
        }
        // Back presses and outside touches do not close the dialog, so only its buttons end it.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        ButtonFlat acceptButton = mDialog.getButtonAccept();
        acceptButton.setText(confirmBtn);
        mDialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        mDialog.setOnCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dialog.dismiss();
            }
        });

    }

    public static Dialog getmDialog() {
        return mDialog;
    }

    public static void notice(Context context, String message) {
        DialogUtil.showMessage(context, "提示", message, "确认", null, null, null);
    }

    public static void error(Context context, String message) {
        DialogUtil.showMessage(context, "发生错误啦", message, "确认", null, null, null);
    }

    public static void connectError(final Context context, String message, final ResponseListener responseListener, final Request request) {
        DialogUtil.showMessage(context, "发生错误啦", message, "重试", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showProgress(context);
                // Passes the shared progress dialog that showProgress just set up, so the request
                // can end the loading state.
                request.send(mProgressDlg, request, context, responseListener);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling also clears any loading state before the screen is told to show its
                // button again.
                DialogUtil.dismissProgress(context);
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_SHOW_BUTTON, 0));
            }
        });
    }

    public static void showProgress(Context context) {
        // One progress dialog is shared; a dialog that is not showing is rebuilt with the caller's context.
        if (mProgressDlg == null || !mProgressDlg.isShowing()) {
            mProgressDlg = new ProgressDialog(context, " 加载中...");
        }
        if (!mProgressDlg.isShowing()) {
            if (isContextActitve(context)) {
                mProgressDlg.show();
            }
        }
    }

    public static void dismissProgress(Context context) {
        // Nulling the field makes the next showProgress build a new dialog with the caller's
        // context.
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
    }

    /**
     * Callers must pass an Activity, because both branches cast the context to Activity. Only
     * BaseAppCompatActivity also reports whether it is destroyed.
     */
    private static boolean isContextActitve(Context context) {
        boolean isFinishing = false, isDestoryed = false;
        if (context instanceof BaseAppCompatActivity) {
            isFinishing = ((Activity) context).isFinishing();
            isDestoryed = ((BaseAppCompatActivity) context).isActivityDestroyed();
        } else {
            isFinishing = ((Activity) context).isFinishing();
        }
        return !isFinishing && !isDestoryed;
    }
}
