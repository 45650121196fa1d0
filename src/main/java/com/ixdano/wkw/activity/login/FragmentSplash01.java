/*
 * Provides the first guide page. initParams loads four drawables into its image views through
 * ImageLoader, and the entrance animation is built and started when a MessageEvent with id 0x402
 * arrives on the main thread. getRootViewId and getChildViewIds give ActivitySplash the layout
 * root and the ordered child ids its page transformer shifts. The animation objects live in static
 * fields that animation() creates, and startAnimation and cancelAnimation reuse them, so those two
 * may only run after animation().
 */
package com.ixdano.wkw.activity.login;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdano.wkw.R;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.utils.event.MessageEvent;

public class FragmentSplash01 extends BasciFragment {
    @Bind(R.id.iv_splash_01_01)
    ImageView ivSplash01;
    @Bind(R.id.iv_splash_01_02)
    ImageView ivSplash02;
    @Bind(R.id.iv_splash_01_03)
    ImageView ivSplash03;
    @Bind(R.id.splash01)
    LinearLayout splash01;
    @Bind(R.id.tv_splash01_top)
    TextView tvSplash01Top;
    //1号图顶部左边
    @Bind(R.id.tv_splash01_top_left)
    ImageView tvSplash01TopLeft;
    @Bind(R.id.tv_splash01_Bottom)
    TextView tvSplash01Bottom;

    /**
     * Static, so every instance of this fragment shares them, and each run of animation() replaces
     * them.
     */
    private static AlphaAnimation alphaAnimation;
    private static AlphaAnimation textAnimation;
    private static AnimationSet ivSplash01Set;
    private static AnimationSet ivSplash03Set;
    private static AnimationSet textSet;


    public static FragmentSplash01 newInstance() {
        FragmentSplash01 fragment = new FragmentSplash01();
        return fragment;
    }

    @Override
    protected void findViewById(View view) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash01;
    }

    @Override
    protected void initParams() {
        ImageLoader.getInstance().displayImage("drawable://2130838481", ivSplash01, ApplicationTemplate
                .getSplashImageDisplayImageOptions());
        ImageLoader.getInstance().displayImage("drawable://2130838482", ivSplash02, ApplicationTemplate
                .getSplashImageDisplayImageOptions());
        ImageLoader.getInstance().displayImage("drawable://2130838483", ivSplash03, ApplicationTemplate
                .getSplashImageDisplayImageOptions());
        ImageLoader.getInstance().displayImage("drawable://2130837927", tvSplash01TopLeft, ApplicationTemplate
                .getSplashImageDisplayImageOptions());


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void startAnimation() {
        alphaAnimation.startNow();
        textAnimation.startNow();
        ivSplash01Set.startNow();
        ivSplash03Set.startNow();
        textSet.startNow();
    }

    /**
     * Resets ivSplash01 to fully opaque before cancelling, so the image stays visible even if its
     * fade was cut short.
     */
    private void cancelAnimation() {
        ivSplash01.setAlpha(1.0f);
        alphaAnimation.cancel();
        textAnimation.cancel();
        ivSplash01Set.cancel();
        ivSplash03Set.cancel();
        textSet.cancel();
    }

    @Override
    public void onEventMainThread(MessageEvent event) {
        // ActivitySplash posts 0x402 on each window focus change, so the whole sequence is rebuilt
        // and restarted each time.
        if (event.messageid == 0x402) {
            animation();
        } else if (event.messageid == 0x403) {
        }
    }

    /**
     * Staggers the stages with start offsets: ivSplash02 fades in from 500 ms, ivSplash01 and the
     * texts from 1010 ms, and ivSplash03 from 2010 ms. Each lasts 1000 ms, so the sequence ends
     * near 3010 ms.
     */
    private void animation() {
        alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setStartOffset(500);
        alphaAnimation.setFillAfter(true);
        // post runs the start from the view's UI queue after the current callback returns.
        ivSplash02.post(new Runnable() {
            @Override
            public void run() {
                ivSplash02.startAnimation(alphaAnimation);
            }
        });

        // true shares the set's interpolator with its children, so the overshoot set below drives
        // the fades and the slide alike.
        ivSplash01Set = new AnimationSet(true);
        Animation inAnim = new AlphaAnimation(0, 1);
        // The offset uses the root's current width: with a 1080 px root, ivSplash01 starts 1080 px
        // above its place and drops in.
        Animation inAnim2 = new TranslateAnimation(0, 0, -splash01.getWidth(), 0);
        AlphaAnimation animation1_01 = new AlphaAnimation(0, 1);
        ivSplash01Set.addAnimation(inAnim);
        ivSplash01Set.addAnimation(inAnim2);
        ivSplash01Set.addAnimation(animation1_01);
        ivSplash01Set.setDuration(1000);
        ivSplash01Set.setStartOffset(1010);
        ivSplash01Set.setRepeatMode(AnimationSet.INFINITE);
        ivSplash01Set.setRepeatCount(0);
        ivSplash01Set.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.overshoot_interpolator));
        // fillAfter keeps the final, fully shown state after the end instead of snapping back.
        ivSplash01Set.setFillAfter(true);
        ivSplash01.post(new Runnable() {
            @Override
            public void run() {
                ivSplash01.startAnimation(ivSplash01Set);
            }
        });

        ivSplash03Set = new AnimationSet(true);
        // Horizontal and vertical slides combine, so ivSplash03 enters diagonally: with a 1080 px
        // root it starts at (+1080, -1080).
        Animation inAnim3 = new TranslateAnimation(splash01.getWidth(), 0, 0, 0);
        Animation inAnim4 = new TranslateAnimation(0, 0, -splash01.getWidth(), 0);
        AlphaAnimation animation_03 = new AlphaAnimation(0, 1);
        ivSplash03Set.addAnimation(inAnim3);
        ivSplash03Set.addAnimation(inAnim4);
        ivSplash03Set.addAnimation(animation_03);
        ivSplash03Set.setDuration(1000);
        ivSplash03Set.setStartOffset(2010);
        ivSplash03Set.setRepeatMode(AnimationSet.INFINITE);
        ivSplash03Set.setRepeatCount(0);
        ivSplash03Set.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.overshoot_interpolator));
        ivSplash03Set.setFillAfter(true);
        ivSplash03.post(new Runnable() {
            @Override
            public void run() {
                ivSplash03.startAnimation(ivSplash03Set);
            }
        });

        textAnimation = new AlphaAnimation(0, 1);
        textAnimation.setStartOffset(1010);
        textAnimation.setDuration(1000);
        // One AlphaAnimation instance drives all three text views, started at once rather than
        // posted.
        tvSplash01Top.startAnimation(textAnimation);
        tvSplash01Bottom.startAnimation(textAnimation);
        tvSplash01TopLeft.startAnimation(textAnimation);
    }

    @Override
    public int[] getChildViewIds() {
        // The order sets parallax depth in ActivitySplash's transformer: the first id moves
        // fastest, and each next one at 0.8 of the previous.
        return new int[]{R.id.iv_splash_01_01, R.id.iv_splash_01_02, R.id.iv_splash_01_03, R.id.tv_splash01_top_left,
                R.id.tv_splash01_top, R.id.tv_splash01_Bottom};
    }

    @Override
    public int getRootViewId() {
        // Key under which ActivitySplash stores the list above; it must be the root id of the
        // splash01 layout.
        return R.id.splash01;
    }

}
