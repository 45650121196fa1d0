/*
 * Lists hot groups and lets the user follow or unfollow each one. onCreateView registers with
 * EventBus, installs an empty SearchGroupsAdapter and has HotGroupPresenerImpl load the groups,
 * with this fragment as its view; setEntityInfo then stores the bundle in application data and
 * swaps the adapter's list. Row buttons call the presenter's follow and unfollow methods. The
 * followGroup and unFollow callbacks update the list and post MESSAGE_REFRESH_GROUP, which this
 * fragment also receives and answers with a direct reload through Server.getHotGroups. The
 * unfollowed row index passes from the click listener to the callback through the shared positions
 * field.
 */
package com.ixdano.wkw.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BaseFragment;
import com.ixdano.wkw.activity.book.BookInfoActivity;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.model.GroupsBundleEO;
import com.ixdano.wkw.mvp.presener.viewimpl.HotGroupPresenerImpl;
import com.ixdano.wkw.mvp.ui.view.HotGroupView;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.Debug;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentHotGroup extends BaseFragment implements HotGroupView<GroupsBundleEO> {
	/**
	 * Keys read from the arguments in onCreate; newInstance passes its Bundle through unchanged,
	 * so callers must use these keys for the values to arrive.
	 */
	private static final String ARG_PARAM1="param1";
	private static final String ARG_PARAM2="param2";
	private String mParam1;
	private String mParam2;
	private ImageView ivSearchIcon;
	private View root;
	private View btnSearch;
	private ListView lvSearch;
	private EditText etSearchContent;
	/**
	 * Reassigned on every getView call, so these fields only ever hold the listeners of the most
	 * recently bound row; each row keeps its own instance.
	 */
	private deleteOnClick deleteOnClick;
	private insertOnClick instertOnClick;
	private TextView tvEmpty;
	private HotGroupPresenerImpl groupPresener;

	private PopupWindow mPopupwindow;

	public static FragmentHotGroup newInstance(Bundle bundle){
		FragmentHotGroup fragment=new FragmentHotGroup();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.searchgroup, menu);
		// SRC_ATOP keeps the icon's shape but paints it white; this needs the searchgroup menu to
		// have an item at index 0.
		menu.getItem(0).getIcon().setColorFilter(getMyActivity().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.action_search){
			// Posted for other subscribers; onEventMainThread here ignores this message id.
			EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_SEARCH_GROUP, 0));
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Arguments are null when the fragment is built without newInstance, and the params then
		// stay null.
		if(getArguments()!=null){
			mParam1= getArguments().getString(ARG_PARAM1);
			mParam2= getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getMyActivity().getSupportActionBar().setTitle("Get情报");
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
		// this fragment.
		setHasOptionsMenu(true);
		View rootView=inflater.inflate(R.layout.fragment_mygroup,container,false);
		// onCreateView can run again on the same instance when the view is rebuilt, and EventBus
		// throws if a subscriber registers twice.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		this.root=rootView.findViewById(R.id.root);
		tvEmpty= (TextView) rootView.findViewById(R.id.textView9);
		tvEmpty.setText("暂时没有热门情报，请耐心等待");
		lvSearch= (ListView) rootView.findViewById(R.id.lv_search);
		lvSearch.setEmptyView(rootView.findViewById(R.id.emptyView));
		// Starts empty so the empty view shows until the first load swaps in real data.
		lvSearch.setAdapter(new SearchGroupsAdapter(getMyActivity(), new ArrayList<GroupsBundleEO.Groups>()));
		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the adapter's current list at click time, so the position maps to the rows
				// now shown.
				SearchGroupsAdapter adapter=(SearchGroupsAdapter) lvSearch.getAdapter();
				List<GroupsBundleEO.Groups> groups=adapter.groupsList;
				Intent intent=new Intent(getMyActivity(), BookInfoActivity.class);
				intent.putExtra("gid", groups.get(position).getGid());
				intent.putExtra("otype", 5);
				startActivity(intent);
			}
		});
		groupPresener=new HotGroupPresenerImpl(this, getMyActivity());
		// Starts the first load, with progress and results reported back through the HotGroupView
		// methods below.
		groupPresener.getHotGroup();
		return root;
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}

	@Override
	public void onDetach(){
		super.onDetach();
	}

	@Override
	public void showLoading(){
		getMyActivity().showProgress();
	}

	@Override
	public void hideLoading(){
		getMyActivity().dismissProgress();
	}

	@Override
	public void showError(){
		// Only hides the progress indicator; the list keeps whatever it showed before.
		getMyActivity().dismissProgress();
	}

	@Override
	public void setEntityInfo(GroupsBundleEO entityInfo){
		// Stored before the checks below, so even a null bundle replaces the saved one.
		ApplicationDataController.getApplicationData.applicationTemplate.setGroupsBundleEO(entityInfo);
		if(entityInfo!=null&&entityInfo.groups!=null){
			// An empty or null result leaves the previous rows on screen instead of clearing them.
			if(entityInfo.groups.size()>0){
				SearchGroupsAdapter searchGroupsAdapter=(SearchGroupsAdapter) lvSearch.getAdapter();
				searchGroupsAdapter.groupsList.clear();
				// After this, the adapter shares entityInfo.groups with the bundle saved above, so
				// later row edits also change the stored bundle.
				searchGroupsAdapter.groupsList=entityInfo.groups;
				searchGroupsAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void followGroup(Object follow){
		// The posted event also reaches this fragment's onEventMainThread, so a follow reloads the
		// list twice.
		getHotGroups();
		EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_REFRESH_GROUP, 0));
	}

	@Override
	public void unFollow(Object unfollow){
		SearchGroupsAdapter adapter=(SearchGroupsAdapter) lvSearch.getAdapter();
		// Uses the index saved by deleteOnClick before the presenter call. The row is patched
		// locally, for example 12 members becoming 11 with the join button shown again, instead of
		// being reloaded here.
		adapter.groupsList.get(positions).mbnum--;
		adapter.groupsList.get(positions).is_m=0;
		adapter.notifyDataSetChanged();
		EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_REFRESH_GROUP, 0));
	}
	
	/**
	 * EventBus delivers this on the main thread, so the list can be touched directly; only refresh
	 * messages trigger a reload.
	 */
	public void onEventMainThread(MessageEvent event){
		if(event.messageid==MessageEvent.MESSAGE_REFRESH_GROUP){
			getHotGroups();
		}
	}

	/**
	 * Calls Server directly, bypassing the presenter, but applies the same store-then-replace rule
	 * as setEntityInfo. Progress is dismissed on both success and failure.
	 */
	private void getHotGroups(){
		getMyActivity().showProgress();
		Server.getHotGroups(getMyActivity(), new ResultListener<GroupsBundleEO>(getMyActivity()) {
			@Override
			public void onSucc(GroupsBundleEO result) {
				getMyActivity().dismissProgress();
				ApplicationDataController.getApplicationData.applicationTemplate.setGroupsBundleEO(result);
				if(result!=null&&result.groups!=null) {
					if (result.groups.size() > 0) {
						SearchGroupsAdapter searchGroupsAdapter = (SearchGroupsAdapter) lvSearch.getAdapter();
						searchGroupsAdapter.groupsList.clear();
						searchGroupsAdapter.groupsList = result.groups;
						searchGroupsAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFail(int code) {
				getMyActivity().dismissProgress();
				Debug.print(String.valueOf(code));
			}
		});
	}

	private void followGroup(long gid, final int position){
		Server.followGroup(getMyActivity(), gid, new ResultListener<JSONObject>(getMyActivity()) {
			@Override
			public void onSucc(JSONObject result) {
				EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_REFRESH_GROUP,0));
				getMyActivity().finish();
			}

			@Override
			public void onFail(int code) {
				Debug.print(String.valueOf(code));
			}
		});
	}

	private void unFollowGroup(long gid, final int position){
		Server.unFollowGroup(getMyActivity(), gid, new ResultListener<JSONObject>(getMyActivity()) {
			@Override
			public void onSucc(JSONObject result) {
				SearchGroupsAdapter adapter=(SearchGroupsAdapter) lvSearch.getAdapter();
				adapter.groupsList.get(position).mbnum--;
				adapter.groupsList.get(position).is_m=0;
				adapter.notifyDataSetChanged();
				EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_REFRESH_GROUP, 0));
			}

			@Override
			public void onFail(int code) {
				Debug.print(String.valueOf(code));
			}
		});

	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		private TextView instert;
		private TextView delete;
		private ImageView icon;
		private ImageView group_icon;
		private TextView name;
		private TextView content;
		private TextView count;
	}

	public class SearchGroupsAdapter extends BaseAdapter {
		/**
		 * Public so the fragment can replace the whole list and then call notifyDataSetChanged.
		 */
		public List<GroupsBundleEO.Groups> groupsList;

		private Context mContext;

		public SearchGroupsAdapter(Context context, List<GroupsBundleEO.Groups> groupsList){
			this.mContext=context;
			this.groupsList=groupsList;
		}

		@Override
		public int getCount() {
			return groupsList.size();
		}

		@Override
		public Object getItem(int position) {
			return groupsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler relies on position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_item_group, null);
				holder.icon= (ImageView) convertView.findViewById(R.id.group_item_icon);
				holder.name= (TextView) convertView.findViewById(R.id.tv_search_item_title);
				holder.content=(TextView)convertView.findViewById(R.id.group_content);
				holder.count=(TextView)convertView.findViewById(R.id.group_size);
				holder.instert=(TextView)convertView.findViewById(R.id.group_button_in);
				holder.delete= (TextView) convertView.findViewById(R.id.group_button_out);
				holder.group_icon= (ImageView) convertView.findViewById(R.id.group_icon);
				convertView.setTag(holder);
			}else{
				holder= (ViewHolder) convertView.getTag();
			}
			// Tinted on every bind, so recycled rows always carry the primary colour.
			holder.group_icon.setColorFilter(getActivity().getResources().getColor(R.color.primaryColor));
			ImageLoader.getInstance().displayImage(groupsList.get(position).icon,holder.icon, ApplicationTemplate.getGroupImageDisplayImageOptions());
			holder.name.setText(groupsList.get(position).name);
			// The description is parsed as HTML, so markup in it renders as styled text.
			holder.content.setText(Html.fromHtml(groupsList.get(position).desc));
			// For example, mbnum 12 shows "12人", while zero or a negative count shows the
			// placeholder text.
			if(groupsList.get(position).mbnum>0){
				String size=String.valueOf(groupsList.get(position).mbnum)+"人";
				holder.count.setText(size);
			}else{
				holder.count.setText("暂无成员信息");
			}
			// 1 shows only the leave button and 0 only the join button; any other value keeps a
			// recycled row's previous visibility.
			if(groupsList.get(position).is_m==1){
				holder.delete.setVisibility(View.VISIBLE);
				holder.instert.setVisibility(View.GONE);
			}else if(groupsList.get(position).is_m==0){
				holder.delete.setVisibility(View.GONE);
				holder.instert.setVisibility(View.VISIBLE);
			}
			final long gid=groupsList.get(position).getGid();
			// Fresh listener objects capture this row's gid and position, replacing those from the
			// row's earlier binding.
			instertOnClick=new insertOnClick();
			instertOnClick.insert(gid, position);
			deleteOnClick=new deleteOnClick();
			deleteOnClick.delete(gid, position);
			holder.instert.setOnClickListener(instertOnClick);
			holder.delete.setOnClickListener(deleteOnClick);
			return convertView;
		}
	}
	/**
	 * Keeps the gid and position of its row; a click passes only the gid to the presenter.
	 */
	class insertOnClick implements View.OnClickListener{
		private long gid;
		private int position;
		
		public void insert(long gid,int position){
			this.gid=gid;
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			groupPresener.followGroup(gid);
		}
	}
	/**
	 * Copies its position into the fragment's positions field before calling the presenter, so the
	 * unFollow callback can find the row.
	 */
	class deleteOnClick implements View.OnClickListener{
		private long gid;
		private int position;
		
		public void delete(long gid,int position){
			this.gid=gid;
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			FragmentHotGroup.this.positions=position;
			groupPresener.unFollowGroup(gid);
		}
	}
	
	/**
	 * Index of the row whose leave button was clicked most recently, read by unFollow.
	 */
	private int positions;

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
