/*
 * Hosts two child fragments in a swipeable pager with two radio-button tabs and an underline image
 * that slides between them. Checking a tab moves the pager, and selecting a page checks the
 * matching tab and recolours both labels, while onPageScrolled moves the underline by changing its
 * left margin. EventBus messages arrive on the main thread: a book-refresh message sets a flag,
 * and a first-resource message shows a one-off tooltip under the first tab until a
 * shared-preference flag is set by closing it. The view is inflated once and reused while the
 * instance is retained, and the current page is kept in a static field from onPause to onResume.
 */
package com.ixdano.wkw.activity.book;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdano.wkw.R;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.mywidget.MyViewPager;
import com.ixdano.wkw.utils.util.SharedUtils;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.tooltip.TooltipManager;

public class AppCheckInMainFragments extends BaseFragment {
    @SuppressWarnings("unused")
    private static final String TAG = AppCheckInMainFragments.class.getSimpleName();
    public static String MNAME = "AppCheckInMainFragments";
    /**
     * Tooltip id passed to TooltipManager.create in AppTooltip.
     */
    private static int APP = 1002;
    /**
     * Built once when the instance is created, and kept because the instance is retained. Page 0
     * is Fragment02 (the reading tab) and page 1 is Fragment01 (the hot tab), matching both
     * listeners below.
     */
    private Fragment[] fragmentArray = {
            AppCheckInMainFragment02.newInstance(),
            AppCheckInMainFragment01.newInstance(),
    };
    /**
     * Static, so every instance of this class shares it; onPause writes it and onResume reads it
     * back.
     */
    private static int lastIndex = 0;
    /**
     * Static references to the tab buttons of the most recently inflated view; onEventMainThread
     * needs reading to be set, so onCreateView must have run first.
     */
    public static RadioButton reading, hot;
    private ImageView imageView;// 动画图片
    private MyViewPager vp;
    /**
     * Set to true when a book-refresh message arrives.
     */
    private boolean ischanged = false;
    /**
     * screenWidth is filled by initTabLineWidth in pixels; currentIndex is the last selected page
     * and chooses the branch in onPageScrolled.
     */
    private int screenWidth, currentIndex;
    /**
     * Obtained in onCreateView, so AppTooltip can only run after the view has been created.
     */
    private static TooltipManager appTooltipManager;
    private RadioGroup group;
    private View view;


    public static AppCheckInMainFragments newInstance() {
        AppCheckInMainFragments fragment = new AppCheckInMainFragments();
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.app_chickinmain, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_checkin) {
            Intent intent = new Intent(getActivity(), AddObjectActivity.class);
            getActivity().startActivity(intent);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * EventBus calls this on the main thread for each MessageEvent posted, while this fragment is
     * registered between onCreateView and onDestroy. The refresh-tooltips case takes no action.
     */
    public void onEventMainThread(MessageEvent event) {
        if (event.messageid == MessageEvent.MESSAGE_BOOKREFRESH) {
            ischanged = true;
        }else if (event.messageid==MessageEvent.MESSAGE_REFRESHTOOLTIPS){

        }else if (event.messageid==MessageEvent.MESSAGE_FIRSTRESOURCE){
            // Posting to the button runs the tooltip after the pending layout pass, so
            // getLocationOnScreen in AppTooltip sees the button's laid-out position.
            reading.post(new Runnable() {
                @Override
                public void run() {
                    // The tooltip shows only while the flag stored under Fragment01.MNAMES is
                    // false; its closing callback sets it to true, so later first-resource events
                    // skip it.
                    if (!SharedUtils.getTaskLockedBollean(getMyActivity(),AppCheckInMainFragment01.MNAMES))
                        AppTooltip(reading);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs again after each onDestroyView while the instance lives, so the
        // isRegistered check prevents a second registration.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        // The inflated view is cached until onDestroyView, and setRetainInstance keeps the instance
        // across recreation. A view can have only one parent, so it is detached from the old
        // container before being returned. The setup in the else branch runs once per view.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_appcheckinmain_viewpager, container, false);
            group = (RadioGroup) view.findViewById(R.id.group);
            group.setOnCheckedChangeListener(new CheckedChangeListener());
            imageView = (ImageView) view.findViewById(R.id.id_tab_line_iv);
            reading = (RadioButton) view.findViewById(R.id.reading);
            hot = (RadioButton) view.findViewById(R.id.hot);
            // Page 0 is the default page, so its tab starts in the selected colour.
            reading.setTextColor(getResources().getColor(R.color.secondaryColor));
            reading.setText("条条推荐");
            hot.setText("正在使用");
            vp = (MyViewPager) view.findViewById(R.id.viewPager);
            // Uses the child fragment manager so both pages belong to this fragment rather than to
            // the activity.
            vp.setAdapter(new myPagerAdapter(getChildFragmentManager(), fragmentArray));
            vp.setScrollble(true);
            // A limit of 2 covers both pages, so neither page is destroyed when the other one is
            // shown.
            vp.setOffscreenPageLimit(2);
            vp.setCurrentItem(0);// 设置默认首页
            vp.addOnPageChangeListener(new OnPageChangeListener());
            // Needs imageView from the lookup above and an attached activity for the display
            // metrics.
            initTabLineWidth();
            resetTextView();
            appTooltipManager = TooltipManager.getInstance();
        }
        return view;
    }

    /**
     * Anchors a tooltip at the horizontal centre of the view's bottom edge, in screen coordinates.
     * For example, a view at (0, 200) that is 360 wide and 96 high gives the point (180, 296),
     * with the tooltip placed below it.
     */
    public void AppTooltip(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        int x = xy[0] + view.getWidth() / 2;
        int y = xy[1] + view.getHeight();
        Point point = new Point(x, y);
        // Skips the tooltip when the fragment is no longer attached to an activity.
        if (getMyActivity() != null) {
            appTooltipManager.create(getActivity(), APP)
                    .anchor(point, TooltipManager.Gravity.BOTTOM)
                    .closePolicy(TooltipManager.ClosePolicy.TouchOutsideExclusive, 0L)
                    .activateDelay(400L)
                    .text("这里是条条根据你所选择的目标为你度身推荐的资料！")
                    .withStyleId(R.style.ToolTipLayoutCustomStyle)
                    .maxWidth(500)
                    .withCallback(new TooltipManager.onTooltipClosingCallback() {
                        @Override
                        public void onClosing(int id, boolean fromUser, boolean containsTouch) {
                            // Runs on any close, whether or not the user caused it, so the tooltip
                            // is not shown again.
                            SharedUtils.setTaskLockedBollean(getActivity(), true, AppCheckInMainFragment01.MNAMES);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Keeps this instance, with its fragment array, across configuration changes.
        super.onActivityCreated(savedInstanceState);
        // 保存Fragment状态
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view tree holds the current activity's context, so it is inflated again afterwards.
        view = null;
    }

    private void resetTextView() {
    }

    /**
     * 设置滑动条的宽度为屏幕的1/2(根据Tab的个数而定)
     */
    private void initTabLineWidth() {
        // The underline is half the screen width in pixels, one half for each tab. For example, a
        // width of 1080 gives 540, and 10px margins are then added on each side.
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getMyActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        lp.width = screenWidth / 2;
        lp.setMargins(10, 0, 10, 0); // 设置滑动条左右边缘的距离
        imageView.setLayoutParams(lp);
    }

    /**
     * Maps the checked tab to its page and recolours the labels. onPageSelected calls group.check,
     * which reaches this listener again, but it then calls setCurrentItem with the page that is
     * already shown.
     */
    private class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.reading:
                    vp.setCurrentItem(0);
                    reading.setTextColor(getResources().getColor(R.color.secondaryColor));
                    hot.setTextColor(getResources().getColor(R.color.text_title));
                    break;
                case R.id.hot:
                    vp.setCurrentItem(1);
                    reading.setTextColor(getResources().getColor(R.color.text_title));
                    hot.setTextColor(getResources().getColor(R.color.secondaryColor));
                    break;
            }
        }
    }

    private class OnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The margin is the current tab's start plus the scroll offset times half the screen
            // width. With screenWidth 1080: currentIndex 0, position 0, offset 0.5 gives 270;
            // currentIndex 1, position 0, offset 0.25 gives -0.75*540 + 540 = 135. Position 1
            // matches neither branch, so the margin stays unchanged.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            if (currentIndex == 0 && position == 0) {// 由第一个tab滑动至第二个tab
                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 2) + currentIndex
                        * (screenWidth / 2));
            } else if (currentIndex == 1 && position == 0) {// 由第二个tab滑动至第一个tab
                lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 2) + currentIndex
                        * (screenWidth / 2));
            }
            imageView.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int position) {
            // Updated here so that the next onPageScrolled call chooses the branch for the newly
            // shown page.
            currentIndex = position;
            // The radio checked state and the label colours both follow a swipe.
            switch (position) {
                case 0:
                    group.check(R.id.reading);
                    reading.setTextColor(getResources().getColor(R.color.secondaryColor));
                    hot.setTextColor(getResources().getColor(R.color.text_title));
                    break;
                case 1:
                    group.check(R.id.hot);
                    reading.setTextColor(getResources().getColor(R.color.text_title));
                    hot.setTextColor(getResources().getColor(R.color.secondaryColor));
                    break;
            }
        }
    }

    // 内部类，为ViewPager提供各页的fragment
    class myPagerAdapter extends FragmentStatePagerAdapter {
        private Fragment[] fragmentList = null;

        public myPagerAdapter(FragmentManager fm, Fragment[] fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int arg0) {
            Fragment ret = null;
            if (fragmentList != null && fragmentList.length != 0) {
                // The pager only asks for indexes below getCount, so arg0 stays inside the array.
                ret = fragmentList[arg0];
            }
            return ret;
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.length;
        }
    }


    @Override
    public void onPause() {
        // Saves the page for onResume; vp is already set at this point because onCreateView runs
        // before pause.
        lastIndex = vp.getCurrentItem();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (vp != null)
            vp.setCurrentItem(lastIndex);
        super.onResume();
    }
}
