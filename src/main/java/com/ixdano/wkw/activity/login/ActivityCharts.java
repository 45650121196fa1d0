/*
 * Shows one user's check-in activity in three pager tabs: a timeline, a target list and a
 * statistics chart. A RadioGroup and a sliding underline image are kept in step with the ViewPager
 * by two listeners. Each listener recolours all three labels. Statistics are fetched from the
 * server and stored in the shared application template, then announced with a
 * MESSAGE_RESPONESE_CHART event. A MESSAGE_REFRESH_CHART event with "year" or "month" starts a new
 * fetch. The activity must be started with extras holding "uid" and, optionally, "nickname".
 */
package com.ixdano.wkw.activity.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BookFriendTimeLineFragment;
import com.ixdano.wkw.activity.book.TargetListFragment;
import com.ixdano.wkw.model.CountMarksThirdEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.Debug;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityCharts extends BaseActivity implements
        ApplicationDataController {

    /**
     * Id of the user whose data is shown. It is read from the "uid" extra and compared with the
     * logged-in user's uid to choose the second tab's label.
     */
    private long uid;

    private static ViewPager viewPager;


    private RadioGroup group;
    private RadioButton btnOne;
    private RadioButton btnTwo;
    private RadioButton btnThree;

    /**
     * Last page reported by onPageSelected. onPageScrolled compares it with the scroll position to
     * tell which way the underline is moving.
     */
    private int currentIndex;
    private ImageView imageView;
    private int screenWidth;

    /**
     * Statistics granularity sent to the server: 1 for a year, 2 for a month. countMarks leaves it
     * unchanged for any other string, so its first value of 0 only applies if no year or month
     * request has been made.
     */
    private int type = 0;

    /**
     * The order matches the radio buttons one, two and three and pager positions 0 to 2. The
     * fragments are created once for each activity instance.
     */
    private Fragment[] fragmentArray = new Fragment[]{
            BookFriendTimeLineFragment.newInstance("", ""),
            TargetListFragment.newInstance("", ""),
            ChartsFragment.newInstance()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charts);
        Bundle bundle = getIntent().getExtras();
        // getExtras() must not be null here. A missing "uid" key yields Bundle's default of 0.
        uid = bundle.getLong("uid");
        // Must stay paired with the unregister in onDestroy. Without it onEventMainThread never
        // receives refresh requests.
        EventBus.getDefault().register(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        String nickname = bundle.getString("nickname");
        // The title is only replaced when a nickname was passed. Otherwise the activity keeps its
        // default title.
        if (nickname != null) {
            getSupportActionBar().setTitle(nickname + " 的动态");
        }

        initView();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_charts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        group = (RadioGroup) findViewById(R.id.group);

        imageView = (ImageView) findViewById(R.id.id_tab_line_iv);
        btnOne = (RadioButton) findViewById(R.id.one);
        btnTwo = (RadioButton) findViewById(R.id.two);
        btnThree = (RadioButton) findViewById(R.id.three);

        // The label differs depending on whether the viewed uid is the logged-in user's own.
        if (uid == getApplicationData.userLogin.uid)
            btnTwo.setText("用户目标");
        else
            btnTwo.setText("TA的目标");


        btnOne.setText("打卡动态");
        btnThree.setText("打卡统计");


        // The page listener is attached after setCurrentItem(0), so no onPageSelected call colours
        // the first tab. It is highlighted here by hand.
        btnOne.setTextColor(getResources().getColor(R.color.secondaryColor));

        viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(), fragmentArray));
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new OnPageChangeListener());

        group.setOnCheckedChangeListener(new CheckedChangeListener());

        // Sizes the underline before any scroll callback moves it.
        initTabLineWidth();

        // The screen starts with yearly statistics. Month requests only come later through refresh
        // events.
        countMarks("year");
    }

    /**
     * 统计返回
     *
     * @param time 统计类型
     */
    private void countMarks(String time) {
        // Each server callback dismisses the progress indicator again, on success and on failure.
        showProgress();
        if ("year".equals(time)) {
            type = 1;
        } else if ("month".equals(time)) {
            type = 2;
        }

        // With type 2 the date is "year-month" from dateFormat, with no zero padding. For example,
        // month 3 gives a string ending in "-3". Type 0 sends an empty date.
        String date = "";
        switch (type) {
            case 0:
                date = "";
                break;
            case 1:
                date = String.valueOf(dateFormat().get(0));
                break;
            case 2:
                date = String.valueOf(dateFormat().get(0)) + "-" + String.valueOf(dateFormat().get(1));
                break;
            case 3:
                date = String.valueOf(dateFormat().get(0)) + "-" + String.valueOf(dateFormat().get(1)) + "-" + String.valueOf(dateFormat().get(2));
                break;
        }
        // On success the result is stored application-wide before the event is posted, so
        // listeners can read it from applicationTemplate.
        Server.countMarks(this, uid, type, date, new ResultListener<CountMarksThirdEO>(theActivity) {
            @Override
            public void onSucc(CountMarksThirdEO result) {
                dismissProgress();
                Debug.print("count marks success:" + result);
                getApplicationData.applicationTemplate.setCountMarksThirdEO(result);
                // The event's second argument tells year (0) from month (1). Types 0 and 3 store
                // the result but post nothing.
                if (type == 1) {
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_RESPONESE_CHART, 0));
                } else if (type == 2) {
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_RESPONESE_CHART, 1));
                }
            }

            @Override
            public void onFail(int code) {
                dismissProgress();
                Debug.print("count marks fail:" + code);
            }
        });
    }

    /**
     * 日期数组
     */
    private List<Integer> dateFormat() {
        // Returns the current [year, month 1-12, day of month] in the default time zone. Each call
        // reads the clock again.
        List<Integer> list = new ArrayList<>();
        long time = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added. For example, index 2 becomes month 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        list.add(year);
        list.add(month);
        list.add(day);
        return list;
    }


    /**
     * EventBus calls this on the main thread because of the onEventMainThread name. event.data
     * must be non-null for refresh messages, and values other than "year" or "month" are ignored.
     */
    public void onEventMainThread(MessageEvent event) {
        if (event.messageid == MessageEvent.MESSAGE_REFRESH_CHART) {
            if (event.data.equals("year")) {
                countMarks("year");
            } else if (event.data.equals("month")) {
                countMarks("month");
            }
        }
    }


    /**
     * A fixed adapter over the fragment array, with one page per array slot.
     */
    class myPagerAdapter extends FragmentPagerAdapter {

        private Fragment[] fragmentList;

        public myPagerAdapter(FragmentManager fm, Fragment[] fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null instead of indexing when the array is null or empty. getCount reports 0
            // in the same cases, so the pager should not ask.
            return (fragmentList == null || fragmentList.length == 0) ? null : fragmentList[position];
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.length;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event is delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 初始化滑动图片，获取分辨率
     */
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(dpMetrics);
        // The width in pixels drives both the underline size and its offsets in onPageScrolled.
        screenWidth = dpMetrics.widthPixels;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView
                .getLayoutParams();
        // The underline covers one tab. For example, a width of 1080 gives 360 pixels.
        lp.width = screenWidth / 3;
        imageView.setLayoutParams(lp);
    }

    private class OnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        /**
         * Moves the underline with the drag. The margin is the current tab's start plus or minus
         * the dragged fraction of a third. For example, with width 1080, currentIndex 0, position
         * 0 and offset 0.5, the margin is 0.5*360 + 0 = 180.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView
                    .getLayoutParams();
            if (currentIndex == 0 && position == 0)// 0->1
            {
                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex
                        * (screenWidth / 3));

            } else if (currentIndex == 1 && position == 0) // 1->0
            {
                // Going back from tab 1 to 0 the position is 0, so the offset is measured from the
                // left page. With offset 0.25 the margin is -(0.75)*360 + 360 = 90, and it reaches
                // 0 as the offset drops.
                lp.leftMargin = (int) (-(1 - positionOffset)
                        * (screenWidth * 1.0 / 3) + currentIndex
                        * (screenWidth / 3));

            } else if (currentIndex == 1 && position == 1) // 1->2
            {
                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex
                        * (screenWidth / 3));

            } else if (currentIndex == 2 && position == 1) // 2->1
            {
                lp.leftMargin = (int) (-(1 - positionOffset)
                        * (screenWidth * 1.0 / 3) + currentIndex
                        * (screenWidth / 3));
            }
            // Other index and position pairs leave the previous margin in place and reapply it
            // unchanged.
            imageView.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int arg0) {
            // The index is updated before recolouring. setChecked then fires
            // CheckedChangeListener, which sets the same page again and repeats the colouring.
            currentIndex = arg0;
            switch (arg0) {
                case 0:
                    btnOne.setChecked(true);
                    btnOne.setTextColor(getResources().getColor(R.color.secondaryColor));
                    btnTwo.setTextColor(getResources().getColor(R.color.text_title));
                    btnThree.setTextColor(getResources().getColor(R.color.text_title));
                    break;
                case 1:
                    btnTwo.setChecked(true);
                    btnOne.setTextColor(getResources().getColor(R.color.text_title));
                    btnTwo.setTextColor(getResources().getColor(R.color.secondaryColor));
                    btnThree.setTextColor(getResources().getColor(R.color.text_title));
                    break;
                case 2:
                    btnThree.setChecked(true);
                    btnOne.setTextColor(getResources().getColor(R.color.text_title));
                    btnTwo.setTextColor(getResources().getColor(R.color.text_title));
                    btnThree.setTextColor(getResources().getColor(R.color.secondaryColor));
                    break;
            }

        }

    }

    private class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // A tapped tab moves the pager. The resulting onPageSelected checks the same button
            // and recolours again, so both paths end in the same state.
            switch (checkedId) {
                case R.id.one:
                    viewPager.setCurrentItem(0);
                    btnOne.setTextColor(getResources().getColor(R.color.secondaryColor));
                    btnTwo.setTextColor(getResources().getColor(R.color.text_title));
                    btnThree.setTextColor(getResources().getColor(R.color.text_title));
                    break;
                case R.id.two:
                    viewPager.setCurrentItem(1);
                    btnOne.setTextColor(getResources().getColor(R.color.text_title));
                    btnTwo.setTextColor(getResources().getColor(R.color.secondaryColor));
                    btnThree.setTextColor(getResources().getColor(R.color.text_title));
                    break;
                case R.id.three:
                    viewPager.setCurrentItem(2);
                    btnOne.setTextColor(getResources().getColor(R.color.text_title));
                    btnTwo.setTextColor(getResources().getColor(R.color.text_title));
                    btnThree.setTextColor(getResources().getColor(R.color.secondaryColor));
                    break;
            }
        }
    }


}
