/*
 * Provides the second guide page: initParams loads three drawables into its image views with
 * ImageLoader's shared splash options. The two id methods tell ActivitySplash which root and
 * children its page transformer shifts. It takes no action on MessageEvents.
 */
package com.ixdano.wkw.activity.login;

import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdano.wkw.R;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.utils.event.MessageEvent;

public class FragmentSplash02 extends BasciFragment {

    @Bind(R.id.iv_splash_02_01)
    ImageView ivSplash01;
    @Bind(R.id.iv_splash_02_02)
    ImageView ivSplash02;
    //    左上角的字
    @Bind(R.id.tv_splash02_top_left)
    ImageView ivSplash02TopLeft;

    public static FragmentSplash02 newInstance() {
        FragmentSplash02 fragment = new FragmentSplash02();
        return fragment;
    }

    @Override
    protected void findViewById(View view) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.splash02;
    }

    @Override
    protected void initParams() {
        ImageLoader.getInstance().displayImage("drawable://2130838484", ivSplash01, ApplicationTemplate
                .getSplashImageDisplayImageOptions());
        ImageLoader.getInstance().displayImage("drawable://2130838485", ivSplash02, ApplicationTemplate
                .getSplashImageDisplayImageOptions());
        ImageLoader.getInstance().displayImage("drawable://2130837927", ivSplash02TopLeft, ApplicationTemplate
                .getSplashImageDisplayImageOptions());
    }

    @Override
    public void onEventMainThread(MessageEvent event) {

    }

    @Override
    public int[] getChildViewIds() {
        // Ids are in parallax order, fastest first. tv_splash02_top and tv_splash02_Bottom are not
        // bound here; the transformer looks them up by id in the page and skips any that are
        // absent.
        return new int[]{R.id.iv_splash_02_01, R.id.iv_splash_02_02, R.id.tv_splash02_top_left, R.id.tv_splash02_top,
                R.id.tv_splash02_Bottom};
    }

    @Override
    public int getRootViewId() {
        // Key for this page's id list in ActivitySplash; it must differ from the first page's root
        // id.
        return R.id.splash02;
    }
}
