/*
 * Shows three SampleListFragment pages in a MyViewPager, switched by swiping or by the three radio
 * buttons in group. An indicator image one third of the screen wide marks the current tab. The
 * adapter serves the fixed fragmentArray by position, and onPageSelected records the selected page
 * in currentIndex. onPageScrolled then moves the indicator's left margin between thirds from that
 * index and the scroll offset. initParams wires all of this up once the views are bound.
 */
package com.ixdano.wkw.activity.test;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.BasciFragment;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.mywidget.MyViewPager;

public class FragmentTest extends BasciFragment {

	/**
	 * Three instances are created with the fragment and given to the pager adapter, which returns
	 * them by position.
	 */
	private Fragment[] fragmentArray = { SampleListFragment.newInstance(),
			SampleListFragment.newInstance(),
			SampleListFragment.newInstance()
	};

	@Bind( R.id.id_tab_line_iv )
	ImageView imageView;
	@Bind( R.id.viewPager )
	MyViewPager viewPager;
	@Bind( R.id.group )
	RadioGroup group;

	private int screenWidth;
	private int currentIndex;

	private View view;

	public static FragmentTest newInstance() {
		FragmentTest f = new FragmentTest();
		return f;
	}

	@Override
	protected void findViewById( View view ) {

	}

	@Override
	public int getLayoutId() {
		return R.layout.text;
	}

	@Override
	protected void initParams() {
		// Pages are nested fragments, so the child fragment manager is used; viewPager, group and
		// imageView must already be bound here.
		viewPager.setAdapter(new myPagerAdapter(getChildFragmentManager(), fragmentArray));
		//添加页面切换事件
		viewPager.setCurrentItem( 0 );
		viewPager.addOnPageChangeListener( new FragmentTest.OnPageChangeListener() );
		group.setOnCheckedChangeListener( new CheckedChangeListener());
		initTabLineWidth();
	}

	@Override
	public void onEventMainThread( MessageEvent messageEvent ) {

	}

	@Override
	public int[] getChildViewIds() {
		return new int[ 0 ];
	}

	@Override
	public int getRootViewId() {
		return 0;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind( this );
	}

	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		// Example: a 1080-pixel-wide screen gives a 360-pixel indicator, one per tab. The cast
		// needs the indicator's parent to use LinearLayout parameters.
		lp.width = screenWidth / 3;
		imageView.setLayoutParams( lp );
	}

	class myPagerAdapter extends FragmentPagerAdapter{
		private Fragment[] fragmentList;
		public myPagerAdapter( FragmentManager fm,  Fragment[] fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			// A null or empty array yields null items, but getCount then reports zero pages.
			return fragmentList == null || fragmentList.length == 0 ? null : fragmentList[ position ];
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.length;
		}
	}

	private class OnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			// Example with screenWidth 1080: going from page 0 with offset 0.5 gives 0.5 * 360 + 0
			// = 180 pixels.
			if (currentIndex == 0 && position == 0) {// 0->1
				lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));

			} else if (currentIndex == 1 && position == 0) { // 1->0
				// Going back from page 1, offset 0.25 gives -0.75 * 360 + 360 = 90 pixels, so the
				// line slides left as the offset drops.
				lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
			} else if (currentIndex == 1 && position == 1) { // 1->2
				lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
			} else if (currentIndex == 2 && position == 1) { // 2->1
				lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
			}
			// Other pairs of currentIndex and position leave the margin as it was.
			imageView.setLayoutParams(lp);
		}

		@Override
		public void onPageSelected(int position) {
			// The scroll math above reads this to know which page the scroll started from.
			currentIndex = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged( RadioGroup group, int checkedId ) {
			// Maps each radio button to its page; other ids are ignored.
			switch( checkedId ) {
				case R.id.one:
					viewPager.setCurrentItem( 0 );
					break;
				case R.id.two:
					viewPager.setCurrentItem( 1 );
					break;
				case R.id.three:
					viewPager.setCurrentItem( 2 );
					break;
				default:
			}
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu( menu, inflater );

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected( item );
	}
}
