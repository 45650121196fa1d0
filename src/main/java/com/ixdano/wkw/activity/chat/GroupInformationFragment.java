/*
 * Shows a group's detail page: a header with background, icon, description, master and member
 * count above a three-column grid of member avatars loaded page by page from the server.
 * `onAttach` copies the group fields from the host activity's intent extras. `initParams` wires
 * the swipe-refresh, grid and header, then issues the first load. `onResume` waits for layout,
 * measures the description text and sizes the header to match. It also adds a decoration that
 * pushes the first grid row down by the same height. `listGroupMember` asks for one item more than
 * a page to learn whether more pages exist, and `mIsFreshing` blocks overlapping requests. Tapping
 * an avatar opens `ActivityCharts` for that member.
 */
package com.ixdano.wkw.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.ActivityCharts;
import com.ixdano.wkw.activity.login.BasciFragment;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.model.MembersBundleEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.util.DensityUtil;
import com.ixdano.wkw.utils.util.HtmlUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupInformationFragment extends BasciFragment {
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.recyclerViewHeader)
    RecyclerViewHeader recyclerviewheader;
    @Bind(R.id.swipyrefreshlayout)
    SwipyRefreshLayout mSwipyRefreshLayout;
    @Bind(R.id.ivBackground)
    ImageView ivBackground;
    @Bind(R.id.iv_group)
    CircleImageView ivGroup;
    @Bind(R.id.tv_group_detail)
    TextView tvGroupDetail;
    @Bind(R.id.scroll_view_head)
    RelativeLayout scrollViewHead;
    @Bind(R.id.tv_group_desc)
    TextView tvGroupDesc;
    @Bind(R.id.iv_icon_master)
    CircleImageView ivIconMaster;
    @Bind(R.id.tv_group_master)
    TextView tvGroupMaster;
    @Bind(R.id.tv_group_size)
    TextView tvGroupSize;

    /**
     * Group id taken from the extras, falling back to 1 when the key is absent. Every member
     * request uses it.
     */
    private long gid;
    private String name;

    private Long time;
    private boolean is_a;
    private String desc;
    private String icons;
    private String title_url;
    private int mbnum;
    /**
     * Set once the header has been sized, so later `onResume` calls do not add a second decoration
     * or resize again.
     */
    private boolean isFix = false;

    /**
     * `mFromIndex` is the server offset of the next page and `mPageSize` the page length (20).
     * Each request asks for `mPageSize + 1` items.
     */
    private Integer mFromIndex, mPageSize;
    /**
     * True while a member request is in flight. Refresh gestures are ignored until `onSucc` or
     * `onFail` clears it.
     */
    private boolean mIsFreshing;
    private OnClickListener clickListener;


    public static GroupInformationFragment newInstance() {

        GroupInformationFragment fragment = new GroupInformationFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_detial;
    }

    /**
     * Resets paging to offset 0 and page size 20 before the first request, which is issued at the
     * end after the adapter is installed.
     */
    @Override
    protected void initParams() {
        mFromIndex = 0;
        mPageSize = 20;
        mIsFreshing = false;
        ImageLoader.getInstance().displayImage(icons, ivGroup, ApplicationTemplate.getGroupImageDisplayImageOptions());
        // Until the first response arrives, only the bottom pull gesture is enabled. `onSucc`
        // later switches the direction according to whether more pages remain.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A gesture arriving during a load does nothing. A top pull reloads from offset 0
                // and replaces the list; a bottom pull appends the next page.
                if (!mIsFreshing) {
                    if (direction == SwipyRefreshLayoutDirection.TOP) {
                        listGroupMember(gid, false);
                    } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                        listGroupMember(gid, true);
                    }
                }
            }
        });
        // Three columns. `HeaderItemDecoration` later reads this span count to know how many items
        // form the first row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getMyActivity(), 3);

        recyclerView.setLayoutManager(gridLayoutManager);
        // With no description in the extras, a default string is shown; otherwise the HTML is
        // reduced to text. Its rendered height later drives the header size.
        if (desc == null) {
            tvGroupDesc.setText(getMyActivity().getResources().getString(R.string.group_default_content));
        } else {
            tvGroupDesc.setText(HtmlUtil.getTextFromHtml(desc));
        }
        List<MembersBundleEO.Members> stringList = new ArrayList<MembersBundleEO.Members>();
        for (int i = 0; i < 50; i++) {
            MembersBundleEO.Members members = new MembersBundleEO.Members();
            MembersBundleEO.Account account = new MembersBundleEO.Account();
            account.headurl = "";
            account.nickname = "test";
            account.uid = 1L;
            account.uid_str = "1";
            members.account = account;
            members.attr = 0;
            members.j_time = "31231231";
            stringList.add(members);
        }
        if (mbnum == 0) {
            if (stringList.size() > 0) {
                tvGroupSize.setText(String.valueOf(stringList.size()));
            } else {
                tvGroupSize.setText(String.valueOf(0));
            }
        } else {
            tvGroupSize.setText(String.valueOf(mbnum));
        }
        ImageLoader.getInstance().displayImage(title_url, ivBackground, ApplicationTemplate.getBgImageDisplayImageOptions());
        recyclerviewheader.attachTo(recyclerView, true);
        // The adapter starts empty. `listGroupMember` casts it back to `MyAdapter` and fills its
        // list, so it must stay a `MyAdapter`.
        recyclerView.setAdapter(new MyAdapter(new ArrayList<MembersBundleEO.Members>()));
        listGroupMember(gid, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFix) {
            // Posting defers the work until after layout, when `tvGroupDesc.getLayout()` is
            // available and the line count is known.
            recyclerviewheader.post(new Runnable() {
                @Override
                public void run() {
                // Header height is the measured description height plus 380 dp converted by
                // `DensityUtil`. For example, a 120 px text with a 760 px converted margin gives
                // `h = 880`.
                int h = getTextViewHeight(tvGroupDesc) + DensityUtil.dip2px(getMyActivity(), 380);
                // Inserted at index 0, so the first row is offset by exactly the height the header
                // is given on the next line.
                recyclerView.addItemDecoration(new HeaderItemDecoration(recyclerView.getLayoutManager(), h), 0);
                recyclerviewheader.getLayoutParams().height = h;
                recyclerviewheader.requestLayout();
                recyclerView.requestLayout();
                isFix = true;
                }
            });
        }
    }

    /**
     * `getLineTop(lineCount)` is the top of the line after the last one, i.e. the full text
     * height. Compound top and bottom padding are added to that. This requires a laid-out view,
     * since `getLayout()` is null before layout.
     */
    private int getTextViewHeight(TextView pTextView) {
        Layout layout = pTextView.getLayout();
        int desired = layout.getLineTop(pTextView.getLineCount());
        int padding = pTextView.getCompoundPaddingTop() +
                pTextView.getCompoundPaddingBottom();
        return desired + padding;
    }

    /**
     * `GridLayoutManager` is a `LinearLayoutManager`, so the grid used here is covered by the
     * first branch. Any other manager type counts as not reversed.
     */
    private boolean isLayoutManagerReversed(RecyclerView recycler) {
        boolean reversed = false;
        RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            reversed = ((LinearLayoutManager) layoutManager).getReverseLayout();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            reversed = ((StaggeredGridLayoutManager) layoutManager).getReverseLayout();
        }
        return reversed;
    }

    @Override
    public void onEventMainThread(MessageEvent event) {

    }

    @Override
    protected void findViewById(View rootView) {

    }

    @Override
    public int getRootViewId() {
        return 0;
    }

    @Override
    public int[] getChildViewIds() {
        return new int[0];
    }

    /**
     * Reads the group fields from the hosting activity's intent, not from fragment arguments. With
     * no extras, every field keeps its default. When extras exist, missing keys give 0, null or
     * false, except `gid`, which defaults to 1.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            gid = bundle.getLong("gid", 1);
            mbnum = bundle.getInt("mbnum");
            name = bundle.getString("name");
            desc = bundle.getString("desc");
            time = bundle.getLong("c_time");
            icons = bundle.getString("icon");
            title_url = bundle.getString("title_url");
            is_a = bundle.getBoolean("is_a");
        }
    }


    /**
     * Sets the busy flag and shows progress before the call. A non-append load restarts at offset
     * 0. Both callbacks clear the flag and progress, so a failed request does not lock out later
     * gestures.
     */
    private void listGroupMember(long gid, final boolean append) {

        mIsFreshing = true;
        showProgress();

        if (append == false) {
            mFromIndex = 0;
        }
        // Requests `mPageSize + 1` (21) members. The extra one is never shown; it only signals
        // that another page exists.
        Server.listGroupMember(getMyActivity(), gid, mFromIndex, mPageSize + 1, new ResultListener<MembersBundleEO>(getMyActivity()) {
            @Override
            public void onSucc(MembersBundleEO result) {
                final List<MembersBundleEO.Members> member = new ArrayList<MembersBundleEO.Members>();
                MyAdapter listGroupAdapter = (MyAdapter) recyclerView.getAdapter();
                Integer actualCount = result.members.size();
                // Copies at most `mPageSize` members. For example, 21 returned gives 20 copied and
                // 7 returned gives 7 copied.
                for (int i = 0; i < actualCount && i < mPageSize; i++) {
                    MembersBundleEO.Members members = new MembersBundleEO.Members();
                    members.account = new MembersBundleEO.Account();
                    members.account.uid = result.members.get(i).account.uid;
                    members.account.uid_str = result.members.get(i).account.uid_str;
                    members.account.nickname = result.members.get(i).account.nickname;
                    members.account.headurl = result.members.get(i).account.headurl;
                    members.attr = result.members.get(i).attr;
                    members.j_time = result.members.get(i).j_time;
                    member.add(members);
                    // A member whose `attr` is 1 fills the master icon and name in the header.
                    if (result.members.get(i).attr == 1) {
                        ImageLoader.getInstance().displayImage(result.members.get(i).account.headurl, ivIconMaster, ApplicationTemplate.getGroupImageDisplayImageOptions());
                        tvGroupMaster.setText(result.members.get(i).account.nickname);
                    }
                    if (members.attr == 1) {
                        ImageLoader.getInstance().displayImage(result.members.get(i).account.getHeadurl(), ivIconMaster, ApplicationTemplate.getProfileImageDisplayImageOptions());
                        tvGroupMaster.setText(result.members.get(i).account.getNickname());
                    }
                }
                // An empty response leaves the list, offset and swipe direction unchanged.
                if (member.isEmpty() == false) {
                    if (append == false) {
                        // A replacing load clears the old entries before the new page is added.
                        if (listGroupAdapter.strings != null) {
                            listGroupAdapter.strings.clear();
                        }
                    }
                    listGroupAdapter.strings.addAll(member);
                    // Advances the offset by the members shown. With 21 returned it moves by 20;
                    // with 7 returned it moves by 7.
                    mFromIndex = mFromIndex + (actualCount >= mPageSize + 1 ? actualCount - 1 : actualCount);
                    // A full 21 means more remain, so the bottom pull stays enabled for the next
                    // page. Fewer means the end was reached, and only the top pull for a full
                    // reload is left.
                    if (actualCount >= mPageSize + 1) {
                        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
                    } else {
                        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    }
                    listGroupAdapter.notifyDataSetChanged();
                }
                // Runs whether or not members arrived, so the spinner stops and the next gesture
                // is accepted.
                mSwipyRefreshLayout.setRefreshing(false);
                mIsFreshing = false;
                dismissProgress();
            }

            @Override
            public void onFail(int code) {
                // The failure is shown only as its numeric code. Paging state is left as it was,
                // so the same page can be retried.
                Toast.makeText(getMyActivity(), String.valueOf(code), Toast.LENGTH_SHORT).show();
               dismissProgress();
                mSwipyRefreshLayout.setRefreshing(false);
                mIsFreshing = false;
            }
        });
    }


    /**
     * The adapter owns `strings`, but `listGroupMember` mutates that list directly and then calls
     * `notifyDataSetChanged`.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<MembersBundleEO.Members> strings;

        public MyAdapter(List<MembersBundleEO.Members> strings) {
            this.strings = strings;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = new ViewHolder(getMyActivity().getLayoutInflater().inflate(R.layout.recycler_item, null));
            return holder;
        }

        /**
         * A fresh listener is created on each bind and loaded with this row's uid and nickname. A
         * recycled holder therefore opens the member now shown in it, not the one it first
         * displayed.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            clickListener = new OnClickListener();
            clickListener.OnClick(strings.get(position).getAccount().uid, strings.get(position).getAccount().nickname);
            holder.textView.setText(strings.get(position).account.nickname);
            ImageLoader.getInstance().displayImage(strings.get(position).account.headurl, holder.circleImageView, ApplicationTemplate.getProfileImageDisplayImageOptions());
            holder.circleImageView.setOnClickListener(clickListener);

        }

        @Override
        public int getItemCount() {
            return strings.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            CircleImageView circleImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.textView);
                circleImageView = (CircleImageView) itemView.findViewById(R.id.profile_imageView);
            }
        }

    }

    /**
     * `OnClick` must be called to store the member before the listener is attached; `onClick` then
     * opens `ActivityCharts` with `uid` and `nickname` extras.
     */
    class OnClickListener implements View.OnClickListener {
        private long uid;
        private String nickname;

        public void OnClick(long uid, String nickname) {
            this.uid = uid;
            this.nickname = nickname;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getMyActivity(), ActivityCharts.class);
            Bundle bundle = new Bundle();
            bundle.putLong("uid", uid);
            bundle.putString("nickname", nickname);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Measures only the item at position 0. It sets its own size to the full width of the spec and
     * that single item's height.
     */
    public class MyLayoutManager extends GridLayoutManager {

        public MyLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            View view = recycler.getViewForPosition(0);
            if (view != null) {
                measureChild(view, widthSpec, heightSpec);
                int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                int measuredHeight = view.getMeasuredHeight();
                setMeasuredDimension(measuredWidth, measuredHeight);
            }
        }
    }

    /**
     * Offsets the first row of the grid by the header height, leaving room for the header to
     * overlay it.
     */
    private class HeaderItemDecoration extends RecyclerView.ItemDecoration {
        private int mHeaderHeight;
        private int mNumberOfChildren;

        /**
         * Determines how many items form the first row: 1 for an exact `LinearLayoutManager`, the
         * span count for an exact `GridLayoutManager` or any `StaggeredGridLayoutManager`. Any
         * other type leaves the count at 0, so no item is offset.
         */
        public HeaderItemDecoration(RecyclerView.LayoutManager myLayou, int h) {
            if (myLayou.getClass() == LinearLayoutManager.class) {
                mNumberOfChildren = 1;
            } else if (myLayou.getClass() == GridLayoutManager.class) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) myLayou;
                mNumberOfChildren = gridLayoutManager.getSpanCount();
            } else if (myLayou instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) myLayou;
                mNumberOfChildren = manager.getSpanCount();
            }
            mHeaderHeight = h;
        }

        /**
         * Items whose layout position is below the first-row count get the header height. With 3
         * columns, positions 0–2 get it and position 3 gets 0. A reversed layout puts the gap at
         * the bottom instead of the top.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int itemPosition = parent.getChildLayoutPosition(view);
            int value = 0;
            if (itemPosition < mNumberOfChildren) {
                value = mHeaderHeight;
            }
            if (isLayoutManagerReversed(recyclerView)) {
                outRect.bottom = value;
            } else {
                outRect.top = value;
            }
        }
    }
}
