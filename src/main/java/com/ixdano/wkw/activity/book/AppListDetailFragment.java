/*
 * Shows one level of an app tree loaded from the server for the path passed in the launching
 * intent. onAttach reads the path, initParams installs an empty adapter and starts getTreeBooks,
 * and on success the response items become AppItemEntity rows that the adapter displays. Tapping a
 * folder row (type 0) opens another AppListDetailActivity with that row's path, so folders nest
 * screen by screen. Tapping an object row (type 1) opens BookInfoActivity with an App parcel built
 * from the row.
 */
package com.ixdano.wkw.activity.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixdano.wkw.model.App;
import com.ixdano.wkw.model.TreeBooksBundleEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.adapter.SimpleBaseAdapter;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.mywidget.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

public class AppListDetailFragment extends BasciFragment {
    @Bind(R.id.listView)
    ListView listView;
    /**
     * Static, so every instance shares it, and each onAttach overwrites it with the path of the
     * screen being attached.
     */
    public static String path;
    /**
     * Overwritten each time a row is bound; every row keeps its own listener through
     * setOnClickListener.
     */
    private OnItemClickListener clickListener;

    public static AppListDetailFragment newInstance() {
        AppListDetailFragment fragment = new AppListDetailFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Null when the intent has no "path" extra; the value is passed to getTreeBooks in
        // initParams.
        path = activity.getIntent().getStringExtra("path");
    }

    @Override
    protected void findViewById(View parentView) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_app_list;
    }

    @Override
    protected void initParams() {
        List<AppItemEntity> list = new ArrayList<AppItemEntity>();
        // The adapter must be installed before the request starts, because onSucc reads it back
        // through listView.getAdapter() and casts it to MyListAdapter.
        MyListAdapter adapter = new MyListAdapter(getMyActivity(), list);
        listView.setAdapter(adapter);
        getTreeBooks(path);
    }

    @Override
    public void onEventMainThread(MessageEvent event) {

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
     * Captures the list and the position at bind time. A row with a path opens a nested list
     * screen; a row without one opens book info.
     */
    class OnItemClickListener implements View.OnClickListener {
        private List<AppItemEntity> list;
        private int position;

        public OnItemClickListener(List<AppItemEntity> list, int position) {
            this.list = list;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // onSucc sets path to null for type-1 rows, so those rows always take the else branch.
            if (list.get(position).getPath() != null) {
                Intent intent = new Intent(getMyActivity(), AppListDetailActivity.class);
                intent.putExtra("path", list.get(position).getPath());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getMyActivity(), BookInfoActivity.class);
                Bundle bundle = new Bundle();
                App app = new App();
                app.otype = list.get(position).otype;
                app.oid = list.get(position).oid;
                app.oid_str = list.get(position).oid_str;
                app.oname = list.get(position).oname;
                app.small_icon = list.get(position).small_icon;
                app.large_icon = list.get(position).large_icon;
                bundle.putParcelable("app", app);
                intent.putExtras(bundle);
                // otype is sent both inside the App parcel and as a separate extra.
                intent.putExtra("otype", list.get(position).otype);
                startActivity(intent);
            }
        }
    }

    static class ViewHolder {
        @Bind(R.id.iv_icon)
        RoundAngleImageView ivIcon;
        @Bind(R.id.tv_name)
        TextView tvName;
        @Bind(R.id.ll_item)
        LinearLayout layout;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


    /**
     * Reuses recycled row views, keeping each row's ViewHolder in its tag so the bindings run only
     * once per inflated row.
     */
    private class MyListAdapter extends SimpleBaseAdapter<AppItemEntity> {
        public MyListAdapter(Context c, List<AppItemEntity> datas) {
            super(c, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.listview_app_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Universal Image Loader loads the icon URL into the row using the app image display
            // options.
            ImageLoader.getInstance().displayImage(datas.get(position).getIcon(), holder.ivIcon, ApplicationTemplate.getAppImageDisplayImageOptions());
            holder.tvName.setText(datas.get(position).getName());
            // A new listener is created on each call because a recycled row view can be shown at a
            // different position.
            clickListener = new OnItemClickListener(datas, position);
            holder.layout.setOnClickListener(clickListener);
            return convertView;
        }
    }

    /**
     * Folder rows fill only name, icon and path; object rows leave path null and fill the object
     * fields. onSucc does not set followed or desc.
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
        public int followed;
        public String desc;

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

    public void getTreeBooks(String path) {
        // Shows progress before the request; both onSucc and onFail dismiss it.
        showProgress();
        Server.getTreeBooks(getMyActivity(), NewObjectType.APP, path, new ResultListener<TreeBooksBundleEO>(getMyActivity()) {
            @Override
            public void onSucc(TreeBooksBundleEO result) {
                dismissProgress();
                MyListAdapter adapter = (MyListAdapter) listView.getAdapter();
                List<AppItemEntity> entityList = new ArrayList<>();
                // Items are read from the static TreeBooksBundleEO.tree, and only types 0 and 1
                // become rows. For example, items of types 0, 1 and 2 give two rows, in server
                // order.
                for (int i=0;i<TreeBooksBundleEO.tree.itemses.size();i++){
                    if (TreeBooksBundleEO.tree.itemses.get(i).type ==0){
                        AppItemEntity entity = new AppItemEntity();
                        entity.name = TreeBooksBundleEO.tree.itemses.get(i).name;
                        entity.icon = TreeBooksBundleEO.tree.itemses.get(i).icon;
                        entity.path = TreeBooksBundleEO.tree.itemses.get(i).path;
                        entityList.add(entity);
                    }else if (TreeBooksBundleEO.tree.itemses.get(i).type==1){
                        AppItemEntity entity = new AppItemEntity();
                        entity.name = TreeBooksBundleEO.tree.itemses.get(i).objects.oname;
                        // For object rows the list icon is the app's small icon, which is also
                        // copied to small_icon for the parcel.
                        entity.icon = TreeBooksBundleEO.tree.itemses.get(i).objects.app.small_icon;
                        entity.path = null;
                        entity.otype = TreeBooksBundleEO.tree.itemses.get(i).objects.otype;
                        entity.oid = TreeBooksBundleEO.tree.itemses.get(i).objects.oid;
                        entity.oid_str = TreeBooksBundleEO.tree.itemses.get(i).objects.oid_str;
                        entity.oname = TreeBooksBundleEO.tree.itemses.get(i).objects.oname;
                        entity.small_icon = TreeBooksBundleEO.tree.itemses.get(i).objects.app.small_icon;
                        entity.large_icon = TreeBooksBundleEO.tree.itemses.get(i).objects.app.large_icon;
                        entityList.add(entity);
                    }
                }
                // The adapter receives the newly built list, which may be empty if no item had
                // type 0 or 1.
                adapter.refreshDatas(entityList);
            }

            @Override
            public void onFail(int code) {
                // On failure the list keeps its previous contents, which is the empty initial list
                // on the first load.
                dismissProgress();
            }
        });
    }
}
