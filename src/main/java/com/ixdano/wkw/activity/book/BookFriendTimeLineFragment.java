/*
 * Shows a paged timeline of marks for either a group or a single user in a swipe-to-refresh card
 * list. onAttach reads the host activity's intent to pick the target id and the mode. onCreateView
 * builds the list and issues the first load. listMarks then fetches one page from Server, turns
 * each JSON mark into a TimeLineCard, and either replaces or appends the adapter contents. Pulling
 * down reloads from the start, pulling up appends after mLastMarkID, and mIsFreshing drops swipes
 * while a request is in flight. EventBus messages trigger reloads, open a group's detail screen,
 * or flip follow flags on cards found by adapter index.
 */
package com.ixdano.wkw.activity.book;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.umeng.analytics.MobclickAgent;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.chat.GroupDetailActivity;
import com.ixdano.wkw.enums.TimelineType;
import com.ixdano.wkw.model.GroupDetailEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.mywidget.TimeLineCard;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.Debug;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 朋友圈
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link BookFriendTimeLineFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BookFriendTimeLineFragment extends BaseFragment implements ApplicationDataController{
    // the fragment initialization parameters, e.g.ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * Taken from the host intent's "position" extra in onAttach; "1" selects the group timeline,
     * and any other value, including null, selects the user timeline.
     */
    private String position;
    /**
     * uid为用户个人时间线，gid为小组时间线
     */
    private long gid;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * Static so that the static getAdapter can reach it; each onCreateView overwrites it, so it
     * refers to the list of the most recently created view of any instance.
     */
    private static CardListView listView;
    /**
     * GROUP or USER, chosen once in onCreateView and sent with every listMarks request.
     */
    private TimelineType mCurrentTimelieType;
    /**
     * Cards shown per page; requests ask for one more than this, and the extra item signals that
     * another page exists.
     */
    private Integer mPageSize;
    /**
     * mid of the last card added by a successful load, used as the cursor when appending the next
     * page.
     */
    private long mLastMarkID;
    /**
     * Group id or user id whose timeline is requested, set in onAttach.
     */
    private long mTargetID;
    /**
     * True from the start of a request until its success or failure callback, so swipes in between
     * are ignored.
     */
    private boolean mIsFreshing;
    private boolean mIsNextPage;
    /**
     * Passed to Server.listMarks by swipes and by the first load; reset to 10 after every
     * successful load, while event-driven reloads pass 0 instead.
     */
    private int mRefreshTime=10;
    private  View root;
    private SwipyRefreshLayout mSwipyRefreshLayout;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BookFriendTimeLineFragment.
     */
    public static BookFriendTimeLineFragment newInstance(String param1, String param2) {
        // Both parameters go into the arguments bundle, so they survive fragment recreation and
        // are read back in onCreate.
        BookFriendTimeLineFragment fragment = new BookFriendTimeLineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public BaseAppCompatActivity getMyActivity() {
        // Casts the host, so the fragment must be attached to a BaseAppCompatActivity or this
        // throws ClassCastException.
        return (BaseAppCompatActivity) super.getActivity();
    }
    public BookFriendTimeLineFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Lets onEventMainThread receive MessageEvents on the main thread; registration lasts
        // until onDestroy, so it outlives the view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         View view=inflater.inflate(R.layout.fragment_book_friend_timeline, container, false);
          // Paging state is reset each time the view is built, so a recreated view starts again
          // from the first page.
          mPageSize=25;
        mIsFreshing=false;
        mIsNextPage=true;
         setHasOptionsMenu(true);
        ArrayList<Card> cards = new ArrayList<Card>();
        listView = (CardListView) view.findViewById(R.id.timeline_listView);
        // Starts with an empty adapter; listMarks fills it, and every later lookup casts the
        // list's adapter back to CardArrayAdapter.
        listView.setAdapter(new CardArrayAdapter(getActivity(), cards));
        // Image loading keeps running during normal scrolling (false) but pauses during flings
        // (true).
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        listView.setOnScrollListener(listener);
        mSwipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // While a load is running, swipes in both directions are dropped rather than
                // queued; top reloads from scratch and bottom appends the next page.
                if (!mIsFreshing) {
                    if (direction == SwipyRefreshLayoutDirection.TOP) {
                        listMarks(false, mRefreshTime, null);
                    }
                    else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                        listMarks(true, mRefreshTime, null);
                    }
                }
            }
        });
        // position was read in onAttach, which runs before onCreateView, so the mode is already
        // known here.
        if ("1".equals(position))
            mCurrentTimelieType= TimelineType.GROUP;
            else mCurrentTimelieType=TimelineType.USER;
        mLastMarkID=0;
        // A full reload starts from mark id 0 regardless of the cursor.
        listMarks(false,mRefreshTime,null);
        return view;
    }
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the launch intent has no extras, position stays null and mTargetID stays 0, which
        // gives a user timeline for id 0.
        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            position = bundle.getString("position");
            if ("1".equals(position)) {
                gid=bundle.getLong("gid",1);
                mTargetID=gid;
            }
            else mTargetID=bundle.getLong("uid", 0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_book_friend_timeline, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * When append is false, loading starts from mark id 0 and the adapter is cleared at once, so
     * the list is empty while waiting. When append is true, it continues from mLastMarkID. The
     * position parameter hides the field of the same name; it is a 1-based card number to scroll
     * to after loading, or null for no scrolling.
     */
    private void listMarks(final boolean append,int refreshTime,final String position) {
        long markid;
        if (!append) {
            markid=0;
            CardArrayAdapter adapter = (CardArrayAdapter) listView.getAdapter();
            adapter.clear();
        } else {
            markid = mLastMarkID;
        }
        // Set before the request so the swipe listener ignores new swipes until a callback clears
        // it.
        mIsFreshing = true;
        mSwipyRefreshLayout.setRefreshing(true);
        // Requests mPageSize + 1 items, 26 with a page size of 25; receiving all 26 is how the
        // callback knows a further page exists.
        Server.listMarks(getActivity(), mCurrentTimelieType, mTargetID, markid, mPageSize + 1,refreshTime,
                new ResultListener<JSONObject>(getMyActivity()) {
                    @Override
                    public void onSucc(JSONObject result) {
                        // The adapter is fetched again from listView when the response arrives,
                        // not captured when the request starts.
                        CardArrayAdapter adapter = (CardArrayAdapter) listView.getAdapter();
                        ArrayList<Card> cards = new ArrayList<Card>();
                        JSONArray array = result.optJSONArray("marks");
                        int count = array.length();
                        long markid = 0;
                        // Builds at most mPageSize cards, so the extra item only tests for more
                        // data. markid ends as the mid of the last card built; for example, with
                        // 26 marks returned it is the mid of the 25th.
                        for (int i = 0; i < count && i < mPageSize; i++) {
                            JSONObject mark = array.optJSONObject(i);
                            final TimeLineCard card = new TimeLineCard(getMyActivity(), null, listView, 1, true);
                            markid = mark.optLong("mid");
                            card.setMMarkID(markid);
                            card.setMTargetID(mark.optLong("tid"));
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
                            // object describes what the mark refers to. otype picks which nested
                            // object supplies the title, image or app fields, and values other
                            // than 1, 4, 5, 6 and 7 leave those fields unset.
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
                                if (object.optInt("otype") == 1) {
                                    JSONObject bookobj = object.optJSONObject("book");
                                    if (bookobj != null) {
                                        card.setMISBN(bookobj.optString("isbn"));
                                        card.setMTitle(bookobj.optString("title"));
                                        card.setMLargeImage(bookobj.optString("large_image"));
                                        // When present, in_group links the item to a group by cid,
                                        // gid and name.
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

                            // Only the first image and the first target of a mark appear on the
                            // card.
                            JSONArray imgs = mark.optJSONArray("imgs");
                            if (imgs != null) {
                                JSONObject img = imgs.optJSONObject(0);
                                if (img != null) {
                                    card.setImagePath1(img.optString("small_url"));
                                    card.setImagePath2(img.optString("large_url"));
                                }
                            }
                            JSONArray tars = mark.optJSONArray("tars");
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
                        // An empty page leaves the adapter, cursor and swipe direction untouched;
                        // for a reload the list was already cleared before the request.
                        if (!cards.isEmpty()) {
                            // Clearing again keeps a reload from stacking on cards that another
                            // overlapping request, such as one started by an event, added after
                            // the first clear.
                            if (!append) {
                                adapter.clear();
                            }
                            adapter.addAll(cards);

                            // Advances only when cards were built, so an empty append keeps the
                            // old cursor.
                            mLastMarkID = markid;
                            // A full page plus the probe item means more data. For example, 26
                            // marks enable both swipe directions, while 10 marks leave only
                            // pull-down, so the list cannot be pulled up past its end.
                            if (count >= mPageSize + 1) {
                                mIsNextPage = true;
                                mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            } else {
                                mIsNextPage = false;
                                mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                            }
                        }
                        // Scrolls to the 1-based position given by an event reload; for example,
                        // "3" selects row index 2, while "0" or a negative value selects the first
                        // row.
                        if (position != null) {
                            listView.setSelected(true);
                            if ((Integer.parseInt(position)-1)<0){
                                listView.setSelection(0);
                            }
                            else
                                listView.setSelection(Integer.parseInt(position) - 1);//选中第N条

                        }
                        adapter.notifyDataSetChanged();
                       mIsFreshing = false;
                        mSwipyRefreshLayout.setRefreshing(false);
                        // Restores the default after an event reload that passed 0.
                        mRefreshTime = 10;
                    }

                    @Override
                    public void onFail(int code) {
                        // Clears the busy flag and spinner so the user can swipe again; the
                        // adapter keeps what it had, which for a reload is nothing, since it was
                        // cleared before the request.
                        mIsFreshing = false;
                        mSwipyRefreshLayout.setRefreshing(false);
                        // The server error code is appended to the message so that failures can be
                        // told apart.
                        String errMessage = getActivity().getString(R.string.error_list_mark) + " (" + String.valueOf(code) + ")";
                        showToast(getMyActivity(),errMessage,Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * Called by EventBus on the main thread for each posted MessageEvent; depending on messageid,
     * data carries a scroll position, a group id or an adapter index.
     */
    public void onEventMainThread(MessageEvent message){
        if(message.messageid==MessageEvent.MESSAGE_FLUSH_TIMELINE01){
                // Full reload with refresh time 0, then a scroll to the position carried in data.
                listMarks(false,0,message.data.toString());
        }
        else if(message.messageid==MessageEvent.MESSAGE_TIMELINE_GROUP_FREND) {
            getGroupDetail(Long.valueOf(message.data.toString()));
        }else if (message.messageid == MessageEvent.MESSAGE_FTIMELINE) {
            CardArrayAdapter adapter=getAdapter();
            // data is parsed as an adapter index; the card is changed in place, and
            // notifyDataSetChanged redraws it.
            TimeLineCard card = (TimeLineCard) adapter.getItem(Integer.parseInt(message.data.toString()));
            card.setMFollowed(1);
            adapter.notifyDataSetChanged();
        } else if (message.messageid == MessageEvent.MESSAGE_DFTIMELINE) {
            CardArrayAdapter adapter=getAdapter();
            TimeLineCard card = (TimeLineCard) adapter.getItem(Integer.parseInt(message.data.toString()));
            card.setMFollowed(0);
            adapter.notifyDataSetChanged();

        }else if(message.messageid==MessageEvent.MESSAGE_FTIMELINE01){//加入群组或课堂成功
            CardArrayAdapter adapter = getAdapter();
            TimeLineCard card = (TimeLineCard) adapter.getItem(Integer.parseInt(message.data.toString()));
            // Marks the card's group as joined, as opposed to the user follow flag set by the two
            // branches above.
            card.setG_fllow(1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are added, so
     * the wrapper is unwrapped to reach the CardArrayAdapter. Calling this before any view has
     * been created fails, because listView is still null.
     */
    public static CardArrayAdapter getAdapter() {
        Adapter adapter = listView.getAdapter();
        CardArrayAdapter cardArrayAdapter = adapter instanceof HeaderViewListAdapter ? (CardArrayAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter() : (CardArrayAdapter) adapter;
        return cardArrayAdapter;
    }
    /**
     * Shows a progress indicator, fetches the group and, on success, opens GroupDetailActivity
     * with the group's fields; progress is dismissed on both outcomes, and failures are only
     * logged.
     */
    public void getGroupDetail(final Long gid){
        getMyActivity().showProgress();
        Server.getGroupDetail(getMyActivity(), gid, new ResultListener<GroupDetailEO>(getMyActivity()) {
            @Override
            public void onSucc(GroupDetailEO result) {
                getMyActivity().dismissProgress();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id",String.valueOf(gid));
                // Records an analytics event named "group" with the requested id.
                MobclickAgent.onEvent(getMyActivity(),"group",map);
                Bundle mbundle = new Bundle();
                // Every extra is read from the static GroupDetailEO.groupList rather than from the
                // result parameter.
                mbundle.putLong("gid", GroupDetailEO.groupList.gid);
                mbundle.putInt("mbnum", GroupDetailEO.groupList.mbnum);
                mbundle.putString("name", GroupDetailEO.groupList.name);
                mbundle.putString("desc", GroupDetailEO.groupList.desc);
                mbundle.putLong("c_time", GroupDetailEO.groupList.c_time);
                mbundle.putBoolean("is_m", GroupDetailEO.groupList.is_m);
                mbundle.putBoolean("is_a", GroupDetailEO.groupList.is_a);
                mbundle.putString("icon", GroupDetailEO.groupList.icon);
                mbundle.putString("title_url", GroupDetailEO.groupList.title_url);
                // "1" is the same marker that onAttach reads as group mode.
                mbundle.putString("position", "1");
                mbundle.putString("nickname", GroupDetailEO.groupList.owner.getNickname());
                mbundle.putString("url", GroupDetailEO.groupList.owner.getHeadurl());
                mbundle.putInt("open_num", GroupDetailEO.groupList.open_num);
                Intent intent1 = new Intent(getMyActivity(), GroupDetailActivity.class);
                intent1.putExtras(mbundle);
                getMyActivity().startActivity(intent1);
            }
            @Override
            public void onFail(int code) {
                getMyActivity().dismissProgress();
                Debug.print(String.valueOf(code));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the bus would keep delivering events
        // to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
