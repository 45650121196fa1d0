/*
 * Shows a paged timeline of marks fetched with Server.listMarks as TimeLineCard items in a
 * swipe-to-refresh card list, and a floating menu with one button per user target (up to three)
 * that narrows the timeline to that target. Every load goes through listMarks, which reads the
 * shared state mCurrentTimelieType, mTargetID, mLastMarkID and mIsFreshing. A top swipe reloads
 * from the start and a bottom swipe appends the next page. The list view, refresh layout, menu and
 * buttons are static fields, so onCreateView must run before listMarks, getAdapter, RefreshData or
 * any card-updating event can work. EventBus events registered in onCreate reload the list, update
 * single cards, rebuild the menu after target changes and open group details.
 */
package com.ixdano.wkw.activity.book;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.umeng.analytics.MobclickAgent;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.chat.GroupDetailActivity;
import com.ixdano.wkw.enums.TimelineType;
import com.ixdano.wkw.model.GroupDetailEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.adapter.IconTextAdapter;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.mywidget.TimeLineCard;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.Debug;
import com.ixdano.wkw.utils.util.DensityUtil;
import com.ixdano.wkw.utils.util.SharedUtils;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;
import it.sephiroth.android.library.tooltip.TooltipManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookTimelineFragment extends BaseFragment implements ApplicationDataController {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_POSITION = "position";
    /**
     * Static so that the static getAdapter and RefreshData can reach it; it holds the list of
     * whichever instance last ran onCreateView.
     */
    private static CardListView listView;
    /**
     * Static for the same reason as listView; listMarks and RefreshData drive its spinner and
     * swipe direction.
     */
    private static SwipyRefreshLayout mSwipyRefreshLayout;
    private OnFragmentInteractionListener mListener;
    /**
     * Set to true when the last non-empty reply held more than a page, and to false when it held a
     * page or less.
     */
    private boolean mIsNextPage;
    /**
     * Busy flag: true from the moment listMarks sends a request until onSucc or onFail, and swipes
     * are ignored while it is set.
     */
    private boolean mIsFreshing;
    /**
     * Number of cards shown per page; listMarks asks the server for one more than this to learn
     * whether another page exists.
     */
    private Integer mPageSize;
    /**
     * The mid of the last card of the last non-empty page, sent as the cursor when a bottom swipe
     * appends.
     */
    private long mLastMarkID;
    /**
     * Either ALL or OBJECT; sent to the server together with mTargetID to choose which marks are
     * listed.
     */
    public TimelineType mCurrentTimelieType;
    /**
     * Id of the chosen target while the type is OBJECT; showMainTimeline resets it to 0 when it
     * switches back to ALL.
     */
    public long mTargetID;
    private String mParam1;
    private String mParam2;
    /**
     * Read from the arguments; the value 100 sets the action bar title and keeps the floating menu
     * button visible.
     */
    private int mPosition;
    /**
     * Key passed to SharedUtils.setTaskLockedBollean when the first tooltip is clicked.
     */
    public static String MNAME = "BookTimelineFragment";
    /**
     * Non-null while the menu tooltip is on screen; Tooltips only builds a new one when it is
     * null.
     */
    private ToolTipView mToolTipView;
    private ToolTipRelativeLayout toolTipRelativeLayout;
    private static FloatingActionMenu mMenu;
    private boolean isToggleOpen = false;
    /**
     * Refresh time passed to Server.listMarks; a flush event sends 0 once, and every successful
     * load sets it back to 10.
     */
    private int mRefreshTime = 10;
    /**
     * Shown alone when the user has no targets; the other three buttons carry the first, second
     * and third target.
     */
    private static FloatingActionButton mButtonAddTarget;
    private static FloatingActionButton mButtonAll;
    private static FloatingActionButton mButtonTarget;
    private static FloatingActionButton mButtonMy;
    /**
     * Listeners bound to target indexes 0, 1 and 2; setTargetMenu replaces them each time it
     * builds the menu.
     */
    private OnOneClickListener oneClick;
    private OnTwoClickListener twoClick;
    private OnThreeClickListener threeClick;

    /**
     * Stores the parameters in the argument bundle so they survive re-creation; onCreate reads
     * them back.
     */
    public static BookTimelineFragment newInstance(String param1, String param2, int position) {
        BookTimelineFragment fragment = new BookTimelineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults, so mPosition is 0 and the menu button
        // gets hidden.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mPosition = getArguments().getInt(ARG_POSITION);
        }
        // Registered here and unregistered in onDestroy, so events can arrive before the view
        // exists; handlers that call getAdapter need onCreateView to have set listView first.
        EventBus.getDefault().register(this);
    }

    /**
     * Works on the static layout field, so onCreateView must have run on some instance before this
     * is called.
     */
    public static void RefreshData() {
        mSwipyRefreshLayout.setRefreshing(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Position 100 is the only case that sets the action bar title here.
        if (this.mPosition == 100) {
            getMyActivity().getSupportActionBar().setTitle("大家正在用");
        }
        View rootView = inflater.inflate(R.layout.fragment_book_timeline, container, false);
        toolTipRelativeLayout = (ToolTipRelativeLayout) rootView.findViewById(R.id.activity_main_tooltipframelayout);
        // Paging state starts fresh with each new view: pages of 25 cards, nothing in flight, and
        // a next page assumed.
        mPageSize = 25;
        mIsFreshing = false;
        mIsNextPage = true;
        // Needed for onOptionsItemSelected to receive the add action.
        setHasOptionsMenu(true);
        // 主目标浮动按钮
        mMenu = (FloatingActionMenu) rootView.findViewById(R.id.menu1);
        // A touch outside the open menu closes it.
        mMenu.setClosedOnTouchOutside(true);
        // Each of the four mini buttons gets a 20 dp square layout with 8 dp margins on the right
        // and bottom (converted with DensityUtil.dip2px) and a white color filter on its
        // background; setTargetMenu, called after all four exist, decides which ones are added.
        mButtonAll = new FloatingActionButton(getMyActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(getMyActivity(), 20), DensityUtil.dip2px(getMyActivity(), 20));
        lp.setMargins(0, 0, DensityUtil.dip2px(getMyActivity(), 8), DensityUtil.dip2px(getMyActivity(), 8));
        mButtonAll.setLayoutParams(lp);
        mButtonAll.setImageDrawable(getResources().getDrawable(R.drawable.target));
        mButtonAll.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        mButtonAll.setColorNormalResId(R.color.fab_small_icon_color);
        mButtonAll.setColorPressedResId(R.color.accent_pressed);
        mButtonAll.setColorRippleResId(R.color.ripples);
        mButtonAll.setLabelText("工具");
        mButtonAll.setButtonSize(FloatingActionButton.SIZE_MINI);
        // 其他目标浮动按钮
        mButtonTarget = new FloatingActionButton(getMyActivity());
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(DensityUtil.dip2px(getMyActivity(), 20), DensityUtil.dip2px(getMyActivity(), 20));
        lp1.setMargins(0, 0, DensityUtil.dip2px(getMyActivity(), 8), DensityUtil.dip2px(getMyActivity(), 8));
        mButtonTarget.setLayoutParams(lp1);
        mButtonTarget.setImageDrawable(getResources().getDrawable(R.drawable.target));
        mButtonTarget.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        mButtonTarget.setColorNormalResId(R.color.fab_small_icon_color);
        mButtonTarget.setColorPressedResId(R.color.accent_pressed);
        mButtonTarget.setColorRippleResId(R.color.ripples);
        mButtonTarget.setLabelText("工具");
        mButtonTarget.setButtonSize(FloatingActionButton.SIZE_MINI);
        // 其他目标浮动按钮
        mButtonMy = new FloatingActionButton(getMyActivity());
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(DensityUtil.dip2px(getMyActivity(), 20), DensityUtil.dip2px(getMyActivity(), 20));
        lp2.setMargins(0, 0, DensityUtil.dip2px(getMyActivity(), 8), DensityUtil.dip2px(getMyActivity(), 8));
        mButtonMy.setLayoutParams(lp2);
        mButtonMy.setImageDrawable(getResources().getDrawable(R.drawable.target));
        mButtonMy.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        mButtonMy.setColorNormalResId(R.color.fab_small_icon_color);
        mButtonMy.setColorPressedResId(R.color.accent_pressed);
        mButtonMy.setColorRippleResId(R.color.ripples);
        mButtonMy.setLabelText("工具");
        mButtonMy.setButtonSize(FloatingActionButton.SIZE_MINI);
        //添加目标浮动按钮
        mButtonAddTarget = new FloatingActionButton(getMyActivity());
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(DensityUtil.dip2px(getMyActivity(), 20), DensityUtil.dip2px(getMyActivity(), 20));
        lp3.setMargins(0, 0, DensityUtil.dip2px(getMyActivity(), 8), DensityUtil.dip2px(getMyActivity(), 8));
        mButtonAddTarget.setLayoutParams(lp3);
        mButtonAddTarget.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_black_48dp));
        mButtonAddTarget.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        mButtonAddTarget.setColorNormalResId(R.color.fab_small_icon_color);
        mButtonAddTarget.setColorPressedResId(R.color.accent_pressed);
        mButtonAddTarget.setColorRippleResId(R.color.ripples);
        mButtonAddTarget.setButtonSize(FloatingActionButton.SIZE_MINI);
        // 设置浮动按钮
        setTargetMenu();
        // 设置默认的展示方式
        if (mCurrentTimelieType == null) {
            // Only defaults when nothing set a type earlier, so a target chosen before the view
            // was re-created is kept.
            mCurrentTimelieType = TimelineType.ALL;
        }
        // 设置时间轴列表
        ArrayList<Card> cards = new ArrayList<Card>();
        // Must be assigned before the first listMarks call, which does nothing while listView is
        // null.
        listView = (CardListView) rootView.findViewById(R.id.timeline_listView);
        if (this.mPosition != 100) {
            // Hidden without animation on every screen except position 100.
            mMenu.hideMenuButton(false);
        }
        // Starts with an empty adapter; listMarks fills it once the reply arrives.
        listView.setAdapter(new CardArrayAdapter(getActivity(), cards));
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        mSwipyRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyrefreshlayout);
        // A top swipe reloads the first page and a bottom swipe appends; both are dropped while a
        // request is still running.
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (!mIsFreshing) {
                    if (direction == SwipyRefreshLayoutDirection.TOP) {
                        listMarks(false, mRefreshTime, null);
                    } else if (direction == direction.BOTTOM) {
                        // A bottom swipe can only happen after a reply has set the direction to
                        // BOTH, which means mLastMarkID holds a valid cursor.
                        listMarks(true, mRefreshTime, null);
                    }
                }
            }
        });
        // Reset so the first load and any append cursor start from the newest marks.
        mLastMarkID = 0;
        // The progress shown here is dismissed by either onSucc or onFail of the load that
        // follows.
        getMyActivity().showProgress();
        listMarks(false, mRefreshTime, null);
        // SharePreferences必须保存在判断语句之前，不然判断后完全没有到这一步
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userinfo", 0);
        // This runs on the first launch only. If the user has no targets yet, the drawer is sent
        // to item 102, the target list.
        if (sharedPreferences.getInt("first_launch", 0) == 0) {
            // The flag is stored with commit, which writes synchronously, before the targets are
            // checked, so later views skip this block whatever the check finds.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("first_launch", 1);
            editor.commit();
            ArrayList<TargetListFragment.TargetNewEntry> targets = getApplicationData.userLogin.targets;
            if (targets.size() == 0) {
                // The cast requires the host activity to be a BookMainActivity.
                BookMainActivity activity = (BookMainActivity) getMyActivity();
                activity.nagigationDrawerToItem(102);
            }
        }
        return rootView;
    }

    /**
     * Builds the menu from the number of targets: none adds the add button, and one to three add
     * the same number of buttons, each labeled with its target's title and given a listener for
     * that index. A count above three matches no case and adds no button. Callers that rebuild the
     * menu must remove the old buttons first, as the MESSAGE_ADDTARGETS handler does.
     */
    private void setTargetMenu() {
        switch (getApplicationData.userLogin.targets.size()) {
            case 0:
                mButtonAddTarget.setLabelText("添加目标");
                mButtonAddTarget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the menu with animation before leaving for the exam type screen.
                        mMenu.close(true);
                        //直接和第一次登录连接起来，跳转到与一次登录一样的界面
                        Intent intent = new Intent(getMyActivity(), TargetChooseExamTypeActivity.class);
                        // The extra is passed as the string "0", not as an int.
                        intent.putExtra("size", String.valueOf(0));
                        startActivity(intent);
                    }
                });
                mMenu.addMenuButton(mButtonAddTarget);
                break;
            case 1:
                // The listener keeps a reference to the current targets list; if that list is
                // later replaced, the button keeps using the old one until the menu is rebuilt.
                oneClick = new OnOneClickListener(getApplicationData.userLogin.targets,0);
                mButtonAll.setLabelText(getApplicationData.userLogin.targets.get(0).title);
                mButtonAll.setOnClickListener(oneClick);
                mMenu.addMenuButton(mButtonAll);
                break;
            case 2:
                oneClick = new OnOneClickListener(getApplicationData.userLogin.targets,0);
                twoClick = new OnTwoClickListener(getApplicationData.userLogin.targets,1);
                mButtonAll.setLabelText(getApplicationData.userLogin.targets.get(0).title);
                mButtonTarget.setLabelText(getApplicationData.userLogin.targets.get(1).title);
                mButtonAll.setOnClickListener(oneClick);
                mButtonTarget.setOnClickListener(twoClick);
                mMenu.addMenuButton(mButtonAll);
                mMenu.addMenuButton(mButtonTarget);
                break;
            case 3:
                oneClick = new OnOneClickListener(getApplicationData.userLogin.targets, 0);
                twoClick = new OnTwoClickListener(getApplicationData.userLogin.targets, 1);
                threeClick = new OnThreeClickListener(getApplicationData.userLogin.targets,2);
                mButtonAll.setLabelText(getApplicationData.userLogin.targets.get(0).title);
                mButtonTarget.setLabelText(getApplicationData.userLogin.targets.get(1).title);
                mButtonMy.setLabelText(getApplicationData.userLogin.targets.get(2).title);
                mButtonAll.setOnClickListener(oneClick);
                mButtonTarget.setOnClickListener(twoClick);
                mButtonMy.setOnClickListener(threeClick);
                mMenu.addMenuButton(mButtonAll);
                mMenu.addMenuButton(mButtonTarget);
                mMenu.addMenuButton(mButtonMy);
        }

    }

    // toolstips的点击事件
    private void Tooltips() {
        // The tooltip points at the menu child placed right before the menu icon view.
        if (mToolTipView == null) {
            // The ToolTip
            ToolTip toolTip = new ToolTip()
                    .withText(getResources().getText(R.string.tooltips_menu))
                    .withColor(getResources().getColor(R.color.secondaryColor))
                    .withShadow()
                    .withTextColor(getResources().getColor(R.color.white))
                    .withAnimationType(ToolTip.AnimationType.NONE);
            mToolTipView = toolTipRelativeLayout.showToolTipForView(toolTip, mMenu.getChildAt(mMenu.indexOfChild(mMenu.getMenuIconView()) - 1));
            mToolTipView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
                @Override
                public void onToolTipViewClicked(ToolTipView toolTipView) {
                    // Clearing the field lets a later call show the menu tooltip again; the lock
                    // flag is stored under MNAME.
                    mToolTipView = null;
                    SharedUtils.setTaskLockedBollean(getMyActivity(), true, MNAME);
                    // Needs at least one card in the adapter, because the second tooltip anchors
                    // under the like image of the first card.
                    TimeLineCard card = (TimeLineCard) getAdapter().getItem(0);
                    TooltipManager tooltipManager = TooltipManager.getInstance();
                    // The second tooltip shows below that image, closes on an outside touch or
                    // after 30000 ms, becomes active after 800 ms and is at most 500 wide.
                    TooltipManager.Builder builder = tooltipManager.create(getMyActivity(), 100)
                            .anchor(card.mLikeImageView, TooltipManager.Gravity.BOTTOM)
                            .closePolicy(TooltipManager.ClosePolicy.TouchOutside, 30000)
                            .activateDelay(800)
                            .withStyleId(R.style.ToolTipLayoutCustomStyle)
                            .text(getResources().getText(R.string.tooltips_like))
                            .maxWidth(500);
                    builder.show();
                }
            });
        }
    }

    /**
     * Does nothing while mListener is null, which onDetach sets.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Only acts when a target-specific timeline is showing: it clears the target, switches to ALL,
     * reloads the first page and shows the spinner.
     */
    public void showMainTimeline() {
        if (mCurrentTimelieType != null && mCurrentTimelieType != TimelineType.ALL) {
            mTargetID = 0;
            mCurrentTimelieType = TimelineType.ALL;
            listMarks(false, mRefreshTime, null);
            RefreshData();
        }
    }

    /**
     * Lists the user's targets in a bottom dialog with a header; picking one switches the timeline
     * to that target.
     */
    private void showTargetListDialog() {
        // The dialog works on its own copy of the targets. A missing login or target list counts
        // as empty and sends the drawer to item 102.
        ArrayList<TargetListFragment.TargetNewEntry> newTargets = new ArrayList<TargetListFragment.TargetNewEntry>();
        if (getApplicationData.userLogin != null && getApplicationData.userLogin.targets != null) {
            for (TargetListFragment.TargetNewEntry t : getApplicationData.userLogin.targets) {
                newTargets.add(t);
            }
        }
        if (newTargets.size() == 0) {
            BookMainActivity activity = (BookMainActivity) getMyActivity();
            activity.nagigationDrawerToItem(102);
        } else {

            final IconTextAdapter<TargetListFragment.TargetNewEntry> adapter = new IconTextAdapter<TargetListFragment.TargetNewEntry>(
                    getMyActivity(), newTargets);
            OnItemClickListener itemClickListener = new OnItemClickListener() {
                @Override
                public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                    mCurrentTimelieType = TimelineType.OBJECT;
                    // Subtracts one from the clicked position before indexing mlist, to match a
                    // list that puts the header row at position 0.
                    TargetListFragment.TargetNewEntry target = (TargetListFragment.TargetNewEntry) adapter.mlist.get(position - 1);
                    mTargetID = target.getId();
                    // The title event is posted before the reload; the type and id are set first
                    // because listMarks reads them.
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_CHANGEAIM_TITLE, target.getTitle()));
                    listMarks(false, mRefreshTime, null);
                    dialog.dismiss();
                }
            };
            DialogPlus dialog = DialogPlus.newDialog(getMyActivity()).setContentHolder(new ListHolder())
                    .setHeader(R.layout.dialog_target_list_header).setCancelable(true)
                    .setGravity(80).setAdapter(adapter).setOnItemClickListener(itemClickListener)
                    .create();
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so onButtonPressed does nothing after detach.
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The add action opens drawer item 102 and reports the item as handled.
        if (item.getItemId() == R.id.action_add) {
            BookMainActivity activity = (BookMainActivity) getMyActivity();
            activity.nagigationDrawerToItem(102);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Unwraps a HeaderViewListAdapter when the list has header or footer views, otherwise casts
     * directly; any other adapter type fails the cast, and listView must be set.
     */
    public static CardArrayAdapter getAdapter() {
        Adapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = (CardArrayAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        } else {
            adapter = (CardArrayAdapter) adapter;
        }

        return (CardArrayAdapter) adapter;
    }

    /**
     * Loads one page of marks. With append false it clears the list and asks from cursor 0; with
     * append true it asks from mLastMarkID. A non-null position is a 1-based number string that
     * the list scrolls to after loading.
     */
    private void listMarks(final boolean append, int refreshTime, final String position) {
        // Before onCreateView sets listView nothing is requested and the busy flag stays
        // unchanged.
        if (listView != null) {
            long markid = 0;
            if (!append) {
                markid = 0;
                final CardArrayAdapter adapter = getAdapter();
                // The list is emptied at once, so it stays blank while the reload is in flight.
                adapter.clear();
            } else {
                markid = mLastMarkID;
            }
            // Set before sending so swipes that arrive during the request are ignored.
            mIsFreshing = true;
            mSwipyRefreshLayout.setRefreshing(true);
            // With mPageSize 25 the request asks for 26 marks, so a reply of 26 proves another
            // page exists.
            Server.listMarks(getActivity(), mCurrentTimelieType, mTargetID, markid, mPageSize + 1, refreshTime, new ResultListener<JSONObject>(getMyActivity()) {
                @Override
                public void onSucc(JSONObject result) {
                    // The reply can arrive after the fragment has left its activity.
                    if (getMyActivity() == null) {
                        mIsFreshing = false;
                        return;
                    }
                    // The adapter is fetched again at reply time through the static list view.
                    final CardArrayAdapter adapter = getAdapter();
                    ArrayList<Card> cards = new ArrayList<Card>();

                    JSONArray array = result.optJSONArray("marks");
                    Integer count = array.length();
                    // Ends up as the mid of the last card built, which becomes the next cursor.
                    long markid = 0;

                    // Stops at mPageSize so the extra mark is only counted: a reply of 26 makes 25
                    // cards with a next page, and a reply of 10 makes 10 cards and ends paging.
                    for (int i = 0; i < count && i < mPageSize; i++) {
                        JSONObject mark = array.optJSONObject(i);
                        TimeLineCard card = new TimeLineCard(getMyActivity(), null, listView, 0, false);
                        markid = mark.optLong("mid");
                        card.setMMarkID(markid);
                        card.setMTargetID(mark.optLong("tid"));
                        // Uid, nickname and head URL all come from the nested account object.
                        card.setMUID(mark.optJSONObject("account").optLong("uid"));
                        card.setMNickName(mark.optJSONObject("account").optString("nickname"));
                        card.setMHeadurl(mark.optJSONObject("account").optString("headurl"));

                        card.setMDate(mark.optString("date"));
                        card.setMSeconds(mark.optInt("spent"));
                        card.setMProgress(mark.optString("progress"));
                        card.setMComments(mark.optString("comment"));
                        card.setMUnixTime(mark.optLong("create"));
                        card.setMLikeCount(mark.optInt("gcnt"));
                        card.setMIsLiked(mark.optInt("is_g"));
                        card.setMCommentsCount(mark.optInt("mcnt"));
                        card.setMFollowed(mark.optInt("fllw"));
                        // The object part is optional; without it the card gets no oid, otype or
                        // object details.
                        JSONObject object = mark.optJSONObject("object");
                        if (object != null) {
                            card.setOid(object.optLong("oid"));
                        }
                        card.setTimes(mark.optInt("times"));
                        card.setG_fllow(mark.optInt("g_fllw"));

                        if (object != null) {
                            card.setOtype(object.optInt("otype"));
                        }
                        if (object != null) {
                            // The otype chooses the nested object: 1 book, 4 app, 5 cell, 6
                            // netres, 7 netcourse. Each branch copies the in_group cid, gid and
                            // gname when that key exists, and other otype values add nothing
                            // beyond oid and otype.
                            if (object.optInt("otype") == 1) {
                                JSONObject bookobj = object.optJSONObject("book");
                                if (bookobj != null) {
                                    card.setMISBN(bookobj.optString("isbn"));
                                    card.setMTitle(bookobj.optString("title"));
                                    card.setMLargeImage(bookobj.optString("large_image"));
                                    if (object.has("in_group")) {
                                        card.setIn_group(object.optJSONObject("in_group").optLong("cid"));
                                        card.setGid(object.optJSONObject("in_group").optLong("gid"));
                                        card.setGname(object.optJSONObject("in_group").optString("gname"));
                                    }
                                }
                            } else if (object.optInt("otype") == 4) {
                                JSONObject appobj = object.optJSONObject("app");
                                if (appobj != null) {
                                    card.setOname(appobj.optString("name"));
                                    card.setSmall_icon(appobj.optString("small_icon"));
                                    card.setLarge_icon(appobj.optString("large_icon"));
                                    if (object.has("in_group")) {
                                        card.setIn_group(object.optJSONObject("in_group").optLong("cid"));
                                        card.setGid(object.optJSONObject("in_group").optLong("gid"));
                                        card.setGname(object.optJSONObject("in_group").optString("gname"));
                                    }
                                }
                            } else if (object.optInt("otype") == 5) {
                                JSONObject cellobj = object.optJSONObject("cell");
                                if (cellobj != null) {
                                    card.setMTitle(cellobj.optString("title"));
                                    // For a cell the small_image URL is stored in the large image
                                    // slot.
                                    card.setMLargeImage(cellobj.optString("small_image"));
                                    if (object.has("in_group")) {
                                        card.setIn_group(object.optJSONObject("in_group").optLong("cid"));
                                        card.setGid(object.optJSONObject("in_group").optLong("gid"));
                                        card.setGname(object.optJSONObject("in_group").optString("gname"));
                                    }
                                }
                            } else if (object.optInt("otype") == 6) {
                                JSONObject netresobj = object.optJSONObject("netres");
                                if (netresobj != null) {
                                    card.setMTitle(netresobj.optString("name"));
                                    card.setMLargeImage(netresobj.optString("web_icon"));
                                    if (object.has("in_group")) {
                                        card.setIn_group(object.optJSONObject("in_group").optLong("cid"));
                                        card.setGid(object.optJSONObject("in_group").optLong("gid"));
                                        card.setGname(object.optJSONObject("in_group").optString("gname"));
                                    }
                                }
                            } else if (object.optInt("otype") == 7) {
                                JSONObject netcourseobj = object.optJSONObject("netcourse");
                                if (netcourseobj != null) {
                                    card.setMTitle(netcourseobj.optString("name"));
                                    card.setMLargeImage(netcourseobj.optString("web_icon"));
                                    if (object.has("in_group")) {
                                        card.setIn_group(object.optJSONObject("in_group").optLong("cid"));
                                        card.setGid(object.optJSONObject("in_group").optLong("gid"));
                                        card.setGname(object.optJSONObject("in_group").optString("gname"));
                                    }
                                }
                            }
                        }


                        // Only the first image of the mark is kept, as a small and a large URL.
                        JSONArray imgs = mark.optJSONArray("imgs");
                        if (imgs != null) {
                            JSONObject img = imgs.optJSONObject(0);
                            if (img != null) {
                                card.setImagePath1(img.optString("small_url"));
                                card.setImagePath2(img.optString("large_url"));
                            }
                        }
                        // 目标
                        JSONArray tars = mark.optJSONArray("tars");
                        // Only the first target's name is shown on the card.
                        if (tars != null) {
                            JSONObject obj = tars.optJSONObject(0);
                            if (obj != null) {
                                card.setMTargetName(obj.optString("tname"));
                            }
                        }
                        // The card's index in the adapter, after the cards of earlier pages.
                        card.setPosition(append ? adapter.getCount() + i : i);
                        cards.add(card);
                    }
                    // An empty reply leaves the list, the cursor and the swipe direction as they
                    // were.
                    if (!cards.isEmpty()) {
                        if (!append) {
                            // The reload clears again here, dropping anything added to the adapter
                            // since the request was sent.
                            adapter.clear();
                        }
                        adapter.addAll(cards);
                        // The cursor moves to the mid of the last card shown, not to the extra
                        // mark that was only counted.
                        mLastMarkID = markid;
                        // A full reply of page size plus one enables bottom swipes for the next
                        // page, and anything less allows only top swipes.
                        if (count >= mPageSize + 1) {
                            mIsNextPage = true;
                            mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                        } else {
                            mIsNextPage = false;
                            mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }
                    }
                    // 消息滚动到指定位置
                    if (position != null) {
                        // Position "3" selects index 2, "1" or "0" select index 0, and the string
                        // must parse as an int.
                        listView.setSelected(true);
                        if (Integer.parseInt(position) - 1 < 0) {
                            listView.setSelection(0);
                        } else {
                            listView.setSelection(Integer.parseInt(position) - 1);
                        }

                    }

                    // Clears the busy flag and spinner after the list is refreshed, and sets the
                    // refresh time back to 10 so a flush's 0 applies to that single request only.
                    adapter.notifyDataSetChanged();
                    mIsFreshing = false;
                    mSwipyRefreshLayout.setRefreshing(false);
                    getMyActivity().dismissProgress();
                    mRefreshTime = 10;
                }

                @Override
                public void onFail(int code) {
                    // Cleared before the activity check so that a detached fragment does not stay
                    // busy.
                    mIsFreshing = false;
                    if (getMyActivity() != null) {
                        if (mSwipyRefreshLayout != null)
                            mSwipyRefreshLayout.setRefreshing(false);
                        getMyActivity().dismissProgress();
                        // The toast shows the error text followed by the code, e.g. "(500)".
                        String errMessage = getActivity().getString(R.string.error_list_mark) + " (" + String.valueOf(code) + ")";
                        showToast(getMyActivity(), errMessage, 1);
                    }
                }
            });
        }
    }

    // 主要是刷新处理
    public void onEventMainThread(MessageEvent event) {
        // Handles events on the main thread. The card-updating branches read an adapter index from
        // event.data, which must be within the adapter's range.
        if (event.messageid == MessageEvent.MESSAGE_FLUSH_TIMELINE) {
            // A flush reloads the first page with refresh time 0 and scrolls to the position
            // carried by the event.
            listMarks(false, 0, event.data.toString());

        } else if (event.messageid == MessageEvent.MESSAGE_TOOTIPS) {
            // 不处理
        } else if (event.messageid == MessageEvent.MESSAGE_TIMELINE_GROUP) {
            // The event data holds the group id as text.
            getGroupDetail(Long.valueOf(event.data.toString()));
        } else if (event.messageid == MessageEvent.MESSAGE_TIMELINE) {
            // Marks the card at that index as followed and redraws it; MESSAGE_DTIMELINE below
            // undoes this.
            CardArrayAdapter adapter = getAdapter();
            TimeLineCard card = (TimeLineCard) adapter.getItem(Integer.parseInt(event.data.toString()));
            card.setMFollowed(1);
            adapter.notifyDataSetChanged();
        } else if (event.messageid == MessageEvent.MESSAGE_DTIMELINE) {
            CardArrayAdapter adapter = getAdapter();
            TimeLineCard card = (TimeLineCard) adapter.getItem(Integer.parseInt(event.data.toString()));
            card.setMFollowed(0);
            adapter.notifyDataSetChanged();
        } else if (event.messageid == MessageEvent.MESSAGE_ADDTARGETS) {
            // The old buttons are removed first, since setTargetMenu only adds buttons.
            mMenu.removeAllMenuButtons();
            // 设置浮动按钮
            setTargetMenu();
        } else if (event.messageid == MessageEvent.MESSAGE_TIMELINE01) {
            // Sets g_fllow on the card at that index to 1.
            CardArrayAdapter adapter = getAdapter();
            TimeLineCard card = (TimeLineCard) adapter.getItem(Integer.parseInt(event.data.toString()));
            card.setG_fllow(1);
            adapter.notifyDataSetChanged();
        } else if (event.messageid == MessageEvent.MESSAGE_ADD_TARGET) {
            // The data must be an ExamTypeEntity; its id is added as a new target.
            TargetChooseEnglishExamTypeActivity.ExamTypeEntity target = (TargetChooseEnglishExamTypeActivity.ExamTypeEntity) event.data;
            setTarget(target.getId(), true);
        } else if (event.messageid == MessageEvent.MESSAGE_TIMELINECOMMENT) {
            CardArrayAdapter adapter = getAdapter();
            TimeLineCard card = (TimeLineCard) adapter.getItem(Integer.parseInt(event.data.toString()));
            // Increments the card's comment count by one and scrolls back to that card.
            card.setMCommentsCount(card.mCommentsCount + 1);
            adapter.notifyDataSetChanged();
            listView.setSelection(Integer.parseInt(event.data.toString()));
        }
    }

    //进入圈子详情
    public void getGroupDetail(final Long gid) {
        // Shows progress, fetches the group and opens GroupDetailActivity. On success the details
        // are read from the static GroupDetailEO.groupList, not from result, and a "group"
        // analytics event with the id is logged first.
        getMyActivity().showProgress();
        Server.getGroupDetail(getMyActivity(), gid, new ResultListener<GroupDetailEO>(getMyActivity()) {
            @Override
            public void onSucc(GroupDetailEO result) {
                getMyActivity().dismissProgress();
//                umeng 的计算用户的数量
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", String.valueOf(gid));
                MobclickAgent.onEvent(getMyActivity(), "group", map);
//              跳转到详情页面

                Bundle bundle = new Bundle();
                bundle.putLong("gid", GroupDetailEO.groupList.gid);
                bundle.putInt("mbnum", GroupDetailEO.groupList.mbnum);
                bundle.putString("name", GroupDetailEO.groupList.name);
                bundle.putString("desc", GroupDetailEO.groupList.desc);
                bundle.putLong("c_time", GroupDetailEO.groupList.c_time);
                bundle.putBoolean("is_m", GroupDetailEO.groupList.is_m);
                bundle.putBoolean("is_a", GroupDetailEO.groupList.is_a);
                bundle.putString("icon", GroupDetailEO.groupList.icon);
                bundle.putString("title_url", GroupDetailEO.groupList.title_url);
                // The position extra is always the string "1" from this screen.
                bundle.putString("position", "1");
                bundle.putString("nickname", GroupDetailEO.groupList.owner.getNickname());
                bundle.putString("url", GroupDetailEO.groupList.owner.getHeadurl());
                bundle.putInt("open_num", GroupDetailEO.groupList.open_num);
                Intent intent = new Intent(getMyActivity(), GroupDetailActivity.class);
                intent.putExtras(bundle);
                getMyActivity().startActivity(intent);
            }

            @Override
            public void onFail(int code) {
                getMyActivity().dismissProgress();
                // A failure only dismisses the progress and logs the code, with no message to the
                // user.
                Debug.print(String.valueOf(code));
            }
        });
    }


    /**
     * Turns each entry of the tars array into a TargetNewEntry; tid is read with optInt and then
     * widened to Long.
     */
    private ArrayList<TargetListFragment.TargetNewEntry> getTargetsFromJSON(JSONObject json) {
        ArrayList<TargetListFragment.TargetNewEntry> lists = new ArrayList<TargetListFragment.TargetNewEntry>();
        JSONArray array = json.optJSONArray("tars");
        Integer count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject t = array.optJSONObject(i);
            lists.add(new TargetListFragment.TargetNewEntry(Long.valueOf(t.optInt("tid")), t.optString("tname"), t.optString("ticon")));
        }
        return lists;
    }


    /**
     * Adds a target (action 0) or removes one (action 1). On success the user's target list is
     * replaced by the server's list, and MESSAGE_ADDTARGETS is posted so onEventMainThread
     * rebuilds the floating menu from it.
     */
    public void setTarget(Long targetid, final boolean add) {
        showProgress();
        Integer action = add ? 0 : 1;

        Server.setTarget(getMyActivity(), targetid, "", action, new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc(JSONObject result) {
                getApplicationData.userLogin.targets = getTargetsFromJSON(result);
                List<TargetListFragment.TargetNewEntry> list = new ArrayList<TargetListFragment.TargetNewEntry>();
                for (int i = 0; i < getApplicationData.userLogin.targets.size(); i++) {
                    TargetListFragment.TargetNewEntry entry = getApplicationData.userLogin.targets.get(i);
                    list.add(entry);
                }
                dismissProgress();
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_ADDTARGETS, 0));

            }

            @Override
            public void onFail(int code) {
                dismissProgress();
                // The error text depends on whether the call was an add or a removal.
                Integer stringid = add ? R.string.error_set_target_add : R.string.error_set_target_del;
                String errMessage = getString(stringid) + " (" + String.valueOf(code) + ")";
                showToast(getMyActivity(), errMessage, 1);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events stop at destroy rather than at view
        // destruction.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Button listener for the third target. On click it sets the target id and the OBJECT type,
     * then reloads the first page with them, closes the menu without animation and posts the new
     * title.
     */
    private class OnThreeClickListener implements View.OnClickListener{
        private ArrayList<TargetListFragment.TargetNewEntry> targets;
        private int position;
        public OnThreeClickListener(ArrayList<TargetListFragment.TargetNewEntry> targets,int position){
            this.targets = targets;
            this.position = position;
        }
        @Override
        public void onClick(View view) {
            mTargetID = targets.get(position).getId();
            mCurrentTimelieType = TimelineType.OBJECT;
            listMarks(false, mRefreshTime, null);
            mMenu.close(false);
            EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_CHANGEAIM_TITLE, targets.get(position).getTitle()));
        }
    }

    /**
     * Same behavior as OnThreeClickListener, bound to the second target.
     */
    private class OnTwoClickListener implements View.OnClickListener{
        private ArrayList<TargetListFragment.TargetNewEntry> targets;
        private int position;
        public OnTwoClickListener(ArrayList<TargetListFragment.TargetNewEntry> targets,int position){
            this.targets = targets;
            this.position = position;
        }
        @Override
        public void onClick(View view) {
            // The id and type must be set before listMarks, which reads both when it builds the
            // request.
            mTargetID = targets.get(position).getId();
            mCurrentTimelieType = TimelineType.OBJECT;
            listMarks(false, mRefreshTime, null);
            mMenu.close(false);
            EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_CHANGEAIM_TITLE, targets.get(position).getTitle()));
        }
    }

    /**
     * Same behavior as OnThreeClickListener, bound to the first target.
     */
    private class OnOneClickListener implements View.OnClickListener{
        private ArrayList<TargetListFragment.TargetNewEntry> targets;
        private int position;
        public OnOneClickListener(ArrayList<TargetListFragment.TargetNewEntry> targets,int position){
            this.targets = targets;
            this.position = position;
        }
        @Override
        public void onClick(View view) {
            // Reads the list captured when the menu was built, so a target list replaced later
            // does not affect this button.
            mTargetID = targets.get(position).getId();
            mCurrentTimelieType = TimelineType.OBJECT;
            listMarks(false, mRefreshTime, null);
            mMenu.close(false);
            EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_CHANGEAIM_TITLE,targets.get(position).getTitle()));
        }
    }

}
