/*
 * Shows one level of an app tree fetched from Server and lets the user move down into it.
 * initParams installs an empty MyListAdapter and requests the root path. getTreeBooks fetches a
 * level, turns each type-0 and type-1 item into an AppItemEntity, refreshes the adapter and
 * switches between the list and the empty text. Each row gets an OnItemClickListener that opens
 * AppListDetailActivity for an entry with a path and BookInfoActivity for one without. View fields
 * are bound in onCreateView and cleared in onDestroyView.
 */
package com.ixdano.wkw.activity.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.BasciFragment;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.enums.NewObjectType;
import com.ixdano.wkw.model.TreeBooksBundleEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.adapter.SimpleBaseAdapter;
import com.ixdano.wkw.utils.event.MessageEvent;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends BasciFragment {

    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.tv_empty)
    TextView tvEmpty;
    public static String path;
    /**
     * Holds the listener made for the most recently drawn row; each getView call replaces it.
     */
    private OnItemClickListener clickListener;
    public static AppListFragment newInstance() {
        AppListFragment fragment = new AppListFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {

        return R.layout.fragment_app_list;
    }

    @Override
    public int[] getChildViewIds() {
        return new int[0];
    }

    @Override
    public int getRootViewId() {
        return 0;
    }

    /**
     * Installs an empty adapter before any request so onSucc can cast listView.getAdapter() to
     * MyListAdapter, then loads the root level "/". listView must already be bound when this runs.
     */
    @Override
    protected void initParams() {
        List<AppItemEntity> list = new ArrayList<>();
        MyListAdapter adapter = new MyListAdapter(getMyActivity(), list);
        listView.setAdapter(adapter);
        getTreeBooks("/");

    }

    @Override
    protected void findViewById(View view) {

    }

    @Override
    public void onEventMainThread(MessageEvent event) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Binding after the base class returns root fills listView and tvEmpty through
        // AppListFragment$$ViewBinder; they can be used only until onDestroyView unbinds them.
        ButterKnife.bind(this, root);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets listView and tvEmpty back to null so the fragment keeps no views from the destroyed
        // layout.
        ButterKnife.unbind(this);
    }

    /**
     * Shows the progress dialog, asks Server for the APP-type tree under the given path and
     * rebuilds the list in the callback. The dialog is dismissed on both success and failure; on
     * failure the list keeps whatever it showed before.
     */
    public void getTreeBooks(String path){
        showProgress();
        Server.getTreeBooks(getMyActivity(), NewObjectType.APP, path, new ResultListener<TreeBooksBundleEO>(getMyActivity()) {
            @Override
            public void onSucc(TreeBooksBundleEO result) {
            AppListFragment.this.dismissProgress();
                MyListAdapter adapter = (MyListAdapter) listView.getAdapter();
                //进行显示

                List<AppItemEntity> entityList = new ArrayList<>();
                // Walks the static TreeBooksBundleEO.tree.itemses list and drops items whose type
                // is neither 0 nor 1. For example, items of types 0, 1 and 2 yield two entities.
                for (int i = 0; i < TreeBooksBundleEO.tree.itemses.size(); i++) {
                    // A type-0 item copies name, icon, path and type straight across, so its path
                    // decides what a click on it does.
                    if (TreeBooksBundleEO.tree.itemses.get(i).type == 0) {
                        AppItemEntity entity = new AppItemEntity();
                        entity.name = TreeBooksBundleEO.tree.itemses.get(i).name;
                        entity.icon = TreeBooksBundleEO.tree.itemses.get(i).icon;
                        entity.path = TreeBooksBundleEO.tree.itemses.get(i).path;
                        entity.type = TreeBooksBundleEO.tree.itemses.get(i).type;
                        entityList.add(entity);
                    }else if(TreeBooksBundleEO.tree.itemses.get(i).type == 1){
                        // A type-1 item takes its name from the nested objects and its icon from
                        // objects.app. It keeps otype, oid and oid_str for the App that the detail
                        // screen receives.
                        AppItemEntity entity = new AppItemEntity();
                        //这里对返回的数据进行重新装配
                        entity.name = TreeBooksBundleEO.tree.itemses.get(i).objects.oname;
                        entity.icon = TreeBooksBundleEO.tree.itemses.get(i).objects.app.small_icon;
                        // A type-1 entry has no path; clicking it opens the app's detail.
                        entity.path = null;
                        entity.otype = TreeBooksBundleEO.tree.itemses.get(i).objects.otype;
                        entity.oid = TreeBooksBundleEO.tree.itemses.get(i).objects.oid;
                        entity.oid_str = TreeBooksBundleEO.tree.itemses.get(i).objects.oid_str;
                        entity.oname = TreeBooksBundleEO.tree.itemses.get(i).objects.oname;
                        entity.small_icon = TreeBooksBundleEO.tree.itemses.get(i).objects.app.small_icon;
                        entity.large_icon = TreeBooksBundleEO.tree.itemses.get(i).objects.app.large_icon;
                        entity.type = TreeBooksBundleEO.tree.itemses.get(i).type;
                        entityList.add(entity);
                    }
                }
                adapter.refreshDatas(entityList);
                // Checks the adapter's datas after the refresh: zero entries show tvEmpty and hide
                // the list, and any other count does the reverse.
                if(adapter.datas.size() == 0){
                    tvEmpty.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }else{
                    tvEmpty.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFail(int code) {
                AppListFragment.this.dismissProgress();
            }
        });

    }
    /**
     * Renders AppItemEntity rows. It reuses recycled row views through the ViewHolder stored in
     * each view's tag, so ids are looked up once per inflated row.
     */
    private class MyListAdapter extends SimpleBaseAdapter<AppItemEntity> {

        public MyListAdapter(Context c, List<AppItemEntity> datas) {
            super(c, datas);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.listview_app_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both branches set the visibility of both image views, because a recycled row may
            // still carry the other type's state. Type 0 shows iv_hot tinted with secondaryColor
            // using the book background options; every other type shows ivIcon.
            if(datas.get(position).type == 0){
                holder.iv_hot.setVisibility(View.VISIBLE);
                holder.ivIcon.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(datas.get(position).getIcon(),  holder.iv_hot, ApplicationTemplate.getBookbgDisplayImageOptions());
                holder.iv_hot.setColorFilter(getResources().getColor(R.color.secondaryColor));
            }else {
                holder.iv_hot.setVisibility(View.GONE);
                holder.ivIcon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(datas.get(position).getIcon(),  holder.ivIcon, ApplicationTemplate.getBookImageDisplayImageOptions());
            }
            holder.tvName.setText(datas.get(position).getName());
            // Each call creates a new listener that captures datas and this position, so a
            // recycled row's click goes to the entry the row now shows.
            clickListener = new OnItemClickListener(datas,position);
            holder.layout.setOnClickListener(clickListener);
            return convertView;
        }
    }

    /**
     * Flat row model for both item types. Type 0 fills name, icon, path and type; type 1 also
     * fills otype, oid, oid_str, oname and both icon fields, and leaves path null.
     */
    class AppItemEntity {
        public String name;
        public String icon;
        public String path;

        public int otype;
        public Long oid;
        public String oid_str;
        public String oname;
        public String small_icon;
        public String large_icon;
        public String desc;
        public int followed;
        public int type;

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getPath() {
            return path;
        }

        public int getOtype() {
            return otype;
        }

        public Long getOid() {
            return oid;
        }

        public String getOid_str() {
            return oid_str;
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

        public int getFollowed() {
            return followed;
        }

        public String getDesc() {
            return desc;
        }
    }

    class OnItemClickListener implements View.OnClickListener {
        private int position;
        private List<AppItemEntity> list;

        public OnItemClickListener(List<AppItemEntity> list, int position) {
            this.list = list;
            this.position = position;
        }

        /**
         * Reads the entry when the click happens. A type-0 entry whose path came back null also
         * takes the BookInfoActivity branch, with otype 0 and oid null, because those fields are
         * never set for type 0.
         */
        @Override
        public void onClick(View view) {
            // A folder opens the next level with its path; an app (no path) opens its detail.
            if (list.get(position).getPath() != null) {
                Intent intent = new Intent(getMyActivity(), AppListDetailActivity.class);
                intent.putExtra("path", list.get(position).getPath());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getMyActivity(), BookInfoActivity.class);
                // Only otype, oid, oid_str and oname are copied into the App passed as "app";
                // otype is also sent as a separate extra.
                com.ixdano.wkw.model.App app = new com.ixdano.wkw.model.App();
                app.otype = list.get(position).otype;
                app.oid = list.get(position).oid;
                app.oid_str = list.get(position).oid_str;
                app.oname = list.get(position).oname;
                intent.putExtra("app", app);
                intent.putExtra("otype", list.get(position).otype);
                startActivity(intent);
            }
        }
    }
    /**
     * Binds its four views from the row's root at construction through
     * AppListFragment$ViewHolder$$ViewBinder. It is static, so it keeps no reference to the
     * fragment.
     */
    static class ViewHolder {
        @Bind(R.id.iv_icon)
        ImageView ivIcon;
        @Bind(R.id.tv_name)
        TextView tvName;
        @Bind(R.id.ll_item)
        LinearLayout layout;
        @Bind(R.id.iv_hot)
        ImageView iv_hot;
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


}
