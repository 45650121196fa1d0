/*
 * Main screen that hosts a navigation drawer and swaps section fragments into one content
 * container. Push-notification extras on the launching intent are read in onCreate and again in
 * onNewIntent to open a like list or comment list, or to fetch a group and then open its detail
 * screen. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 * onEventMainThread uses those events to retitle the action bar or to show first-run tooltips on
 * the timeline. mMainTitle is shared state: drawer selection and title events write it, and
 * restoreActionBar applies it when the options menu is built.
 */
package com.ixdano.wkw.activity.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.github.clans.fab.FloatingActionMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.chat.ChatLogin;
import com.ixdano.wkw.activity.chat.FragmentMyGroup;
import com.ixdano.wkw.activity.chat.GroupDetailActivity;
import com.ixdano.wkw.activity.login.SettingFragment;
import com.ixdano.wkw.model.GroupDetailEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.DoubleClickExitHelper;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.mywidget.TimeLineCard;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.Debug;
import com.ixdano.wkw.utils.util.SharedUtils;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.tooltip.TooltipManager;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives drawer selections through NavigationDrawerCallbacks. Each section fragment is created
 * on first selection and reused on every later selection of a case that uses it.
 */
public class BookMainActivity extends BaseAppCompatActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks, ApplicationDataController {
	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * Used only to tag the log line when binding the push registration fails.
	 */
	private final static String TAG = "BookMainActivity";
	/**
	 * mCheckinFragment is shared by drawer cases 3 and 100, and mAppCheckinFragment by cases 4 and
	 * 101, so either case shows the same instance.
	 */
	private BaseFragment mCheckinFragment;
	private BaseFragment mAppCheckinFragment;
	private BaseFragment mTimeLineFragment;
	private BaseFragment mGroupFragment;
	private BaseFragment mSettingFragment;
	private BaseFragment mTargetListFragment;
	/**
	 * Takes every back-key press, see onKeyDown.
	 */
	private DoubleClickExitHelper doubleClick;
	/**
	 * Kept in a field so restoreActionBar can reapply it each time the options menu is rebuilt.
	 */
	private String mMainTitle;
	/**
	 * Static, so the value is shared by every instance of this activity. It holds a section code
	 * that can differ from the drawer position: drawer 3 stores 2, and drawer 102 stores 1.
	 */
	private static int position;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the register call in onCreate, so the bus stops delivering events to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_main);
		// Must happen before any MessageEvent is posted for onEventMainThread to receive it.
		EventBus.getDefault().register(this);
		screenManager.pushActivity(this);
		doubleClick = new DoubleClickExitHelper(this);
		// The drawer fragment comes from the layout, so it can only be found after setContentView.
		// Its setUp call links it to the DrawerLayout, which routes item taps back to
		// onNavigationDrawerItemSelected.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		// Update and config calls run through the base class's runOnNewThread rather than inline
		// in onCreate.
		runOnNewThread(new Runnable() {
			@Override
			public void run() {
				initUmeng();
			}
		});

		bindJPush();

		// Handles a notification that launched the activity; a later notification arrives through
		// onNewIntent instead.
		getPush();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getPush would read the old extras from the intent the activity was
		// created with.
		setIntent(intent);
		getPush();
	}

	/**
	 * Refreshes online config, limits update checks to Wi-Fi, installs a listener that ignores the
	 * result, and then starts the update check.
	 */
	private void initUmeng() {
		MobclickAgent.updateOnlineConfig(this);
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int statusCode, UpdateResponse updateResponse) {

			}
		});
		UmengUpdateAgent.update(this);
	}

	/**
	 * Shows progress until the request ends either way. On success it ignores the result argument
	 * and copies fields from the static GroupDetailEO.groupList into extras for
	 * GroupDetailActivity, marking the launch with push=true and position "1".
	 */
	public void getGroupDetail(Long gid) {
		this.getMyActivity().showProgress();
		Server.getGroupDetail(this.getMyActivity(), gid,
				new ResultListener<GroupDetailEO>(this.getMyActivity()) {
					@Override
					public void onSucc(GroupDetailEO result) {
						BookMainActivity.this.getMyActivity().dismissProgress();
						Bundle bundle = new Bundle();
						bundle.putLong("gid", GroupDetailEO.groupList.gid);
						bundle.putInt("mbnum", GroupDetailEO.groupList.mbnum);
						bundle.putString("name", GroupDetailEO.groupList.name);
						bundle.putBoolean("push", true);
						// The HTML description wins when it is non-empty; for example, html_desc
						// "" with desc "abc" sends "abc".
						String desc = GroupDetailEO.groupList.html_desc;
						if (desc != null && !desc.equals("")) {
							bundle.putString("desc", GroupDetailEO.groupList.html_desc);
						} else {
							bundle.putString("desc", GroupDetailEO.groupList.desc);
						}
						bundle.putLong("c_time", GroupDetailEO.groupList.c_time);
						bundle.putBoolean("is_m", GroupDetailEO.groupList.is_m);
						bundle.putBoolean("is_a", GroupDetailEO.groupList.is_a);
						bundle.putString("icon", GroupDetailEO.groupList.icon);
						bundle.putString("title_url", GroupDetailEO.groupList.title_url);
						bundle.putString("position", "1");
						bundle.putString("nickname", GroupDetailEO.groupList.owner.getNickname());
						bundle.putString("url", GroupDetailEO.groupList.owner.getHeadurl());
						bundle.putInt("open_num", GroupDetailEO.groupList.open_num);
						Intent intent = new Intent(BookMainActivity.this.getMyActivity(), GroupDetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}

					@Override
					public void onFail(int code) {
						// A failure only hides progress and prints the code, so no screen opens.
						BookMainActivity.this.getMyActivity().dismissProgress();
						Debug.print(String.valueOf(code));
					}
				});
	}

	/**
	 * Reads the JPush extra string as JSON and dispatches on its "action" value. Text that is not
	 * valid JSON is caught below and only printed.
	 */
	private void getPush() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String extras_string = bundle.getString(JPushInterface.EXTRA_EXTRA, "");
			JSONObject obj = null;
			try {
				obj = new JSONObject(extras_string);
				String action = obj.optString("action");
				long mid;
				Intent intent;
				// optLong returns 0 for a missing or non-numeric mid, so the like and comment
				// screens open only for a nonzero id. An unknown action opens nothing.
				if ("like".equals(action)) {
					mid = obj.optLong("mid");
					if (mid != 0) {
						intent = new Intent(this, LikeListActivity.class);
						intent.putExtra("mid", mid);
						startActivity(intent);
					}
				} else if ("comments".equals(action)) {
					mid = obj.optLong("mid");
					if (mid != 0) {
						intent = new Intent(this, CommentsListActivity.class);
						intent.putExtra("mid", mid);
						startActivity(intent);
					}
				} else if ("groupmsg".equals(action)) {
					// getString throws JSONException when "gid" is absent, which ends in the catch
					// below.
					String gid = obj.getString("gid");
					if (gid != null)
						getGroupDetail(Long.parseLong(gid));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key goes to DoubleClickExitHelper; every other key keeps the default
		// handling.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK ? doubleClick.onKeyDown(keyCode, event) : super
				.onKeyDown(keyCode, event);
	}

	/**
	 * Handles codes 0, 1, 3, 4, 5 and 100 to 102. Any other code, including 2, matches no case and
	 * leaves both the content and the title unchanged.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		switch (position) {
		case 0:
			mMainTitle = "动态";
			if (mTimeLineFragment == null) {
				mTimeLineFragment = BookTimelineFragment.newInstance("", "", 100);
			}
			// This is the only section committed with a tag that onEventMainThread looks up. It
			// also uses commitAllowingStateLoss where the other sections use commit.
			fragmentManager.beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
					.replace(R.id.container, mTimeLineFragment, "mTimeLineFragment").commitAllowingStateLoss();
			((BookTimelineFragment) mTimeLineFragment).showMainTimeline();
			this.position = 0;
			break;
		case 1:
			mMainTitle = "情报";
			if (mGroupFragment == null) {
				mGroupFragment = FragmentMyGroup.newInstance("", "");
			}
			fragmentManager.beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
					.replace(R.id.container, mGroupFragment).commit();
			this.position = 1;
			break;
		case 3:
			mMainTitle = "工具包";
			if (mCheckinFragment == null) {
				mCheckinFragment = BookCheckInMainFragments.newInstance();
			}
			fragmentManager.beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
					.replace(R.id.container, mCheckinFragment, "mCheckinFragment").commit();
			this.position = 2;
			// After switching to the tools section, posts refresh events for whichever subscribers
			// handle them.
			EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_BOOKREFRESH, 0));
			EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_HOTREFRESH, 0));
			break;
		case 4:
			mMainTitle = "资料包";
			if (mAppCheckinFragment == null) {
				mAppCheckinFragment = AppCheckInMainFragments.newInstance();
			}
			fragmentManager.beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
					.replace(R.id.container, mAppCheckinFragment, "mAppCheckinFragment").commit();
			this.position = 3;
			// Same section as case 101, but only this path posts the add-app and hot-refresh
			// events.
			EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_ADD_APP, 0));
			EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_HOTREFRESH, 0));
			break;
		case 5:
			mMainTitle = "我的";
			if (mSettingFragment == null) {
				mSettingFragment = SettingFragment.newInstance();
			}
			fragmentManager.beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
					.replace(R.id.container, mSettingFragment).commit();
			this.position = 4;
			break;
		// Reuses the same fragment as case 3 but sets a title from resources and posts no refresh
		// events.
		case 100:
			mMainTitle = getString(R.string.title_section2);
			if (mCheckinFragment == null) {
				mCheckinFragment = BookCheckInMainFragments.newInstance();
			}
			fragmentManager.beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
					.replace(R.id.container, mCheckinFragment, "mCheckinFragment").commit();
			this.position = 100;
			break;
		case 101:
			mMainTitle = "资料包";
			if (mAppCheckinFragment == null) {
				mAppCheckinFragment = AppCheckInMainFragments.newInstance();
			}
			fragmentManager.beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
					.replace(R.id.container, mAppCheckinFragment, "mAppCheckinFragment").commit();
			this.position = 101;
			break;
		case 102:
			mMainTitle = getString(R.string.title_section6);
			if (mTargetListFragment == null) {
				mTargetListFragment = TargetListFragment.newInstance("", "");
			}
			fragmentManager.beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
					.replace(R.id.container, mTargetListFragment).commit();
			this.position = 1;
			break;
		}
	}

	/**
	 * Public entry point for switching sections from code; it runs the same path as a drawer tap.
	 */
	public void nagigationDrawerToItem(int position) {
		onNavigationDrawerItemSelected(position);
	}

	/**
	 * Applies the title chosen by the last drawer selection or title event.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(mMainTitle);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is open, the global menu and title are skipped and the drawer controls
		// the action bar.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.global, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		switch (this.position) {
		default:
			break;
		}
	}

	/**
	 * Anchors tooltip 200 to the child just before the menu icon view inside menu1. When that
	 * tooltip closes, the callback saves a flag under BookTimelineFragment.MNAME so
	 * MESSAGE_TOOTIPS skips it next time. It then shows a second tooltip below the like image of
	 * the first timeline card, so the adapter must hold at least one item.
	 */
	private void Tooltips(View view) {
		FloatingActionMenu mMenu = (FloatingActionMenu) view.findViewById(R.id.menu1);
		TooltipManager.getInstance().create(this, 200).anchor(mMenu.getChildAt(mMenu.indexOfChild(mMenu.getMenuIconView()) - 1), TooltipManager.Gravity.LEFT)
				.closePolicy(TooltipManager.ClosePolicy.TouchOutsideExclusive, 0).activateDelay(800)
				.text(getResources().getString(R.string.tooltips_menu))
				.withStyleId(R.style.ToolTipLayoutCustomStyle).maxWidth(500)
				.withCallback(new TooltipManager.onTooltipClosingCallback() {
					@Override
					public void onClosing(int id, boolean fromUser, boolean containsTouch) {
						SharedUtils.setTaskLockedBollean(BookMainActivity.this.getMyActivity(), true,
								BookTimelineFragment.MNAME);
						TimeLineCard card = (TimeLineCard) BookTimelineFragment.getAdapter().getItem(0);
						// The generator is seeded with a constant, so the id passed to create is
						// the same on every close.
						Random random = new Random(100000);
						TooltipManager.getInstance().create(BookMainActivity.this.getMyActivity(), random.nextInt())
								.anchor(card.mLikeImageView, TooltipManager.Gravity.BOTTOM)
								.closePolicy(TooltipManager.ClosePolicy.TouchOutsideExclusive, 0).activateDelay(800)
								.withStyleId(R.style.ToolTipLayoutCustomStyle)
								.text(BookMainActivity.this.getResources().getText(R.string.tooltips_like))
								.maxWidth(500).show();
					}
				}).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// Consumes the settings item without doing anything else.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends BaseFragment implements ApplicationDataController {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			// Stores the section number in the arguments bundle, which travels with the fragment's
			// saved state.
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_book_main, container, false);
			// Enables the fragment's own onCreateOptionsMenu below. The button opens the ChatLogin
			// screen.
			setHasOptionsMenu(true);
			Button testBtn = (Button) rootView.findViewById(R.id.testButton);
			testBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PlaceholderFragment.this.getActivity(), ChatLogin.class);
					startActivity(intent);
				}
			});
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			inflater.inflate(R.menu.global, menu);
			super.onCreateOptionsMenu(menu, inflater);
		}
	}

	private void bindJPush() {
		// An empty or null registration id means nothing is sent yet, so binding is skipped until
		// a later launch. The server call passes a fixed 2 along with the id; success is ignored
		// and failure is only logged.
		String regId = JPushInterface.getRegistrationID(this);
		if (regId == null || regId.isEmpty()) {
			return;
		}
		Server.bindJpush(this, 2, regId, new ResultListener<JSONObject>(this.getMyActivity()) {

			@Override
			public void onSucc(JSONObject result) {
			}

			@Override
			public void onFail(int code) {
				Log.d(TAG, "Error:" + code);
			}
		});
	}

	/**
	 * EventBus calls this on the main thread, so it can touch the action bar directly. The two
	 * title messages are handled identically.
	 */
	public void onEventMainThread(MessageEvent event) {
		ActionBar supportActionBar = getSupportActionBar();
		if (event.messageid == MessageEvent.MESSAGE_CHANGEAIM_TITLE) {
			mMainTitle = event.data.toString();
			if (supportActionBar != null)
				supportActionBar.setTitle(mMainTitle);
		} else if (event.messageid == MessageEvent.MESSAGE_CHANGE_TITLE) {
			mMainTitle = event.data.toString();
			if (supportActionBar != null)
				supportActionBar.setTitle(mMainTitle);
		} else if (event.messageid == MessageEvent.MESSAGE_TOOTIPS) {
			// Finds the timeline by the tag set in drawer case 0. If the timeline section was
			// never shown, no tooltip appears.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("mTimeLineFragment");
			if (fragment != null) {
				View view = fragment.getView();
				// The flag is set when the first tooltip closes, so the tooltips show at most once
				// until the stored flag changes.
				if (!SharedUtils.getTaskLockedBollean(this.getMyActivity(), BookTimelineFragment.MNAME)) {
					Tooltips(view);
				}
			}
		}
	}
}
