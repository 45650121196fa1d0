/*
 * Tracks one pending back press per activity. onKeyDown arms a flag and shows the toast. A delayed
 * runnable on the main thread disarms the flag after EXIT_INTERVAL_MS. A second back while the
 * flag is armed cancels the runnable and finishes the activity. The activity must forward its
 * onKeyDown to this helper for any of it to work.
 */
package com.ixdano.wkw.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * "Press back twice to exit": the first back shows a hint, a second back within
 * EXIT_INTERVAL_MS finishes the activity. Any other key is not handled.
 */
public class DoubleClickExitHelper {

    /**
     * Example: back at 0 ms shows the hint and back at 1500 ms exits; back at 2500 ms instead
     * finds the flag already reset and shows the hint again.
     */
    private static final long EXIT_INTERVAL_MS = 2000;

    private final Activity mActivity;
    /**
     * Bound to the main looper, so the reset runs on the UI thread that also reads and writes
     * isOnKeyBacking.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean isOnKeyBacking;
    private Toast mBackToast;

    /**
     * Posted after each first press; it closes the window for a second press and hides the hint.
     */
    private final Runnable onBackTimeRunnable = new Runnable() {
        @Override
        public void run() {
            isOnKeyBacking = false;
            if (mBackToast != null) {
                mBackToast.cancel();
            }
        }
    };

    public DoubleClickExitHelper(Activity activity) {
        mActivity = activity;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Returning false leaves every other key to the activity's own handling.
            return false;
        }
        if (isOnKeyBacking) {
            // Removed so the pending reset cannot fire after the activity has been told to finish.
            mHandler.removeCallbacks(onBackTimeRunnable);
            if (mBackToast != null) {
                mBackToast.cancel();
            }
            isOnKeyBacking = false;
            mActivity.finish();
        } else {
            isOnKeyBacking = true;
            // A single Toast is created and reused, so repeated first presses show the same toast
            // rather than stacking new ones.
            if (mBackToast == null) {
                mBackToast = Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT);
            }
            mBackToast.show();
            mHandler.postDelayed(onBackTimeRunnable, EXIT_INTERVAL_MS);
        }
        // True consumes the back key in both branches, so the default back action never runs.
        return true;
    }
}
