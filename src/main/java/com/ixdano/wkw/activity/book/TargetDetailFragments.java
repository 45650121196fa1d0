/*
 * Shows a tabbed detail screen for one target: a ViewPager of child fragments, a RadioGroup of tab
 * buttons above it, and an ImageView strip that marks the current tab. onAttach reads the target
 * and user ids from the host activity's intent. onCreateView then builds three or four pages,
 * depending on whether that user id matches the logged-in user, sizes the strip to one tab width
 * and wires two listeners. A swipe moves the strip and checks a button through
 * OnPageChangeListener, and a tap on a button moves the pager through CheckedChangeListener. Both
 * listeners share currentIndex, tabNumber and screenWidth.
 */
package com.ixdano.wkw.activity.book;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdano.wkw.R;
import com.ixdano.wkw.enums.TimelineType;
import com.ixdano.wkw.utils.util.ApplicationDataController;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link TargetDetailFragments.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link TargetDetailFragments#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TargetDetailFragments extends BaseFragment implements ApplicationDataController {
    /**
     * Bundle keys shared by newInstance, which writes the two strings, and onCreate, which reads
     * them back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Overwritten with 3 or 4 in onCreateView before initTabLineWidth divides by it.
     */
    private int tabNumber=4;
    private String mParam1;
    private String mParam2;
    private ViewPager viewPager;
    private RadioGroup group;
    private ImageView imageView;
    private RadioButton btnOne;
    private RadioButton btnTwo;
    private RadioButton btnThree;
    private RadioButton btnFour;
    /**
     * Display width in pixels, captured in initTabLineWidth and reused by onPageScrolled to turn a
     * tab index into a pixel offset.
     */
    private int screenWidth;
    /**
     * Index of the last settled page, set only in onPageSelected. It starts at 0 to match
     * setCurrentItem(0), and onPageScrolled uses it to tell a forward swipe from a backward one.
     */
    private int currentIndex;

    private OnFragmentInteractionListener mListener;

    /**
     * Page list handed to the adapter. It survives repeated onCreateView calls on the same
     * instance, so it is filled only while empty, and later calls keep the first set of pages.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Both ids come from the host intent in onAttach, which runs before onCreateView reads them.
     */
    private int mTargetID;
    private Long mUserID;

    public TargetDetailFragments() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TargetDetailFragments.
     */
    public static TargetDetailFragments newInstance(String param1, String param2) {
        // Arguments go in a Bundle rather than in constructor parameters, so the framework can
        // recreate the fragment through the empty constructor and onCreate can still read them
        // back.
        TargetDetailFragments fragment = new TargetDetailFragments();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_targetdetail, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        group = (RadioGroup) view.findViewById(R.id.group);
        imageView = (ImageView) view.findViewById(R.id.id_tab_line_iv);
        btnOne = (RadioButton) view.findViewById(R.id.one);
        btnTwo = (RadioButton) view.findViewById(R.id.two);
        btnThree = (RadioButton) view.findViewById(R.id.three);
        btnFour = (RadioButton) view.findViewById(R.id.four);

        // If the intent's uid equals getApplicationData.userLogin.uid there are three tabs
        // (timeline, rank, progress). Otherwise there are four, with the books tab first. Button
        // order must match page order because button N selects page N-1.
        if (getApplicationData.userLogin.uid == mUserID){
            // Three pages: timeline, rank and detail. btnFour is hidden, and the detail page
            // receives index 2, its own position in this list.
            tabNumber=3;
            btnOne.setText("条友打卡");
            btnTwo.setText("打卡PK");
            btnThree.setText("打卡进度");
            btnFour.setVisibility(View.GONE);
            // The first button is coloured here because onPageSelected is not called for the
            // initial page 0.
            btnOne.setTextColor(getResources().getColor(R.color.secondaryColor));

            // New instances are built on every call but are stored only when the list is empty;
            // otherwise they are dropped.
            BookTimelineFragment fragment1 = BookTimelineFragment.newInstance("", "", 0);
            fragment1.mCurrentTimelieType = TimelineType.OBJECT;
            fragment1.mTargetID = mTargetID;
            TargetRankFragment fragment2 = TargetRankFragment.newInstance(mTargetID, "", 0);
            TargetDetailFragment fragment3 = TargetDetailFragment.newInstance(mTargetID, mUserID, 2);
            if (fragments.size()==0){
                fragments.add(fragment1);
                fragments.add(fragment2);
                fragments.add(fragment3);
            }


        }else {
            // Four pages with a books page first, so every other page shifts one place right and
            // the detail page receives index 3.
            tabNumber=4;
            btnOne.setText("TA的工具");
            btnTwo.setText("条友打卡");
            btnThree.setText("打卡PK");
            btnFour.setText("打卡进度");
            btnThree.setVisibility(View.VISIBLE);
            btnOne.setTextColor(getResources().getColor(R.color.secondaryColor));
            TargetMyBooksFragment fragment1 = TargetMyBooksFragment.newInstance(mTargetID, mUserID, 0);
            BookTimelineFragment fragment2 = BookTimelineFragment.newInstance("", "", 0);
            fragment2.mCurrentTimelieType = TimelineType.OBJECT;
            fragment2.mTargetID = mTargetID;
            TargetRankFragment fragment3 = TargetRankFragment.newInstance(mTargetID, "", 0);
            TargetDetailFragment fragment4 = TargetDetailFragment.newInstance(mTargetID, mUserID, 3);
            if (fragments.size()==0){
                fragments.add(fragment1);
                fragments.add(fragment2);
                fragments.add(fragment3);
                fragments.add(fragment4);
            }


        }


        // Must follow the branch above, because the strip width divides by tabNumber: a 1080-pixel
        // screen gives 360 pixels per tab for three tabs and 270 for four.
        initView();

        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than added to the activity.
        viewPager.setAdapter(new myPagerAdapter(getChildFragmentManager(), fragments));

        viewPager.setCurrentItem(0);


        // The two listeners feed each other: a swipe checks a button, and checking a button asks
        // the pager for a page.
        viewPager.addOnPageChangeListener(new OnPageChangeListener());
        group.setOnCheckedChangeListener(new CheckedChangeListener());

        return view;
    }

    private void initView() {
        initTabLineWidth();
    }

    private void initTabLineWidth(){
        DisplayMetrics dpMetrics = new DisplayMetrics();
        // Takes the full display width, so the strip treats the tab row as spanning the whole
        // screen.
        getMyActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        lp.width = screenWidth/tabNumber;
        imageView.setLayoutParams(lp);
    }

    /**
     * Forwards to the host activity only while attached; onDetach clears mListener, so calls made
     * after detach do nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, with a message naming the activity, when the host does not
        // implement the interface.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // Both ids are read as long extras that default to 0. The target id is narrowed to int and
        // the user id is boxed to Long.
        mTargetID = (int)activity.getIntent().getLongExtra("tid", 0);
        mUserID = activity.getIntent().getLongExtra("uid", 0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private class OnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
            // ViewPager reports position as the first visible page, with offset running from 0 to
            // 1 toward the next page. When position equals currentIndex the user is moving right,
            // so the strip sits at currentIndex tabs plus offset tabs. When position is
            // currentIndex minus 1 the user is moving left, so the strip subtracts (1 - offset)
            // tabs. Example with 1080 pixels and four tabs of 270: currentIndex 1, position 0 and
            // offset 0.75 give -0.25*270 + 270 = 202.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();

            // Each adjacent pair of pages 0 to 3 has one forward case and one backward case. Any
            // other pair leaves leftMargin unchanged, although the params are still reapplied.
            if(currentIndex==0&&position==0) {
                lp.leftMargin = (int) ( offset*(screenWidth*1.0/tabNumber)+ currentIndex
                        * (screenWidth / tabNumber) );
            } else if(currentIndex==1&&position==0) {
                lp.leftMargin = (int) (-(1-offset)*(screenWidth*1.0/tabNumber) + currentIndex
                        * (screenWidth / tabNumber) );
            }else if(currentIndex==1&&position==1) {
                // Forward example: currentIndex 1, position 1 and offset 0.5 on a 1080-pixel,
                // four-tab screen give 0.5*270 + 270 = 405.
                lp.leftMargin = (int) ( offset*(screenWidth*1.0/tabNumber)+ currentIndex
                        * (screenWidth / tabNumber) );
            }else if(currentIndex==2&&position==1) {
                lp.leftMargin = (int) (-(1-offset)*(screenWidth*1.0/tabNumber) + currentIndex
                        * (screenWidth / tabNumber) );
            }else if(currentIndex==2&&position==2){
                lp.leftMargin = (int) ( offset*(screenWidth*1.0/tabNumber)+ currentIndex
                        * (screenWidth / tabNumber) );
            }else if(currentIndex==3&&position==2){
                lp.leftMargin = (int) (-(1-offset)*(screenWidth*1.0/tabNumber) + currentIndex
                        * (screenWidth / tabNumber) );
            }
            imageView.setLayoutParams(lp);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // currentIndex changes only when a page is selected, so while a swipe is in progress
            // onPageScrolled still measures from the previous page.
            currentIndex = position;
            switch (position) {

                case 0:
                    // setChecked fires CheckedChangeListener, which asks the pager for the page it
                    // is already on and sets the same colours again.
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
                // Reachable only with four pages, because with three the adapter has no page 3.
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
     * Maps button ids one to four onto pages 0 to 3. Both listeners set the colours, so either
     * path leaves the same highlight.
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
     * Pager adapter over the shared fragments list. FragmentPagerAdapter calls getItem only the
     * first time a position is shown and after that reuses the fragment held by its manager.
     */
    class myPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public myPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        /**
         * Returns the list entry for the position, through getItem.
         */
        public Fragment getFragment(int position) {
            return getItem(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for a null or empty list; otherwise an index past the end throws from
            // List.get.
            return (fragments != null && fragments.size() != 0) ? fragments.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }
}
