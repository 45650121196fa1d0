/*
 * Shows the user's followed items, resources (otype 6) and courses (otype 7), in a vertical
 * RecyclerView. onCreateView registers with EventBus, installs an adapter over an empty list plus
 * a one-pixel divider decoration, then calls requestFollowBooks, whose server response replaces
 * the adapter's list and toggles the empty view. A tap opens BookCheckInActivity, while a long
 * press opens a bottom DialogPlus menu to view details or unfollow. A successful unfollow posts
 * MESSAGE_DELETE_APP, which onEventMainThread in this same fragment answers by fetching the whole
 * list again. The response callback reaches the adapter through the static recyclerView field
 * rather than through a local reference.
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
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.ixdano.wkw.R;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.enums.NewObjectType;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.adapter.IconTextAdapter;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.mywidget.FlowTitle;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.FlowTitleControl;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.wujingchao.android.view.SimpleTagImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏夹页面
 */
public class AppCheckInMainFragment01 extends
        BaseFragment implements ApplicationDataController {
    private static final String TAG = AppCheckInMainFragment01.class
            .getSimpleName();
    public static String MNAME = "AppCheckInMainFragment01";
    public static String MNAMES = "AppCheckInMainFragment011";
    /**
     * Static flag set to true each time onCreateView runs.
     */
    public static boolean isGrid = false;
    /**
     * Static so the asynchronous callback in requestFollowBooks can reach the current adapter;
     * each call to onCreateView overwrites it with the newly inflated list.
     */
    public static RecyclerView recyclerView;
    /**
     * Visibility of these views is switched in requestFollowBooks according to whether the loaded
     * list is empty.
     */
    private static RelativeLayout empty,rlMyApp;
    private static LinearLayout llHotApp;

    /**
     * After each successful load this points at the same list object the adapter holds.
     */
    private List<GrideList> mItems;

    /**
     * Replaced on every bind, so it only ever holds the listener of the most recently bound row;
     * each row keeps its own instance.
     */
    private OnClickListener clickListener;
    private OnLongClickListener longClickListener;
    /**
     * String id of the item being unfollowed, stored before the request so the success callback
     * can include it in the posted delete event.
     */
    private String oid;

    /**
     * Creates a new instance of this fragment.
     */
    public static AppCheckInMainFragment01 newInstance() {
        AppCheckInMainFragment01 fragment = new AppCheckInMainFragment01();
        return fragment;
    }

    public AppCheckInMainFragment01() {
    }

    /**
     * Undoes the register in onCreateView so events stop reaching this fragment once the views its
     * handlers update have been torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Reads the item id but leaves all handling to the superclass; the options menu is switched
     * off in onCreateView.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int index = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered before the first request so that add or delete events posted while the list
        // is loading still trigger a reload.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(false);
        Display display = getActivity().getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float sp = getResources().getDimension(
                R.dimen.gridview_left_padding);
        View contentView = inflater.inflate(
                R.layout.activity_appchickinmain_recyclerview, container,
                false);
        // Stored in the static field that the response handler in requestFollowBooks uses to find
        // the adapter.
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getMyActivity());
        recyclerView.setLayoutManager(layoutManager);
        empty = (RelativeLayout) contentView.findViewById(R.id.emptyView);
        rlMyApp = (RelativeLayout) contentView.findViewById(R.id.rl_myapp);
        llHotApp = (LinearLayout) contentView.findViewById(R.id.rl_hotapp);
        // Starts with an empty list, so getItemCount returns 0 and nothing is drawn until the
        // server response arrives.
        List<GrideList> mItems = new ArrayList<>();
        MyHorizontalAdapter adapter = new MyHorizontalAdapter(mItems);
        recyclerView.setAdapter(adapter);

        // Draws a one-pixel divider under each visible child; the drawable depends on the layout
        // manager, and with the LinearLayoutManager set above, listview_book_divider2 is used.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                Drawable mDivider;
                if (parent.getLayoutManager() instanceof GridLayoutManager) {
                    mDivider = getMyActivity().getResources().getDrawable(R.drawable.listview_book_dividers);
                } else {
                    mDivider = getMyActivity().getResources().getDrawable(R.drawable.listview_book_divider2);
                }
                if (mDivider != null) {
                    int left = parent.getPaddingLeft();
                    int right = parent.getWidth() - parent.getPaddingRight();
                    int childCount = parent.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getChildAt(i);
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                        // The strip starts just below the child's bottom margin and is one pixel
                        // tall; for a child whose bottom is 120 with a margin of 0, the divider
                        // covers y from 120 to 121.
                        int top = child.getBottom() + params.bottomMargin;
                        int bottom = top + 1;
                        mDivider.setBounds(left, top, right, bottom);
                        mDivider.draw(c);
                    }
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Reserves exactly one pixel under every item, matching the divider height so the
                // divider never overlaps the next row.
                outRect.set(0, 0, 0, 1);
            }
        });

        isGrid = true;
        requestFollowBooks();
        return contentView;
    }

    /**
     * 我收藏的资源列表
     */
    private void requestFollowBooks() {
        // The progress indicator is dismissed in onSucc and, when the activity is still attached,
        // in onFail.
        getMyActivity().showProgress();
        // The start argument is fixed at 1, so every call fetches from the same starting point and
        // the result replaces the whole list.
        final int start = 1;
        Server.getFollowBooks(getMyActivity(), start,
                new ResultListener<JSONObject>(getMyActivity()) {
                    @Override
                    public void onSucc(JSONObject result) {
                        getMyActivity().dismissProgress();
                        // Each entry of "objects" wraps the followed item under the key "object".
                        JSONArray array = result.optJSONArray("objects");
                        List<Object> books = new ArrayList<>();
                        List<GrideList> grideLists = new ArrayList<>();
                        // Only otype 6 (built with a Netres from "netres") and otype 7 (built with
                        // a NetCourse from "netcourse") are kept; entries with otype 6, 4 and 7
                        // yield two list items.
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject sub_obj = array.optJSONObject(j);
                            JSONObject object = sub_obj.optJSONObject("object");
                            int otype = object.optInt("otype");

                            String oid_str = object.optString("oid_str");
                            // optLong gives 0 when "oid" is absent.
                            Long oid = object.optLong("oid");
                            GrideList grideList = new GrideList();
                            grideList.oid = oid;
                            grideList.oid_str = oid_str;
                            // Every item here comes from the followed list, so followed is always
                            // 1; it is later passed as the "follow" extra to BookInfoActivity.
                            grideList.followed = 1;
                            grideList.otype = otype;
                            if (otype == 6) {
                                JSONObject netresobj = object.optJSONObject("netres");
                                Netres netres = new Netres();
                                netres.name = netresobj.optString("name");
                                netres.url = netresobj.optString("url");
                                netres.web_icon = netresobj.optString("web_icon");
                                grideList.netres = netres;
                                grideLists.add(grideList);
                            } else if(otype == 7){
                                JSONObject netcourseobj = object.optJSONObject("netcourse");
                                NetCourse netCourse = new NetCourse();
                                netCourse.name = netcourseobj.optString("name");
                                netCourse.url = netcourseobj.optString("url");
                                netCourse.price = netcourseobj.optString("price");
                                netCourse.web_icon = netcourseobj.optString("web_icon");
                                grideList.netCourse = netCourse;
                                grideLists.add(grideList);
                            }
                        }
                            // The old list is cleared and then swapped for the new one; because
                            // the fragment's mItems referenced that same old list, it is emptied
                            // too before being reassigned below.
                            MyHorizontalAdapter adapter = (MyHorizontalAdapter) recyclerView.getAdapter();
                            if (adapter.mItems != null) {
                                adapter.mItems.clear();
                            }
                            adapter.mItems = grideLists;
                        mItems = adapter.mItems;
                        adapter.notifyDataSetChanged();
                        // An empty result shows the empty view and rlMyApp and hides llHotApp; a
                        // non-empty result only hides the empty view and leaves the other two as
                        // they were.
                        if (mItems.size() == 0){
                            empty.setVisibility(View.VISIBLE);
                            rlMyApp.setVisibility(View.VISIBLE);
                            llHotApp.setVisibility(View.GONE);
                        }else{
                            empty.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFail(int code) {
                        // When the fragment is detached the callback returns at once, without a
                        // toast and without dismissing the progress indicator.
                        if (getMyActivity() == null) {
                            return;
                        }
                        // The error text ends with the code in parentheses, for example code 500
                        // gives the message followed by " (500)".
                        String errMessage = getActivity().getString(R.string.error_get_follow_books) + " (" + String.valueOf(code) + ")";
                        showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);

                        getMyActivity().dismissProgress();

                    }
                });
    }

    /**
     * Acts only for otype 6: builds a two-entry bottom menu in which position 0 opens
     * BookInfoActivity with oid, follow and otype extras, and any other position unfollows; the
     * dialog is dismissed after either choice.
     */
    private void showContextMenu(final GrideList bookitem) {
        int otype = bookitem.otype;
        if ((otype == 6)) {
            ArrayList<TargetListFragment.TargetEntry> newTargets = new ArrayList<>();
            newTargets.add(new TargetListFragment.TargetEntry(0L, R.drawable.ic_class_black_48dp, "查看资源"));
            newTargets.add(new TargetListFragment.TargetEntry(0L, R.drawable.ic_close_black_48dp, "删除资源"));
            IconTextAdapter<TargetListFragment.TargetEntry> adapter = new IconTextAdapter<>(getMyActivity(), newTargets);
            OnItemClickListener itemClickListener = new OnItemClickListener() {

                @Override
                public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                    if (position == 0) {
                        Intent intent = new Intent(getMyActivity(), BookInfoActivity.class);
                        intent.putExtra("oid", bookitem.oid);
                        intent.putExtra("follow", bookitem.followed);
                        intent.putExtra("otype", bookitem.otype);
                        startActivity(intent);
                    } else {
                        unfollowBook(bookitem);
                    }

                    dialog.dismiss();
                }
            };

            // Cancelable, so tapping outside the dialog closes it without acting.
            DialogPlus dialog = DialogPlus.newDialog(getMyActivity())
                    .setContentHolder(new ListHolder())
                    .setCancelable(true)
                    .setGravity(Gravity.BOTTOM)
                    .setAdapter(adapter)
                    .setOnItemClickListener(itemClickListener)
                    .create();

            dialog.show();
        }
    }
    /**
     * Course counterpart of showContextMenu: acts only for otype 7, and its second entry calls
     * unfollowCourse instead of unfollowBook.
     */
    private void showCourseContextMenu(final GrideList bookitem) {
        int otype = bookitem.otype;
        if ((otype == 7)) {
            ArrayList<TargetListFragment.TargetEntry> newTargets = new ArrayList<>();
            newTargets.add(new TargetListFragment.TargetEntry(0L, R.drawable.ic_class_black_48dp, "查看课程"));
            newTargets.add(new TargetListFragment.TargetEntry(0L, R.drawable.ic_close_black_48dp, "删除课程"));
            IconTextAdapter<TargetListFragment.TargetEntry> adapter = new IconTextAdapter<>(getMyActivity(), newTargets);
            OnItemClickListener itemClickListener = new OnItemClickListener() {

                @Override
                public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                    if (position == 0) {
                        Intent intent = new Intent(getMyActivity(), BookInfoActivity.class);
                        intent.putExtra("oid", bookitem.oid);
                        intent.putExtra("follow", bookitem.followed);
                        intent.putExtra("otype", bookitem.otype);
                        startActivity(intent);
                    } else {
                        unfollowCourse(bookitem);
                    }

                    dialog.dismiss();
                }
            };

            DialogPlus dialog = DialogPlus.newDialog(getMyActivity())
                    .setContentHolder(new ListHolder())
                    .setCancelable(true)
                    .setGravity(Gravity.BOTTOM)
                    .setAdapter(adapter)
                    .setOnItemClickListener(itemClickListener)
                    .create();

            dialog.show();
        }
    }

    /**
     * 取消收藏
     */
    private void unfollowBook(final GrideList book) {
        // A null item does nothing, so no progress indicator is shown and no request is sent.
        if (book != null) {
            getMyActivity().showProgress();
            oid = book.getOid_str();

            // The server is called with the numeric oid and type RESOURCE, while the event posted
            // on success carries the string id saved above.
            Server.unfollowBook(getMyActivity(), NewObjectType.RESOURCE, book.oid, new ResultListener<JSONObject>(getMyActivity()) {
                @Override
                public void onSucc(JSONObject jsonObj) {
                    // This fragment receives its own event in onEventMainThread and reloads the
                    // full list, so the removed item disappears through the refetch rather than by
                    // being deleted locally.
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DELETE_APP, oid));
                    getMyActivity().dismissProgress();
                }

                @Override
                public void onFail(int code) {
                    if (getMyActivity() == null) {
                        return;
                    }
                    String errMessage = getActivity().getString(R.string.error_follow_book) + " (" + String.valueOf(code) + ")";
                    showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);

                    getMyActivity().dismissProgress();
                }
            });
        }
    }
    /**
     * 取消收藏
     */
    private void unfollowCourse(final GrideList book) {
        if (book != null) {
            getMyActivity().showProgress();
            oid = book.getOid_str();

            // Same flow as unfollowBook but sends type COURSE; on success it posts the same
            // MESSAGE_DELETE_APP event, which again causes a full reload.
            Server.unfollowBook(getMyActivity(), NewObjectType.COURSE, book.oid, new ResultListener<JSONObject>(getMyActivity()) {
                @Override
                public void onSucc(JSONObject jsonObj) {
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DELETE_APP, oid));
                    getMyActivity().dismissProgress();
                }

                @Override
                public void onFail(int code) {
                    if (getMyActivity() == null) {
                        return;
                    }
                    String errMessage = getActivity().getString(R.string.error_follow_book) + " (" + String.valueOf(code) + ")";
                    showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);

                    getMyActivity().dismissProgress();
                }
            });
        }
    }

    /**
     * EventBus delivers to this method on the main thread; both the add and the delete message
     * refetch the entire list, and other message ids are ignored.
     */
    public void onEventMainThread(MessageEvent event) {
        if (event.messageid == MessageEvent.MESSAGE_ADD_APP) {
            requestFollowBooks();
        } else if (event.messageid == MessageEvent.MESSAGE_DELETE_APP) {
            requestFollowBooks();
        }
    }
    /**
     * Also unregisters here, in addition to onDestroyView.
     */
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
     * Binds GrideList items into rows; its mItems is replaced wholesale by requestFollowBooks,
     * followed by notifyDataSetChanged.
     */
    class MyHorizontalAdapter extends RecyclerView.Adapter<MyHorizontalAdapter.ViewHolders> {

        private List<GrideList> mItems = new ArrayList<>();

        /**
         * Each time the row at position 0 is bound, that row's image view is appended.
         */
        public List<View> views = new ArrayList<>();

        public MyHorizontalAdapter(List<GrideList> mItems) {
            this.mItems = mItems;
        }

        @Override
        public MyHorizontalAdapter.ViewHolders onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = getMyActivity().getLayoutInflater().inflate(R.layout.fragment_apptargetpath_list_item, null);
            return new ViewHolders(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolders viewHolder, final int position) {
            // A fresh listener per bind captures the bound position and the list, so a tap or long
            // press acts on the item that was at that position when the row was bound.
            clickListener = new OnClickListener();
            clickListener.OnClick(position, mItems);
            longClickListener = new OnLongClickListener();
            longClickListener.OnLongClick(position, mItems);
            viewHolder.layout.setOnClickListener(clickListener);
            viewHolder.layout.setOnLongClickListener(longClickListener);
            // The author and flow-title views are hidden, although the title is still styled for
            // the item's otype.
            viewHolder.author.setVisibility(View.GONE);
            FlowTitleControl.setStyle(viewHolder.ft_title, mItems.get(position).otype);
            viewHolder.ft_title.setVisibility(View.GONE);
            // otype 6 reads its icon and name from netres and is tagged with the resource label
            // and color; otype 7 reads from netCourse and is tagged with the course label and
            // color.
            if (mItems.get(position).otype == 6) {
                ImageLoader.
                        getInstance().
                        displayImage(mItems.get(position).netres.getWeb_icon(),
                                viewHolder.imageView, ApplicationTemplate.getResourceImageDisplayImageOptions());

                viewHolder.imageView.setTagBackgroundColor(getResources().getColor(R.color.resources));
                viewHolder.imageView.setTagText("资源");//设置标签文字
                viewHolder.imageView.setTagTextColor(getResources().getColor(R.color.white));//设置标签的文字颜色
                viewHolder.title.setText(mItems.get(position).netres.getName());
            } else if (mItems.get(position).otype == 7) {
                ImageLoader.
                        getInstance().
                        displayImage(mItems.get(position).netCourse.getWeb_icon(),
                                viewHolder.imageView, ApplicationTemplate.getCourseDisplayImageOptions());

                viewHolder.imageView.setTagBackgroundColor(getResources().getColor(R.color.lesson));
                viewHolder.imageView.setTagText("课程");//设置标签文字
                viewHolder.imageView.setTagTextColor(getResources().getColor(R.color.white));//设置标签的文字颜色
                viewHolder.title.setText(mItems.get(position).netCourse.getName());

            }
            if (position == 0) {
                views.add(viewHolder.imageView);
            }

        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Linear scan that skips otype 4 and any item with a null oid_str, returning true on the
         * first item whose oid_str equals bid.
         */
        public Boolean findBookByID(String bid) {
            for (GrideList item : mItems) {
                Integer type = item.otype;
                if (type == 4) {
                    continue;
                }
                String fid = item.oid_str;
                if (fid != null) {
                    if (fid.equals(bid)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Removes the first match and returns at once; returning right after remove stops the
         * for-each from continuing over a modified list, which would throw
         * ConcurrentModificationException.
         */
        public Boolean deleteBookByID(String bid) {
            for (GrideList item : mItems) {
                Integer type = item.otype;
                if (type == 4) {
                    continue;
                }
                String fid = item.oid_str;
                if (fid != null) {
                    if (fid.equals(bid)) {
                        mItems.remove(item);
                        return true;
                    }
                }
            }
            return false;
        }


        /**
         * Caches the row's views once at creation so onBindViewHolder avoids repeated findViewById
         * calls.
         */
        class ViewHolders extends RecyclerView.ViewHolder {
            RelativeLayout layout;
            SimpleTagImageView imageView;
            TextView title;
            TextView author;
            FlowTitle ft_title;

            public ViewHolders(View itemView) {
                super(itemView);
                layout = (RelativeLayout) itemView.findViewById(R.id.root);
                imageView = (SimpleTagImageView) itemView.findViewById(R.id.iv_search_icon);
                title = (TextView) itemView.findViewById(R.id.tv_search_item_title);
                author = (TextView) itemView.findViewById(R.id.textview_checkin_count);
                ft_title = (FlowTitle) itemView.findViewById(R.id.ft_title);

            }
        }
    }

    /**
     * OnLongClick is a setter that must run before the view is pressed; onLongClick returns true,
     * consuming the press, only for otype 6 or 7.
     */
    class OnLongClickListener implements View.OnLongClickListener {
        private int position;
        private List<GrideList> mItems;

        public void OnLongClick(int position, List<GrideList> mItems) {
            this.position = position;
            this.mItems = mItems;
        }

        @Override
        public boolean onLongClick(View v) {
            boolean isLongClick = false;
            GrideList item = mItems.get(position);
            if (item.otype == 6) {
                showContextMenu(item);
                isLongClick = true;
            } else if (item.otype == 7) {
                showCourseContextMenu(item);
                isLongClick = true;
            }
            return isLongClick;
        }
    }

    /**
     * OnClick stores the position and list; onClick then opens BookCheckInActivity with a bundle
     * of name, oid, otype and icon taken from netres for otype 6 or from netCourse for otype 7,
     * and does nothing for other types.
     */
    class OnClickListener implements View.OnClickListener {
        private int position;
        private List<GrideList> mItems;

        public void OnClick(int position, List<GrideList> mItems) {
            this.position = position;
            this.mItems = mItems;
        }

        @Override
        public void onClick(View v) {
            if (mItems.get(position).otype == 6) {

                Intent intent = new Intent(getActivity(), BookCheckInActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", mItems.get(position).netres.getName());
                bundle.putLong("oid", mItems.get(position).oid);
                bundle.putInt("otype", mItems.get(position).otype);
                bundle.putString("icon",mItems.get(position).netres.getWeb_icon());
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            } else if (mItems.get(position).otype == 7) {
                Intent intent = new Intent(getActivity(), BookCheckInActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", mItems.get(position).netCourse.getName());
                bundle.putLong("oid", mItems.get(position).oid);
                bundle.putInt("otype", mItems.get(position).otype);
                bundle.putString("icon",mItems.get(position).netCourse.getWeb_icon());
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }


        }
    }

    /**
     * Plain data holder whose public fields are read back through the getters.
     */
    public static class AppGridItem {
        public Long oid;
        public String oid_str;
        public long addTime;
        public int otype;
        public String oname;
        public String small_icon;
        public String large_icon;
        public String download;
        public int followed;

        public Long getOid() {
            return oid;
        }

        public String getOid_str() {
            return oid_str;
        }

        public long getAddTime() {
            return addTime;
        }

        public int getOtype() {
            return otype;
        }

        public String getOname() {
            return oname;
        }

        public String getSmall_icon() {
            return small_icon;
        }

        public String getLarge_icon() {
            return large_icon;
        }

        public String getDownload() {
            return download;
        }

        public int getFollowed() {
            return followed;
        }
    }

    /**
     * One followed item; when built by requestFollowBooks, exactly one of netres (otype 6) or
     * netCourse (otype 7) is set, and bind and click code chooses between them by otype.
     */
    class GrideList {
        public Long oid;
        public String oid_str;
        public int otype;
        public int followed;
        public Netres netres;
        public NetCourse netCourse;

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
     * Course details parsed from "netcourse"; price is kept as the string the server returned.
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
     * Resource details parsed from "netres", giving the row's title and icon URL.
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
}
