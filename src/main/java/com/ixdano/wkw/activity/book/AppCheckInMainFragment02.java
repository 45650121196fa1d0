/*
 * Shows a vertical list of resources and courses fetched from the server and marks each one as
 * followed or not. When the view is created, it registers for EventBus messages, sets up the
 * RecyclerView with a one-pixel divider, and calls requestHotBooks. requestHotBooks parses the
 * "follows" and "objects" arrays into GrideList items and puts them in the adapter. It collects
 * the followed oids in addList, which onEventMainThread later updates and uses to recolour items.
 * A tapped item opens the check-in screen if it is followed and the info screen if it is not.
 */
package com.ixdano.wkw.activity.book;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdano.wkw.R;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.mywidget.FlowTitle;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.Debug;
import com.ixdano.wkw.utils.util.FlowTitleControl;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.wujingchao.android.view.SimpleTagImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppCheckInMainFragment02 extends BaseFragment implements
        ApplicationDataController {


    private static final String TAG = AppCheckInMainFragment02.class
            .getSimpleName();
    /**
     * Set here but not read by any shown method.
     */
    private boolean ischanged = false;
    /**
     * Replaced by a new listener on every bind, so it holds only the most recently bound row's
     * listener.
     */
    private OnClickListener clickListener;
    /**
     * Starts as its own empty list. After a successful response, requestHotBooks points it at the
     * adapter's list, so the two share one list from then on.
     */
    private List<GrideList> mItems = new ArrayList();
    /**
     * The oids in the latest response's "follows" array, plus or minus oids from follow and
     * unfollow events. Any item whose oid is in this list is shown as followed.
     */
    private List<Long> addList = new ArrayList();
    private RecyclerView recyclerView;
    private RelativeLayout empty, rlMyApp;
    private LinearLayout llHotApp;
    private ImageView ivBg;

    public static AppCheckInMainFragment02 newInstance() {
        AppCheckInMainFragment02 fragment = new AppCheckInMainFragment02();
        return fragment;
    }

    public AppCheckInMainFragment02() {
        // Required empty public constructor
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.app_chickinmain, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registering here pairs with the unregister calls in onDestroyView and onDestroy, which keeps
     * event delivery to the lifetime of the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        setHasOptionsMenu(false);
        Display dis = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        dis.getMetrics(metrics);//获取屏幕参数，

        View contentView = inflater.inflate(
                R.layout.activity_appchickinmain_recyclerview, container,
                false);

        ivBg = (ImageView) contentView.findViewById(R.id.iv_bg);
        // INVISIBLE rather than GONE, so the background image keeps its space in the layout.
        ivBg.setVisibility(View.INVISIBLE);
        recyclerView = (RecyclerView) contentView
                .findViewById(R.id.recyclerView);
        empty = (RelativeLayout) contentView.findViewById(R.id.emptyView);
        rlMyApp = (RelativeLayout) contentView.findViewById(R.id.rl_myapp);
        llHotApp = (LinearLayout) contentView.findViewById(R.id.rl_hotapp);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getMyActivity());
        recyclerView.setLayoutManager(layoutManager);
        // This local list shadows the field of the same name. The adapter starts with it empty
        // until the first response replaces it.
        ArrayList<GrideList> mItems = new ArrayList<>();



        MyHorizontalAdapter adapter = new MyHorizontalAdapter(mItems);
        recyclerView.setAdapter(adapter);

        // The decoration reserves one pixel under each row in getItemOffsets and paints the
        // divider into that pixel in onDraw.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                Drawable mDivider;
                // The drawable depends on the layout manager type. With the LinearLayoutManager
                // set above, listview_book_divider2 is the one used.
                if (parent.getLayoutManager() instanceof GridLayoutManager) {
                    mDivider = getMyActivity().getResources().getDrawable(R.drawable.listview_book_dividers);
                } else {
                    mDivider = getMyActivity().getResources().getDrawable(R.drawable.listview_book_divider2);
                }
                if (mDivider != null) {
                    // The divider spans the padded width and sits just below each child's bottom
                    // margin. Example: width 720 with 16 padding on each side and a child bottom
                    // of 200 with margin 0 gives bounds (16, 200, 704, 201).
                    int left = parent.getPaddingLeft();
                    int right = parent.getWidth() - parent.getPaddingRight();
                    final int childCount = parent.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        final View child = parent.getChildAt(i);
                        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                        final int top = child.getBottom() + params.bottomMargin;
                        final int bottom = top + 1;
                        mDivider.setBounds(left, top, right, bottom);
                        mDivider.draw(c);
                    }
                }

            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // One pixel of bottom spacing per row gives onDraw room to draw the divider
                // without covering the next child.
                outRect.set(0, 0, 0, 1);

            }
        });

        requestHotBooks();
        return contentView;
    }

    /**
     * 请求图书、课程的json
     */
    private void requestHotBooks() {
        getMyActivity().showProgress();
        Server.getHotBooks(getMyActivity(), 1, new ResultListener<JSONObject>(
                getMyActivity()) {

            @Override
            public void onSucc(JSONObject json) {
                getMyActivity().dismissProgress();
                MyHorizontalAdapter adapter = (MyHorizontalAdapter) recyclerView.getAdapter();
                // Clearing empties the current adapter list, which the field mItems may share from
                // an earlier response.
                if (adapter.mItems != null) {
                    adapter.mItems.clear();
                }
                JSONArray follows = json.optJSONArray("follows");
                Log.e("Tag", follows.toString());
                Debug.print(follows.toString());
                JSONObject objects;
                List<Follows> followes = new ArrayList();
                // addList is reset so only follows from this response count. Follow and unfollow
                // events received before this call are dropped.
                addList.clear();
                for (int i = 0; i < follows.length(); i++) {
                    Follows follows1 = new Follows();
                    follows1.otype = follows.optJSONObject(i).optInt("otype");
                    follows1.oid = follows.optJSONObject(i).optLong("oid");
                    follows1.oid_str = follows.optJSONObject(i).optString("oid_str");
                    followes.add(follows1);
                    addList.add(follows1.oid);
                }
                JSONArray objs = json.optJSONArray("objects");
                int otype;
                String oname;
                String oid_str;
                Long oid;
                List<GrideList> grideLists = new ArrayList();
                GrideList grideList;
                // Only otype 6 (netres) and 7 (netcourse) are added. Objects of any other otype
                // are skipped and never appear in the list.
                for (int i = 0; i < objs.length(); i++) {
                    objects = objs.optJSONObject(i);
                    otype = objects.optInt("otype");
                    oname = objects.optString("oname");
                    oid_str = objects.optString("oid_str");
                    oid = objects.optLong("oid");
                    grideList = new GrideList();
                    grideList.oid = oid;
                    grideList.oid_str = oid_str;
                    // This default is always overwritten in both otype branches, so the follows
                    // check below decides the final value.
                    grideList.followed = 1;
                    grideList.otype = otype;
                    if (otype == 6) {
                        JSONObject netresobj = objects.optJSONObject("netres");
                        Netres netres = new Netres();
                        netres.name = netresobj.optString("name");
                        netres.url = netresobj.optString("url");
                        netres.web_icon = netresobj.optString("web_icon");
                        grideList.netres = netres;
                        // With no follows in this response the item counts as unfollowed.
                        if (follows.length() == 0) {
                            grideList.followed = 0;
                        } else {
                            if (addList.contains(oid)) {
                                grideList.followed = 1;
                            } else {
                                grideList.followed = 0;
                            }
                        }

                        grideLists.add(grideList);
                    } else if (otype == 7) {
                        JSONObject netcourseobj = objects.optJSONObject("netcourse");
                        NetCourse netCourse = new NetCourse();
                        netCourse.name = netcourseobj.optString("name");
                        netCourse.url = netcourseobj.optString("url");
                        netCourse.price = netcourseobj.optString("price");
                        netCourse.web_icon = netcourseobj.optString("web_icon");
                        grideList.netCourse = netCourse;
                        if (follows.length() == 0) {
                            grideList.followed = 0;
                        } else {
                            if (addList.contains(oid)) {
                                grideList.followed = 1;
                            } else {
                                grideList.followed = 0;
                            }
                        }

                        grideLists.add(grideList);
                    }
                    // These run on every pass of the loop. After the last pass the adapter and the
                    // field mItems both refer to grideLists, and the list has been redrawn once
                    // per object.
                    adapter.mItems = grideLists;
                    mItems = adapter.mItems;
                    adapter.notifyDataSetChanged();
                }
                // If "objects" is empty, the loop never assigns, and the list cleared above stays
                // empty. If every object has some other otype, grideLists is empty. Either way the
                // empty view and the hot-app block are shown, and the my-app block is hidden.
                if (mItems == null || mItems.size() == 0) {
                    empty.setVisibility(View.VISIBLE);
                    llHotApp.setVisibility(View.VISIBLE);
                    rlMyApp.setVisibility(View.GONE);

                } else {
                    empty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(int result) {
                // The server result code is appended in parentheses after the localized error
                // text.
                String errMessage = getActivity().getString(
                        R.string.error_get_follow_books)
                        + " (" + String.valueOf(result) + ")";
                showToast(getMyActivity(), errMessage,
                        Toast.LENGTH_LONG);
                getMyActivity().dismissProgress();
            }
        });
    }

    /**
     * Called on the main thread by EventBus for every posted MessageEvent while the fragment is
     * registered. event.data must print as a decimal number, because Long.valueOf throws
     * otherwise.
     */
    public void onEventMainThread(MessageEvent event) {
        if (event.messageid == MessageEvent.MESSAGE_DELETE_APP) {//取消关注
            Long oid = Long.valueOf(event.data.toString());
            // List.remove(Object) drops only the first matching oid. Because the follow branch
            // appends without a duplicate check, an oid added twice stays followed after one
            // unfollow event.
            if (addList.contains(oid)) {
                addList.remove(oid);
            }
            MyHorizontalAdapter adapter = (MyHorizontalAdapter) recyclerView.getAdapter();
            // Every item is recomputed from addList, so the removed oid turns unfollowed and the
            // rest keep their state.
            for (int i = 0; i < adapter.mItems.size(); i++) {
                if (addList.contains(adapter.mItems.get(i).oid)) {
                    adapter.mItems.get(i).followed = 1;//已关注
                } else {
                    adapter.mItems.get(i).followed = 0;//未关注
                }
            }
            adapter.notifyDataSetChanged();

        } else if (event.messageid == MessageEvent.MESSAGE_APPADDED) {//关注
            Long oid = Long.valueOf(event.data.toString());
            addList.add(oid);
            MyHorizontalAdapter adapter = (MyHorizontalAdapter) recyclerView.getAdapter();
            // This branch only raises items to followed. Items not in addList keep their current
            // value.
            for (int i = 0; i < adapter.mItems.size(); i++) {
                if (addList.contains(adapter.mItems.get(i).oid)) {
                    adapter.mItems.get(i).followed = 1;//已关注
                }
            }
            adapter.notifyDataSetChanged();

        } else if (event.messageid == MessageEvent.MESSAGE_HOTREFRESH) {
            requestHotBooks();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 图书信息
     */
    class GrideList {
        public Netres netres;// 资源
        public NetCourse netCourse; // 课程

        public int otype;
        public Long oid;
        public String oid_str;
        /**
         * 1 means followed and 0 means not followed. The click listener uses this value to choose
         * between the check-in and info screens.
         */
        public int followed;//关注变色-1-已经关注， 0-未关注

        public int getOtype() {
            return otype;
        }

        public Netres getNetres() {
            return netres;
        }

        public NetCourse getNetCourse() {
            return netCourse;
        }

        public Long getOid() {
            return oid;
        }

        public String getOid_str() {
            return oid_str;
        }

        public int getFollowed() {
            return followed;
        }
    }

    /**
     * 依赖-资源
     */
    class Netres {

        public String name;
        public String url;
        public String web_icon;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getWeb_icon() {
            return web_icon;
        }

    }

    /**
     * 依赖-课程
     */
    class NetCourse {


        public String name;
        public String url;
        public String price;
        public String web_icon;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getPrice() {
            return price;
        }

        public String getWeb_icon() {
            return web_icon;
        }
    }

    /**
     * 图书关注关系
     */
    class Follows {
        public int otype;
        public Long oid;
        public String oid_str;

        public int getOtype() {
            return otype;
        }

        public Long getOid() {
            return oid;
        }

        public String getOid_str() {
            return oid_str;
        }
    }

    /**
     * 适配器
     */

    class MyHorizontalAdapter extends RecyclerView.Adapter<MyHorizontalAdapter.ViewHolders> {
        /**
         * Read and replaced directly by the fragment, which swaps in a new list on each successful
         * response.
         */
        private List<GrideList> mItems = new ArrayList<GrideList>();

        public MyHorizontalAdapter(ArrayList<GrideList> grideLists) {
            // Keeps the given list by reference rather than copying it.
            mItems = grideLists;
        }

        @Override
        public ViewHolders onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with a null parent, so the item view gets no layout params from the
            // RecyclerView at this point.
            View v = getMyActivity().getLayoutInflater().inflate(R.layout.fragment_apptargetpath_list_item, null);

            ViewHolders vh = new ViewHolders(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolders viewHolder, int position) {

            // A fresh listener captures this row's position and the current list. A click then
            // reads the item at that position in that list.
            clickListener = new OnClickListener();
            clickListener.OnClick(position, mItems);
            viewHolder.layout.setOnClickListener(clickListener);

            // The author text and flow title are always hidden. The title style is still set from
            // otype before hiding.
            viewHolder.author.setVisibility(View.GONE);
            FlowTitleControl.setStyle(viewHolder.ft_title, mItems.get(position).otype);
            viewHolder.ft_title.setVisibility(View.GONE);

            // otype 6 reads from netres and otype 7 from netCourse. Any other otype would leave
            // the recycled row's previous image and text, but requestHotBooks adds only these two.
            if (mItems.get(position).otype == 6) {
                //拿到资源的param

                ImageLoader.getInstance().displayImage(mItems.get(position).netres.getWeb_icon(),viewHolder.imageView, ApplicationTemplate.getResourceImageDisplayImageOptions());
                viewHolder.imageView.setTagBackgroundColor(getResources().getColor(R.color.resources));
                viewHolder.imageView.setTagText("资源");
                viewHolder.imageView.setTagTextColor(getResources().getColor(R.color.white));

                viewHolder.title.setText(mItems.get(position).netres.getName());

            } else if (mItems.get(position).otype == 7) {
                ImageLoader.getInstance().displayImage(mItems.get(position).netCourse.getWeb_icon(), viewHolder.imageView, ApplicationTemplate.getCourseDisplayImageOptions());
                viewHolder.imageView.setTagBackgroundColor(getResources().getColor(R.color.lesson));
                viewHolder.imageView.setTagText("课程");
                viewHolder.imageView.setTagTextColor(getResources().getColor(R.color.white));

                viewHolder.title.setText(mItems.get(position).netCourse.getName());

            }

        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class ViewHolders extends RecyclerView.ViewHolder {
            RelativeLayout layout;
            SimpleTagImageView imageView;
            TextView title;
            TextView author;
            FlowTitle ft_title;

            public ViewHolders(View itemView) {
                super(itemView);
                layout = (RelativeLayout) itemView.findViewById(R.id.root);
                imageView = (SimpleTagImageView) itemView
                        .findViewById(R.id.iv_search_icon);

                title = (TextView) itemView
                        .findViewById(R.id.tv_search_item_title);
                author = (TextView) itemView
                        .findViewById(R.id.textview_checkin_count);
                ft_title = (FlowTitle) itemView.findViewById(R.id.ft_title);

            }

        }
    }

    /**
     * Holds the position and list passed through OnClick, which must be called before a click
     * arrives. onClick reads mItems and would fail on a null list.
     */
    class OnClickListener implements View.OnClickListener {

        private int position;
        private List<GrideList> mItems;

        public void OnClick(int position, List<GrideList> data) {
            this.position = position;
            this.mItems = data;
        }

        @Override
        public void onClick(View v) {
            GrideList item = (GrideList) mItems.get(position);
            // Followed items open BookCheckInActivity with name, oid, otype and icon. Unfollowed
            // items open BookInfoActivity with only otype, oid and the follow flag.
            if (item.followed == 1) {
                if (mItems.get(position).otype == 6) {
                    Intent intent = new Intent(getActivity(), BookCheckInActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", mItems.get(position).netres.getName());
                    bundle.putLong("oid", mItems.get(position).oid);
                    bundle.putInt("otype", mItems.get(position).otype);
                    bundle.putString("icon", mItems.get(position).netres.getWeb_icon());
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } else if (mItems.get(position).otype == 7) {
                    Intent intent = new Intent(getActivity(), BookCheckInActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", mItems.get(position).netCourse.getName());
                    bundle.putLong("oid", mItems.get(position).oid);
                    bundle.putInt("otype", mItems.get(position).otype);
                    bundle.putString("icon", mItems.get(position).netCourse.getWeb_icon());
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);

                }
            } else {
                if (mItems.get(position).otype == 6) {
                    Intent intent = new Intent(getActivity(), BookInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("otype", mItems.get(position).otype);
                    bundle.putLong("oid", mItems.get(position).oid);
                    // The follow flag goes in as a separate int extra, alongside the bundle extras
                    // added next.
                    intent.putExtra("follow", mItems.get(position).followed);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } else if (mItems.get(position).otype == 7) {

                    Intent intent = new Intent(getActivity(), BookInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("otype", mItems.get(position).otype);
                    bundle.putLong("oid", mItems.get(position).oid);
                    intent.putExtra("follow", mItems.get(position).followed);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);

                }
            }

        }
    }

    /**
     * Converts dp to pixels using the screen density. The added 0.5 makes a caller's int cast
     * round to the nearest pixel. Example: density 1.5 and 3dp give 4.5 + 0.5 = 5.0.
     */
    public float dp2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }


}
