/*
 * Built and wired by BasciFragment: findViewById keeps the picture and the start button, and
 * initParams loads the picture and sets the click handler. The guide host reads getRootViewId and
 * getChildViewIds to animate the page. It handles no events.
 */
package com.ixdano.wkw.activity.login;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdano.wkw.R;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.util.SharedUtils;

/**
 * Last guide page. Its button records the guide as seen under the name ActivitySplash checks,
 * so later launches skip the guide, and opens ActivityMainView.
 */
public class FragmentSplash03 extends BasciFragment implements View.OnClickListener {

    private ImageView ivSplash03TopLeft;
    private View btnStart;

    public static FragmentSplash03 newInstance() {
        FragmentSplash03 fragment = new FragmentSplash03();
        return fragment;
    }

    @Override
    protected void findViewById(View view) {
        ivSplash03TopLeft = (ImageView) view.findViewById(R.id.tv_splash03_top_left);
        btnStart = view.findViewById(R.id.btn_splash03_start);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_splash03;
    }

    @Override
    protected void initParams() {
        ImageLoader.getInstance().displayImage("drawable://2130837927", ivSplash03TopLeft, ApplicationTemplate
                .getSplashImageDisplayImageOptions());
        btnStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The flag is saved before the main screen starts, and ActivitySplash reads it under the
        // same NAME key.
        SharedUtils.setTaskLockedBollean(getActivity(), true, ActivitySplash.NAME);
        startActivity(new Intent(getActivity(), ActivityMainView.class));
        // The guide's host is closed so that Back from the main screen does not return to it.
        getActivity().finish();
    }

    @Override
    public void onEventMainThread(MessageEvent event) {

    }

    @Override
    public int[] getChildViewIds() {
        // The order sets parallax depth: the caption moves faster than the button.
        return new int[]{R.id.tv_splash03_top_left, R.id.btn_splash03_start};
    }

    @Override
    public int getRootViewId() {
        return R.id.splash03;
    }
}
