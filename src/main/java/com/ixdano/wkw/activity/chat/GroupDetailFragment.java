/*
 * Shows a four-tab screen: a radio group of four buttons above a swipeable pager, with an
 * indicator image under the buttons that is one quarter of the screen wide and slides between
 * quarters. onAttach reads a push flag from the host activity's intent. onCreateView binds the
 * views, then initParams builds the four pages once, wires both listeners, sizes the indicator and
 * picks the starting tab: the fourth when the flag is set, otherwise the first. Swiping moves the
 * indicator through onPageScrolled and checks and recolours the buttons through onPageSelected.
 * Tapping a button moves the pager through the checked listener. The listeners share currentIndex
 * and screenWidth.
 */
package com.ixdano.wkw.activity.chat;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BaseFragment;
import com.ixdano.wkw.activity.book.BookFriendTimeLineFragment;
import com.ixdano.wkw.activity.book.EventsFragment;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.utils.mywidget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 群里面的任务或者活动
 */
public class GroupDetailFragment extends BaseFragment {
    @Bind(R.id.one)
    RadioButton btnOne;
    @Bind(R.id.two)
    RadioButton btnTwo;
    @Bind(R.id.three)
    RadioButton btnThree;
    @Bind(R.id.four)
    RadioButton btnFour;
    @Bind(R.id.group)
    RadioGroup group;
    @Bind(R.id.id_tab_line_iv)
    ImageView imageView;
    public static MyViewPager viewPager;
    /**
     * Index of the last page reported by onPageSelected; onPageScrolled uses it to know which tab
     * the indicator is leaving.
     */
    private int currentIndex;
    /**
     * Full screen width in pixels, set by initTabLineWidth; each tab and the indicator take a
     * quarter of it.
     */
    private int screenWidth;

    /**
     * Lives as long as the fragment instance, so the pages survive a rebuilt view and are created
     * only once.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private boolean isPush = false;

    public static GroupDetailFragment newInstance() {
        GroupDetailFragment fragment = new GroupDetailFragment();
        return fragment;
    }

    protected int getLayoutId() {
        return R.layout.fragment_targetdetail;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        viewPager = (MyViewPager) view.findViewById(R.id.viewPager);
        initParams();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so isPush is already set when initParams chooses the
        // starting tab.
        isPush = activity.getIntent().getExtras().getBoolean("push");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    protected void initParams() {
        btnOne.setText("情报简介");
        btnTwo.setText("情报解锁");
        btnThree.setText("打卡PK");
        btnFour.setText("有问必答");

        // The size check keeps a recreated view from adding a second set of four pages to the
        // shared list.
        if (fragments.size() == 0) {
            EventsFragment fragment = EventsFragment.newInstance("", "");
            fragments.add(fragment);
            GroupTaskFragment groupTaskFragment = GroupTaskFragment.newInstance();
            fragments.add(groupTaskFragment);
            BookFriendTimeLineFragment friendTimeLineFragment = BookFriendTimeLineFragment.newInstance("", "");
            fragments.add(friendTimeLineFragment);
            FragmentChatList fragmentChatList = FragmentChatList.newInstance("", "");
            fragments.add(fragmentChatList);
        }
        // The pages are child fragments, so they are managed by this fragment rather than by the
        // activity.
        viewPager.setAdapter(new myPagerAdapter(getChildFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new OnPageChangeListener());
        // With four pages, a limit of 3 keeps every other page alive, so none is torn down while
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);
        group.setOnCheckedChangeListener(new CheckedChangeListener());
        // This must run before the push branch below, because that branch reads screenWidth to
        // place the indicator.
        initTabLineWidth();
        if (isPush) {
            btnFour.setTextColor(getResources().getColor(R.color.secondaryColor));
            viewPager.setCurrentItem(3);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // Puts the indicator at the start of the fourth quarter; for a 1080-pixel screen the
            // margin is 810.
            lp.leftMargin = screenWidth * 3 / 4;
            imageView.setLayoutParams(lp);
        } else {
            btnOne.setTextColor(getResources().getColor(R.color.secondaryColor));
            viewPager.setCurrentItem(0);
        }

    }

    /**
     * 设置底部导航条的宽度
     */
    private void initTabLineWidth() {
        // The integer division gives a quarter width, for example 1080 / 4 = 270 pixels.
        screenWidth = ApplicationTemplate.getScreenWith(getMyActivity());
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        lp.width = screenWidth / 4;
        imageView.setLayoutParams(lp);
    }

    private class OnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Moves the indicator in step with the swipe. When position equals currentIndex, the user
         * is dragging toward the next tab and the margin grows from currentIndex quarters. When
         * position is currentIndex - 1, the user is dragging back and the margin shrinks toward
         * the previous quarter. For a 1080-pixel screen, currentIndex 1, position 0 and offset
         * 0.25 give -(0.75 × 270) + 270 = 67.5, cast to 67. Any other pairing writes the margin
         * back unchanged.
         */
        @Override
        public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            if (currentIndex == 0 && position == 0) {
                lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
            } else if (currentIndex == 1 && position == 0) {
                lp.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
            } else if (currentIndex == 1 && position == 1) {
                lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
            } else if (currentIndex == 2 && position == 1) {
                lp.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
            } else if (currentIndex == 2 && position == 2) {
                lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
            } else if (currentIndex == 3 && position == 2) {
                lp.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
            }
            imageView.setLayoutParams(lp);
        }

        /**
         * Records the new index for onPageScrolled and marks the matching button. Calling
         * setChecked on a button that was not already checked fires the group's checked-change
         * listener, which sets the pager to this same index and applies the same colours.
         */
        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            switch (position) {
                case 0:
                    btnOne.setChecked(true);
                    btnOne.setTextColor(getResources().getColor(R.color.secondaryColor));
                    btnTwo.setTextColor(getResources().getColor(R.color.text_title));
                    btnThree.setTextColor(getResources().getColor(R.color.text_title));
                    btnFour.setTextColor(getResources().getColor(R.color.text_title));
                    break;
                case 1:
                    btnTwo.setChecked(true);
                    btnOne.setTextColor(getResources().getColor(R.color.text_title));
                    btnTwo.setTextColor(getResources().getColor(R.color.secondaryColor));
                    btnThree.setTextColor(getResources().getColor(R.color.text_title));
                    btnFour.setTextColor(getResources().getColor(R.color.text_title));
                    break;
                case 2:
                    btnThree.setChecked(true);
                    btnOne.setTextColor(getResources().getColor(R.color.text_title));
                    btnTwo.setTextColor(getResources().getColor(R.color.text_title));
                    btnThree.setTextColor(getResources().getColor(R.color.secondaryColor));
                    btnFour.setTextColor(getResources().getColor(R.color.text_title));
                    break;
                case 3:
                    btnFour.setChecked(true);
                    btnOne.setTextColor(getResources().getColor(R.color.text_title));
                    btnTwo.setTextColor(getResources().getColor(R.color.text_title));
                    btnThree.setTextColor(getResources().getColor(R.color.text_title));
                    btnFour.setTextColor(getResources().getColor(R.color.secondaryColor));
                    break;

            }

        }
    }

    /**
     * Handles taps on the tab buttons. The matching page is shown and only the chosen button is
     * drawn in the highlight colour, while the others get the title colour.
     */
    private class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.one:
                    viewPager.setCurrentItem(0);
                    btnOne.setTextColor(getResources().getColor(R.color.secondaryColor));
                    btnTwo.setTextColor(getResources().getColor(R.color.text_title));
                    btnThree.setTextColor(getResources().getColor(R.color.text_title));
                    btnFour.setTextColor(getResources().getColor(R.color.text_title));
                    break;
                case R.id.two:
                    viewPager.setCurrentItem(1);
                    btnOne.setTextColor(getResources().getColor(R.color.text_title));
                    btnTwo.setTextColor(getResources().getColor(R.color.secondaryColor));
                    btnThree.setTextColor(getResources().getColor(R.color.text_title));
                    btnFour.setTextColor(getResources().getColor(R.color.text_title));
                    break;
                case R.id.three:
                    viewPager.setCurrentItem(2);
                    btnOne.setTextColor(getResources().getColor(R.color.text_title));
                    btnTwo.setTextColor(getResources().getColor(R.color.text_title));
                    btnThree.setTextColor(getResources().getColor(R.color.secondaryColor));
                    btnFour.setTextColor(getResources().getColor(R.color.text_title));
                    break;
                case R.id.four:
                    viewPager.setCurrentItem(3);
                    btnOne.setTextColor(getResources().getColor(R.color.text_title));
                    btnTwo.setTextColor(getResources().getColor(R.color.text_title));
                    btnThree.setTextColor(getResources().getColor(R.color.text_title));
                    btnFour.setTextColor(getResources().getColor(R.color.secondaryColor));
                    break;
            }
        }
    }

    /**
     * Serves the shared page list by position. Pages are held as given and never created on
     * demand.
     */
    class myPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public myPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        public Fragment getFragment(int position) {
            // Returns the stored instance from the list, so callers get the same fragment object
            // each time.
            return this.getItem(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Yields null when the list is null or empty. Otherwise the position must be within
            // the list's bounds.
            return fragments == null || fragments.size() == 0 ? null : fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages, which matches the null guard in getItem.
            return fragments == null ? 0 : fragments.size();
        }
    }
}
