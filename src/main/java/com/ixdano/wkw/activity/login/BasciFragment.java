/*
 * Ties the bus subscription to the view rather than to the fragment. It starts at the end of
 * onCreateView and ends in onDestroyView, so a fragment without a view gets no events. The
 * progress helpers reach the host through getMyActivity and do nothing once it is gone, and
 * showToast checks the context it is given.
 */
package com.ixdano.wkw.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.ixdano.wkw.activity.book.BaseAppCompatActivity;
import com.ixdano.wkw.utils.event.MessageEvent;

import de.greenrobot.event.EventBus;

/**
 * Base fragment: onCreateView inflates getLayoutId(), binds the @Bind fields to it, then calls
 * findViewById(view) and initParams(). While its view exists the fragment is subscribed to the
 * event bus. getRootViewId() and getChildViewIds() name the views the guide pages move in
 * parallax.
 */
public abstract class BasciFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Binding comes before findViewById and initParams, so both can already use the bound
        // fields.
        ButterKnife.bind(this, view);
        findViewById(view);
        initParams();
        // EventBus throws when an object that is already subscribed is registered again, so this
        // check lets onCreateView run again without that failure.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * The host screen; the cast fails if the host is not a BaseAppCompatActivity.
     */
    public BaseAppCompatActivity getMyActivity() {
        return (BaseAppCompatActivity) getActivity();
    }

    /**
     * Shows the host screen's loading dialog.
     */
    public void showProgress() {
        BaseAppCompatActivity activity = getMyActivity();
        if (activity != null) {
            activity.showProgress();
        }
    }

    /**
     * Closes the host screen's loading dialog; nothing happens once the fragment is detached.
     */
    public void dismissProgress() {
        BaseAppCompatActivity activity = getMyActivity();
        if (activity != null) {
            activity.dismissProgress();
        }
    }

    /**
     * Shows a toast when context is a BaseAppCompatActivity that has not been destroyed; any other
     * context drops it.
     */
    public void showToast(Context context, String text, int duration) {
        if (context instanceof BaseAppCompatActivity
                && !((BaseAppCompatActivity) context).isActivityDestroyed()) {
            Toast.makeText(context, text, duration).show();
        }
    }

    public abstract int getLayoutId();

    protected abstract void findViewById(View view);

    protected abstract void initParams();

    /**
     * Abstract so that every fragment has a handler; registration fails for a subscriber that has
     * none.
     */
    public abstract void onEventMainThread(MessageEvent event);

    /**
     * Pages outside the guide have no use for these two and return an empty array and 0, as
     * FragmentTargetSelect does.
     */
    public abstract int[] getChildViewIds();

    public abstract int getRootViewId();
}
