/*
 * Shows a full-screen, three-page guide pager unless SharedUtils reports a locked flag under the
 * key NAME, in which case it opens ActivityMainView and finishes. Each guide page is a
 * BasciFragment registered through addGuide, which records the page's child view ids under its
 * root view id. ViewPagerTransFormer reads that map to shift the children at decreasing speeds
 * while pages scroll. The static basciFragment, set from the position the pager reports while
 * scrolling, decides whose id list the transformer uses. Window focus changes, and scrolling while
 * position is 1, post MessageEvents over EventBus for the guide fragments to react to.
 */
package com.ixdano.wkw.activity.login;

import android.animation.ArgbEvaluator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.ixdano.wkw.R;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.mywidget.CirclePageIndicator;
import com.ixdano.wkw.utils.mywidget.MyViewPager;
import com.ixdano.wkw.utils.util.SharedUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面
 */
public class ActivitySplash extends FragmentActivity {
    /**
     * Shared by the transformer and the page listener; its root id selects the entry of
     * mLayoutViewIdsMap to animate. Being static, it outlives this activity instance.
     */
    private static BasciFragment basciFragment;
    public static String NAME = "Splash";
    FragmentAdapter adapter;
    @Bind(R.id.viewPager)
    MyViewPager viewPager;
    @Bind(R.id.indicator)
    CirclePageIndicator indicator;
    /**
     * Root view id of each guide page mapped to its child ids, in the order the transformer shifts
     * them; filled by addGuide.
     */
    SparseArray<int[]> mLayoutViewIdsMap = new SparseArray<int[]>();
    //    场景系数
    final float PARALLAX_COEFFICIENT = 1.2f;
    //    距离系数
    final float DISTANCE_COEFFICIENT = 0.8f;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or Android throws; the fullscreen
        // flag hides the status bar for the guide.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash);
        // Fills viewPager and indicator through the ViewBinder; initParams needs both to be
        // non-null.
        ButterKnife.bind(this);
        // 已看过引导页时直接进入主界面
        if (SharedUtils.getTaskLockedBollean(this, NAME)) {
            Intent intent = new Intent(this, ActivityMainView.class);
            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back from the main view does
            // not return here.
            finish();
        } else {
            initParams();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this activity's resume and pause to JPush; paired with the call in onPause.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fires on every focus change, gained or lost, with id 0x402. FragmentSplash01 answers by
        // rebuilding and starting its entrance animations, so they begin once the window is
        // showing.
        EventBus.getDefault().post(new MessageEvent(0x402, 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Order matters: pages are added before the adapter is attached. getCount feeds both the
     * offscreen limit and the listener's scroll width.
     */
    protected void initParams() {

        adapter = new FragmentAdapter(getSupportFragmentManager());
        addGuide(FragmentSplash01.newInstance());
        addGuide(FragmentSplash02.newInstance());
        addGuide(FragmentSplash03.newInstance());
        // Seeds the transformer with page 0, so the first frames before any scroll already have an
        // id list.
        basciFragment = (BasciFragment) adapter.getItem(0);
        // With 3 pages the limit is 4, so every page stays alive and its views stay findable.
        viewPager.setOffscreenPageLimit(adapter.getCount() + 1);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new OnPageChangeListener());
        // The first child moves 1.2 × page width × position, and each further child moves 0.8 of
        // the previous child's factor.
        viewPager.setPageTransformer(true, new ViewPagerTransFormer(1.2f, 0.8f));
        indicator.setViewPager(viewPager);
        indicator.setCurrentItem(0);
        // density turns dp into pixels: a radius of 3 dp is 6 px at density 2.0.
        final float density = getResources().getDisplayMetrics().density;
        indicator.setBackgroundColor(getResources().getColor(R.color.white));
        indicator.setRadius(3f * density);
        indicator.setPageColor(getResources().getColor(R.color.lightgray));
        indicator.setFillColor(getResources().getColor(R.color.primary));
        indicator.setStrokeWidth(0);
    }

    /**
     * Keeps pages in a list in insertion order. getItem returns the stored instance rather than
     * building one, so the order of addItem calls sets each page's position.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addItem(Fragment fragment) {
            this.fragments.add(fragment);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Registers a page with the adapter and in mLayoutViewIdsMap; two pages sharing a root id
     * would overwrite each other's id list.
     */
    private void addGuide(BasciFragment fragment) {
        adapter.addItem(fragment);
        mLayoutViewIdsMap.put(fragment.getRootViewId(), fragment.getChildViewIds());
    }

    private class ViewPagerTransFormer implements ViewPager.PageTransformer {
        float parallaxCoefficient;
        float distanceCoefficient;

        public ViewPagerTransFormer(float parallaxCoefficient, float distanceCoefficient) {
            this.parallaxCoefficient = parallaxCoefficient;
            this.distanceCoefficient = distanceCoefficient;
        }

        @TargetApi(11)
        @Override
        public void transformPage(View page, float position) {
            // Starting factor: for a 1080 px page it is 1296, and it is multiplied by position,
            // which runs from -1 to 1 across the visible range.
            float scrollXOffset = page.getWidth() * parallaxCoefficient;
            if (basciFragment != null) {
                // The id list comes from basciFragment, not from page. On a page without those
                // ids, findViewById returns null and nothing moves.
                int[] layer = mLayoutViewIdsMap.get(basciFragment.getRootViewId());
                if (layer != null) {
                    for (int id : layer) {
                        View view = page.findViewById(id);
                        if (view != null) {
                            view.setTranslationX(scrollXOffset * position);
                        }
                        // Decays even when a view was missing, so each child's speed stays tied to
                        // its array index: 1296, 1036.8, 829.4, ...
                        scrollXOffset *= distanceCoefficient;
                    }
                }
            }
        }
    }

    private class OnPageChangeListener implements ViewPager.OnPageChangeListener {
        String[] mGuideTips;
        ArgbEvaluator mColorEvaluator = new ArgbEvaluator();
        /**
         * Initialised when initParams builds the listener, after the pages are added, so the total
         * is screen width × 3.
         */
        int mPageWidth = getWindowManager().getDefaultDisplay().getWidth();
        int mTotalScrollWidth = mPageWidth * adapter.getCount();
        int mGuideStartBackgroundColor = getResources().getColor(R.color.white);
        int mGuideEndBackgroundColor = getResources().getColor(R.color.lightgray);


        @TargetApi(11)
        public OnPageChangeListener() {
        }

        @Override
        public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
            // position is the page at the left edge during a drag, so a swipe from page 0 to 1
            // reports 0 until page 1 reaches the edge.
            switch (position) {
                case 0:
                    basciFragment = (BasciFragment) adapter.getItem(0);
                    break;
                case 1:
                    basciFragment = (BasciFragment) adapter.getItem(1);
                    // Posted on every scroll callback while position is 1, so a 0x403 handler can
                    // receive it many times per swipe.
                    EventBus.getDefault().post(new MessageEvent(0x403, 0));
                    break;
                case 2:
                    basciFragment = (BasciFragment) adapter.getItem(2);
                    break;
                case 3:
                    basciFragment = (BasciFragment) adapter.getItem(3);
                    break;
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mGuideTips != null && mGuideTips.length > position) {
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
