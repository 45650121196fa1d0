/*
 * Fragment base with the same progress and toast helpers as BaseAppCompatActivity, all working
 * through the host activity. getMyActivity casts that host to BaseAppCompatActivity, so any other
 * host activity makes the cast throw.
 */
package com.ixdano.wkw.activity.book;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.gc.materialdesign.widgets.ProgressDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.ixdano.wkw.R;
import com.ixdano.wkw.net.Request;

/**
 * Fragment counterpart of BaseAppCompatActivity. It uses the materialdesign ProgressDialog, not
 * the one in com.ixdano.wkw.utils.
 */
public class BaseFragment extends Fragment {

    public boolean destroyFlag = false;
    public ProgressDialog mProgressDlg;
    private Request request = null;
    private View headerView;

    public BaseAppCompatActivity getMyActivity(){
        return (BaseAppCompatActivity)super.getActivity();
    }

    /**
     * 统一toast处理类 之后可以扩展
     * @param context
     * @param text
     * @param l
     */
    public void showToast(Context context, String text, int l){
        // Shows nothing unless context is a BaseAppCompatActivity that has not been destroyed; any
        // other context is ignored silently.
        if(context!=null && context instanceof BaseAppCompatActivity){
            boolean isDestory = ((BaseAppCompatActivity) context).isActivityDestroyed();
            if(!isDestory)
                Toast.makeText(context, text, l).show();
        }
    }
    public void setInsets(View view) {
        // Runs only on API 19 exactly, unlike the activity's 19-and-above check, and adds no extra
        // top pixels; left padding is set to 0.
        if (Build.VERSION.SDK_INT == 19) {
            SystemBarTintManager tintManager = new SystemBarTintManager(getMyActivity());
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            if (view.getPaddingTop() == 0) // onCreate重建时不重复加padding
                view.setPadding(0, config.getPixelInsetTop(true), config.getPixelInsetRight(), config.getPixelInsetBottom());
        }

    }
    public void showProgress() {
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(getMyActivity(), getString(R.string.loading));
        }
        // The dialog is built against the host activity, and showing is skipped while that
        // activity is finishing or destroyFlag is set.
        if (!getMyActivity().isFinishing() && !destroyFlag) {
            if (!mProgressDlg.isShowing() )
                mProgressDlg.show();
        }
    }


    public void dismissProgress() {
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
            mProgressDlg.dismiss();
            request = null;
        }
    }
}
