/*
 * Shows one level of a book tree as a list of folder rows and book rows. onAttach takes the tree
 * path from the hosting activity's intent. initParams then sets an empty MyListAdapter and calls
 * getTreeBooks, whose success callback turns the server items into AppItemEntity rows and hands
 * them to the adapter. MyListAdapter binds each row through a ViewHolder and attaches an
 * OnItemClickListener, which picks the activity to start from the row's path and type.
 */
package com.ixdano.wkw.activity.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class BookListDetailFragment extends BasciFragment {

	@Bind(R.id.listView)
	ListView listView;

	public static BookListDetailFragment newInstance() {
		BookListDetailFragment fragment = new BookListDetailFragment();
		return fragment;
	}
	/**
	 * Holds the listener made for the most recently bound row, because each getView call replaces
	 * it.
	 */
	private OnItemClickListener clickListener;
	/**
	 * Static, so it is shared by every instance of this fragment and keeps the value from the last
	 * onAttach.
	 */
	public static String path = null;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getStringExtra gives null when the intent has no path extra, and initParams then falls
		// back to the root "/".
		path = activity.getIntent().getStringExtra("path");
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_app_list;
	}

	@Override
	protected void findViewById(View v) {
	}

	/**
	 * listView must already be bound here, or setAdapter would fail; the adapter starts with an
	 * empty list so the view has an adapter before the request answers.
	 */
	@Override
	protected void initParams() {
		if (path == null) {
			path = "/";
		}
		List<AppItemEntity> list = new ArrayList<AppItemEntity>();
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
	 * One list row. Type 0 rows carry name, icon and path, and type 1 rows are books with oid,
	 * otype, oname and image URLs but a null path. getTreeBooks sets neither followed nor desc, so
	 * those rows keep 0 and null there.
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
		public int type;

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

		public int getType() {
			return type;
		}
	}

	/**
	 * Keeps the four row views found once per inflated row, so a recycled row skips the lookups.
	 */
	static class ViewHolder {
		@Bind(R.id.iv_search_icon)
		ImageView ivIcon;
		@Bind(R.id.tv_search_item_author)
		TextView tvName;
		@Bind(R.id.root)
		LinearLayout layout;
		@Bind(R.id.iv_list)
		ImageView iv_list;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	private class MyListAdapter extends SimpleBaseAdapter<AppItemEntity> {

		public MyListAdapter(Context c, List<AppItemEntity> datas) {
			super(c, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means there is no row to recycle, so a new row is inflated and
			// its holder is stored as the tag; otherwise the stored holder is reused.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.listview_searchbook, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Type 0 shows iv_list tinted with secondaryColor and hides ivIcon, while type 1 does
			// the reverse. Any other type leaves both views as the recycled row had them.
			if (datas.get(position).type == 0) {
				ImageLoader.getInstance().displayImage(datas.get(position).getIcon(), holder.iv_list, ApplicationTemplate.getBookbgDisplayImageOptions());
				holder.ivIcon.setVisibility(View.GONE);
				holder.iv_list.setVisibility(View.VISIBLE);
				holder.iv_list.setColorFilter(getResources().getColor(R.color.secondaryColor));
			} else if (datas.get(position).type == 1) {
				ImageLoader.getInstance().displayImage(datas.get(position).getIcon(), holder.ivIcon,ApplicationTemplate.getBookImageDisplayImageOptions());
				holder.ivIcon.setVisibility(View.VISIBLE);
				holder.iv_list.setVisibility(View.GONE);
			}
			holder.tvName.setText(datas.get(position).getName());
			holder.tvName.setTextSize(16);
			// The new listener captures the data list and this position, so a click on a recycled
			// row acts on the row it shows now.
			clickListener = new OnItemClickListener(datas, position);
			holder.layout.setOnClickListener(clickListener);
			return convertView;
		}
	}

	class OnItemClickListener implements View.OnClickListener {
		//代表数据源
		private List<AppItemEntity> list;
		private int position;

		public OnItemClickListener(List<AppItemEntity> list2, int position) {
			list = list2;
			this.position = position;
		}

		public void onClick(View v) {
		// The path is checked first, so any row with a path opens AddBookListActivity whatever its
		// type; book rows from getTreeBooks have a null path and fall through.
		if (list.get(position).getPath() != null) {
			Intent intent = new Intent(getMyActivity(), AddBookListActivity.class);
			intent.putExtra("path", list.get(position).getPath());
			startActivity(intent);
		} else {
			// Only type 1 rows reach BookInfoActivity, and a type 0 row with a null path does
			// nothing on click.
			if (list.get(position).type == 1) {
				Intent intent = new Intent(getMyActivity(), BookInfoActivity.class);
				intent.putExtra("detail", "1");
				intent.putExtra("bookid", list.get(position).oid);
				intent.putExtra("follow", list.get(position).followed);
				intent.putExtra("otype", list.get(position).otype);
				getMyActivity().startActivity(intent);
			}
		}
		}

	}

	/**
	 * Shows the progress indicator, then requests the BOOK tree level for path; both callbacks
	 * dismiss the indicator.
	 */
	public void getTreeBooks(String path) {
		showProgress();

		Server.getTreeBooks(getMyActivity(), NewObjectType.BOOK, path, new ResultListener<TreeBooksBundleEO>(getMyActivity()) {

			@Override
			public void onSucc(TreeBooksBundleEO result) {
				dismissProgress();
				// The cast relies on initParams having set a MyListAdapter before this request
				// started.
				MyListAdapter myListAdapter = (MyListAdapter) listView.getAdapter();
				List<AppItemEntity> appItemEntityList = new ArrayList<AppItemEntity>();
				AppItemEntity appItemEntity;
				// Items are read from the static TreeBooksBundleEO.tree and mapped by type, and
				// items of any other type are dropped.
				for (int i = 0; i < TreeBooksBundleEO.tree.itemses.size(); i++) {
					if (TreeBooksBundleEO.tree.itemses.get(i).type==0) {
						appItemEntity = new AppItemEntity();
						appItemEntity.name = TreeBooksBundleEO.tree.itemses.get(i).name;
						appItemEntity.icon = TreeBooksBundleEO.tree.itemses.get(i).icon;
						appItemEntity.path = TreeBooksBundleEO.tree.itemses.get(i).path;
						appItemEntity.type = TreeBooksBundleEO.tree.itemses.get(i).type;
						// Type 0 items whose name equals this fixed label are left out.
						if (!"查看峰会推荐图书".equals(appItemEntity.name)){
							appItemEntityList.add(appItemEntity);
						}
					}else if (TreeBooksBundleEO.tree.itemses.get(i).type==1) {
						appItemEntity = new AppItemEntity();
						// A book row takes its name from oname and its icon from the large image,
						// and its null path routes clicks to book details.
						appItemEntity.name = TreeBooksBundleEO.tree.itemses.get(i).objects.oname;
						appItemEntity.icon = TreeBooksBundleEO.tree.itemses.get(i).objects.book.large_image;
						appItemEntity.path = null;
						appItemEntity.otype = TreeBooksBundleEO.tree.itemses.get(i).objects.otype;
						appItemEntity.oid = TreeBooksBundleEO.tree.itemses.get(i).objects.oid;
						appItemEntity.oid_str = TreeBooksBundleEO.tree.itemses.get(i).objects.oid_str;
						appItemEntity.oname = TreeBooksBundleEO.tree.itemses.get(i).objects.oname;
						appItemEntity.small_icon = TreeBooksBundleEO.tree.itemses.get(i).objects.book.small_image;
						appItemEntity.large_icon = TreeBooksBundleEO.tree.itemses.get(i).objects.book.large_image;
						appItemEntity.type = TreeBooksBundleEO.tree.itemses.get(i).type;
						appItemEntityList.add(appItemEntity);
					}

				}
				// Passes the built rows to refreshDatas; when no item matched, the list passed is
				// empty.
				myListAdapter.refreshDatas(appItemEntityList);
			}

			@Override
			public void onFail(int err) {
				dismissProgress();
			}
		});
	}
}
