/*
 * Hosts a two-tab screen: a radio group of two buttons above a swipeable pager of two child
 * fragments, with an indicator image under the tabs that is half the screen wide and slides with
 * the pager. Checking a button moves the pager, and selecting a page posts a check of the matching
 * button, so each control keeps the other in step. The fragment is retained and keeps its inflated
 * view. The pager, the tooltip manager and the last page index live in static fields, and onPause
 * and onResume use the index to restore the tab. It listens on the default EventBus from
 * onCreateView until onDestroy, reacting to refresh, page-switch and first-run tooltip messages,
 * and its toolbar toggle posts a change message with 0 or 1 each time it flips.
 */
package com.ixdano.wkw.activity.book;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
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

/**
 * 图书
 */
public class BookCheckInMainFragments extends BaseFragment {
    private static final String TAG = BookCheckInMainFragments.class.getSimpleName();
    private View view;

    public static String MNAME = "BookCheckInMainFragments";

    /**
     * Static, so a new view tree replaces it each time one is inflated; onEventMainThread, onPause
     * and onResume reach the pager through it.
     */
    public static MyViewPager vp;
    private ImageView imageView;

    /**
     * Full display width in pixels, read in initTabLineWidth; the indicator is half this wide, and
     * its left margin moves between 0 and half of it.
     */
    private int screenWidth;
    /**
     * Page last reported by onPageSelected; onPageScrolled uses it to tell which way the indicator
     * is sliding.
     */
    private int currentIndex;

    private static CheckedChangeListener changeListener;
    /**
     * Page index saved in onPause and read back in onResume and by the first tab check in
     * onCreateView; being static, it outlives this instance.
     */
    private static int lastIndex = 0;
    private RadioGroup group;

    private static boolean isGrid = false;

    public static BookCheckInMainFragments newInstance() {
        BookCheckInMainFragments fragment = new BookCheckInMainFragments();
        return fragment;
    }

    /**
     * True while the toggle shows the apps icon, that is after it last posted a change with 0 or
     * after a book refresh message; onCreateOptionsMenu reads it so a rebuilt menu shows the
     * matching icon.
     */
    private boolean ischanged = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.book_chickinmain, menu);
        // The icon is tinted white in both branches; only the true branch also swaps the first
        // menu item's icon to the apps drawable.
        if (!ischanged) {
            menu.findItem(R.id.action_change).getIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        } else {
            menu.getItem(0).setIcon(R.drawable.ic_apps_black_48dp);
            menu.findItem(R.id.action_change).getIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance across configuration changes, so onDestroy is not called then and
        // the EventBus registration, ischanged and the page fields survive while onCreateView runs
        // again.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view tree holds the current activity's context, so it is inflated again afterwards.
        view = null;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Pairs with the registration in onCreateView; after this no more messages reach this
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus on the main thread for each posted MessageEvent; ids not matched below
     * are ignored.
     */
    public void onEventMainThread(MessageEvent msg) {
        if (msg.messageid == MessageEvent.MESSAGE_BOOKREFRESH) {
            // Only records the state; the icon changes the next time the options menu is built.
            ischanged = true;
        } else if (msg.messageid == MessageEvent.MESSAGE_REFRESHTOOLTIPS) {
            // nothing to do for this message
        } else if (msg.messageid == MessageEvent.MESSAGE_BOOKMAINSELECTION) {
            ((BookMainActivity) getMyActivity()).onNavigationDrawerItemSelected(0);
        } else if (msg.messageid == MessageEvent.MESSAGE_RESOURCE) {
            // Switches to the second page and moves the indicator straight under the second tab,
            // then 400 ms later checks the second button and posts the first-resources message
            // with argument 0.
            vp.setCurrentItem(1);
            onChange();
            hot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hot.setChecked(true);
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_FIRSTRESOURCES, 0));
                }
            }, 400);
        } else if (msg.messageid == MessageEvent.MESSAGE_FIRSTRESOURCE) {
            // Posted to the button's queue so its screen position is measured before the tooltip
            // is anchored; the stored flag for BookCheckInMainFragment01.MNAME stays false until a
            // tooltip is closed, so the tip reappears on this message until one is dismissed.
            reading.post(new Runnable() {
                @Override
                public void run() {
                    if (reading != null) {
                        if (!SharedUtils.getTaskLockedBollean(getMyActivity(), BookCheckInMainFragment01.MNAME)) {
                            BookTooltip(reading);
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Alternates between two states: from false it shows the apps icon and posts 0, from true
        // the list icon and posts 1; the flag is flipped last. The click is not consumed here and
        // falls through to super.
        if (id == R.id.action_change) {
            if (!ischanged) {
                item.setIcon(R.drawable.ic_apps_black_48dp);
                item.getIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_CHECKIN_CHANGE, 0));
                ischanged = true;
            } else {
                item.setIcon(R.drawable.ic_format_list_bulleted_black_48dp);
                item.getIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_CHECKIN_CHANGE, 1));
                ischanged = false;
            }

        }
        // Opens AddObjectActivity and consumes the click.
        if (id == R.id.action_checkin) {
            Intent intent = new Intent(getActivity(), AddObjectActivity.class);
            getActivity().startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private RadioButton reading;
    private RadioButton hot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the retained fragment gets onCreateView again without onDestroy
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        if (view != null) {
            // Reuses the earlier tree; it must leave its old parent before the framework adds it
            // to the new container, since adding a view that already has a parent throws.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_checkinmain_viewpager, container, false);
            group = (RadioGroup) view.findViewById(R.id.group);
            // All wiring happens only on first inflation, so listeners are never added twice to
            // the same pager.
            changeListener = new CheckedChangeListener();
            group.setOnCheckedChangeListener(changeListener);
            imageView = (ImageView) view.findViewById(R.id.id_tab_line_iv);
            vp = (MyViewPager) view.findViewById(R.id.viewPager);
            reading = (RadioButton) view.findViewById(R.id.reading);
            hot = (RadioButton) view.findViewById(R.id.hot);
            // Posted so the first check happens after the group is attached; it checks the tab
            // that onResume restores from lastIndex, and the listener then selects that page.
            reading.post(new Runnable() {
                @Override
                public void run() {
                    (lastIndex == 1 ? hot : reading).setChecked(true);
                }
            });
            reading.setText("条条推荐");
            hot.setText("正在使用");
            // Page 0 shows BookCheckInMainFragment02 and page 1 BookCheckInMainFragment01, in
            // fragmentArray order; the child fragment manager ties them to this fragment.
            vp.setAdapter(new myPagerAdapter(getChildFragmentManager(), fragmentArray));
            vp.setScrollble(true);
            // With two pages, a limit of 2 keeps both child fragments alive while switching.
            vp.setOffscreenPageLimit(2);
            vp.setCurrentItem(0);
            vp.addOnPageChangeListener(new OnPageChangeListener());
            // Must run after imageView is found, since it sets the indicator's width.
            initTabLineWidth();
            resetTextView();
            // The static manager is set here and used by BookTooltip, so a tooltip can be shown
            // only after a first inflation.
            bookTooltipManager = TooltipManager.getInstance();

        }

        return view;
    }

    private void setSimulateClick(View view, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime,
                MotionEvent.ACTION_DOWN, x, y, 0);
        downTime += 1000;
        final MotionEvent upEvent = MotionEvent.obtain(downTime, downTime,
                MotionEvent.ACTION_UP, x, y, 0);
        view.onTouchEvent(downEvent);
        view.onTouchEvent(upEvent);
        downEvent.recycle();
        upEvent.recycle();
    }

    private static TooltipManager bookTooltipManager;
    private static int BOOK = 1001;
    private static int BOOK1 = 1002;
    private static int BOOK2 = 1003;

    /**
     * Anchors the tooltip at the horizontal centre of the view's bottom edge in screen
     * coordinates: a view at (0, 200) that is 540 wide and 96 high gives the point (270, 296).
     * Closing it for any reason sets the stored flag that stops MESSAGE_FIRSTRESOURCE from showing
     * it again.
     */
    public void BookTooltip(View view) {
        // 实际显示气泡的地方
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0] + view.getWidth() / 2;
        int y = location[1] + view.getHeight();
        final Point point = new Point(x, y);
        // Skips the tooltip when the fragment is detached, since it needs an activity.
        if (getActivity() != null) {
            bookTooltipManager.create(getActivity(), BOOK1)
                    .anchor(point, TooltipManager.Gravity.BOTTOM)
                    .closePolicy(TooltipManager.ClosePolicy.TouchOutsideExclusive, 0)
                    .activateDelay(400)
                    .text("这里是条条根据你所选择的目标为你度身推荐的资料！")
                    .withStyleId(R.style.ToolTipLayoutCustomStyle)
                    .maxWidth(500)
                    .withCallback(new TooltipManager.onTooltipClosingCallback() {
                        @Override
                        public void onClosing(int reason, boolean animated, boolean fromUser) {
                            SharedUtils.setTaskLockedBollean(getActivity(), true, BookCheckInMainFragment01.MNAME);
                        }
                    }).show();
        }
    }

    /**
     * Jumps the indicator under the second tab, half the screen width from the left; a 1080-pixel
     * display gives a margin of 540.
     */
    public void onChange() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        lp.leftMargin = (int) (screenWidth * 1.0 / 2);
        imageView.setLayoutParams(lp);
    }

    /**
     * Keeps the indicator under the active tab and the radio buttons in step with swipes.
     */
    private class OnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // Only scrolls with position 0, between the two pages, move the indicator. From page 0
            // the margin grows with the offset; from page 1, -(1 - offset) * half + half also
            // equals offset * half. With 1080 pixels and offset 0.25, both give 135.
            if (currentIndex == 0 && position == 0) {
                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
            } else if (currentIndex == 1 && position == 0) {
                lp.leftMargin = (int) ((-1) * (1 - positionOffset) * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
            }
            imageView.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int position) {

            // Stored before the posted check so onPageScrolled already sees the new page.
            currentIndex = position;
            switch (position) {
                case 0:// 跳到第一个
                    // Posted rather than checked directly; the checked-change listener then asks
                    // for the page already shown, and checking an already checked button raises no
                    // further change, so the two listeners do not loop.
                    reading.post(new Runnable() {
                        @Override
                        public void run() {
                            reading.setChecked(true);
                        }
                    });
                    break;
                case 1:
                    hot.post(new Runnable() {
                        @Override
                        public void run() {
                            hot.setChecked(true);
                        }
                    });
                    break;
            }

        }
    }


    /**
     * Reads the display width and sizes the indicator to half of it with 10-pixel side margins; a
     * 1080-pixel display gives a 540-pixel indicator.
     */
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getMyActivity().getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView
                .getLayoutParams();
        lp.width = screenWidth / 2;
        lp.setMargins(10, 0, 10, 0);
        imageView.setLayoutParams(lp);
    }

    /**
     * Built once when the instance is constructed, so a retained instance reuses the same two
     * fragments for each adapter it creates.
     */
    private Fragment[] fragmentArray = {BookCheckInMainFragment02.newInstance(), BookCheckInMainFragment01.newInstance()};

    /**
     * Drives the pager from the tabs; the explicit setChecked calls leave exactly one button
     * checked.
     */
    private class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.reading:
                    vp.setCurrentItem(0);
                    reading.setChecked(true);
                    hot.setChecked(false);
                    break;
                case R.id.hot:
                    vp.setCurrentItem(1);
                    hot.setChecked(true);
                    reading.setChecked(false);
                    break;
            }
        }
    }

    /**
     * Serves the fixed array to the pager; a null array yields a count of 0, so getItem is not
     * asked for a page.
     */
    public class myPagerAdapter extends FragmentStatePagerAdapter {
        private Fragment[] fragmentList;

        public myPagerAdapter(FragmentManager fm, Fragment[] list) {
            super(fm);
            fragmentList = list;
        }

        @Override
        public Fragment getItem(int position) {
            if (fragmentList != null && fragmentList.length != 0) {
                return fragmentList[position];
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.length;
        }
    }

    private void resetTextView() {
    }

    @Override
    public void onPause() {
        // Saved into the static field so onResume, and the first tab check after a new inflation,
        // return to this page.
        lastIndex = vp.getCurrentItem();
        super.onPause();
    }

    @Override
    public void onResume() {
        // vp is static and stays null until a view has been inflated.
        if (vp != null) {
            vp.setCurrentItem(lastIndex);
        }
        super.onResume();
    }

}
