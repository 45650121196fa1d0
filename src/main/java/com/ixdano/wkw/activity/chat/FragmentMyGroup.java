/*
 * Shows the groups the current user belongs to and lets them open, join or leave one. onCreateView
 * installs an empty SearchGroupsAdapter on the list and then calls getUserGroups, whose callback
 * fills that same adapter. This order matters because every network callback looks the adapter up
 * through lvSearch.getAdapter(). Tapping a row calls getGroupDetail, which fetches the group and
 * opens GroupDetailActivity. The per-row buttons call followGroup or unFollowGroup. An EventBus
 * refresh message reloads the list, and an empty result sends the user to ActivityBaseGroup.
 */
package com.ixdano.wkw.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.umeng.analytics.MobclickAgent;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BaseFragment;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.model.GroupDetailEO;
import com.ixdano.wkw.model.GroupsBundleEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.adapter.IconTextAdapter;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.Debug;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FragmentMyGroup extends BaseFragment
{
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	
	private String mParam1;
	private String mParam2;
	
	/**
	 * Each getView call replaces these two listeners with new ones, so they only ever point at the
	 * listeners of the row bound most recently.
	 */
	private deleteOnClick deleteOnClick;
	private insertOnClick instertOnClick;
	/**
	 * The Handler is created when the fragment is constructed, so it uses that thread's Looper and
	 * handleMessage runs there; run() only posts message 1 to it.
	 */
	private MyThread thread = new MyThread();
	private MyHandler handler = new MyHandler();
    /**
     * Arguments go into a Bundle rather than fields so they are restored when the framework
     * re-creates the fragment.
     */
    public static FragmentMyGroup newInstance(String param1, String param2)
	{
		FragmentMyGroup fragment = new FragmentMyGroup();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

    /**
     * The framework re-creates fragments through this no-argument constructor, so values passed in
     * must travel through newInstance's arguments.
     */
    public FragmentMyGroup()
	{
		// Required empty public constructor
	}
	

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.mygroup, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The search action opens ActivityBaseGroup with "blog" set to "1", the same extra the
			// empty-list redirect and MyHandler use.
			case R.id.action_search:
				Intent intent = new Intent(getMyActivity(), ActivityBaseGroup.class);
				intent.putExtra("blog", "1");
				startActivity(intent);

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Builds a bottom sheet with two entries that share one listener. The adapter position decides
	 * which "blog" value reaches ActivityBaseGroup.
	 */
	private void showTimerMenuDilog()
	{
		ArrayList<TargetEntry> newTargets = new ArrayList<>();
		newTargets.add(new TargetEntry(0l, R.drawable.ic_search_black_48dp, "搜索小组"));
		newTargets.add(new TargetEntry(0l, R.drawable.ic_whatshot_black_48dp, "热门小组"));
		IconTextAdapter<TargetEntry> adapter = new IconTextAdapter<>(
				getMyActivity(), newTargets);
		OnItemClickListener itemClickListener = new OnItemClickListener()
		{
			@Override
			public void onItemClick(DialogPlus dialog, Object item, View view,
			                        int position)
			{
				dialog.dismiss();
				
				Intent intent = new Intent(getMyActivity(), ActivityBaseGroup.class);
				// Position 0 (the first entry) sends "0", and any other position sends "1". With
				// two entries, only the second one reaches the else branch.
				if (position == 0)
				{
					intent.putExtra("blog", "0");
					
				}
				else
				{
					intent.putExtra("blog", "1");
					
				}
				startActivity(intent);
			}
		};
		DialogPlus dialog = DialogPlus.newDialog(getMyActivity())
				.setContentHolder(new ListHolder()).setCancelable(true)
				.setGravity(Gravity.BOTTOM).setAdapter(adapter)
				.setOnItemClickListener(itemClickListener).create();
		dialog.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Arguments are absent when the fragment was built with the bare constructor, and both
		// params then stay null.
		if (getArguments() != null)
		{
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		
	}

    private View root;
	private ListView lvSearch;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState)
	{

		getMyActivity().getSupportActionBar().setTitle("我的情报");
		// Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
		// onCreateView can run again on the same fragment instance when its view is rebuilt.
		// EventBus rejects registering a subscriber twice, so the check guards against that. The
		// matching unregister is in onDestroy.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_mygroup, container,
		                                 false);
		root = rootView.findViewById(R.id.root);
		lvSearch = (ListView) rootView.findViewById(R.id.lv_search);
		// The list shows the empty view whenever the adapter count is 0, including before the
		// first response arrives.
		lvSearch.setEmptyView(rootView.findViewById(R.id.emptyView));
		List<GroupsBundleEO.Groups> groups = new ArrayList<GroupsBundleEO.Groups>();
		// The adapter starts with an empty list so getCount works before data loads. getUserGroups
		// later swaps in the server's list.
		lvSearch.setAdapter(new SearchGroupsAdapter(getMyActivity(), groups));
		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        final int position, long id)
			{
                final SearchGroupsAdapter adapter = (SearchGroupsAdapter)
				                                    lvSearch.getAdapter();
                // The adapter is read at click time, not captured here, because getUserGroups
                // replaces groupsList after a reload.
                final List<GroupsBundleEO.Groups> groups = adapter.groupsList;
				// The click already arrives on the UI thread, so this Runnable runs immediately.
				// It records a "group" analytics event keyed by the tapped group's gid.
				getMyActivity().runOnUiThread(new Runnable()
				{
					public void run()
					{
						HashMap<String, String> map = new HashMap<>();
						map.put("id", String.valueOf
								(groups.get(position).gid));
						MobclickAgent.onEvent(getMyActivity(), "group", map);
					}
				});

                // The row's gid drives the detail request; getItemId is not used because it is 0
                // for every row.
                getGroupDetail(groups.get(position).gid);
			}
		});
        getUserGroups();
		return root;
	}
	
	
	@Override
	public void onAttach(Activity activity)
	{
			
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	


	/**
	 * Shows the progress indicator and dismisses it in both callbacks. On success the adapter's
	 * contents are replaced, and if the list ends up empty the user is sent to ActivityBaseGroup.
	 */
	private void getUserGroups()
	{
		getMyActivity().showProgress();
		Server.getUserGroups(getMyActivity(), new ResultListener<GroupsBundleEO>(
				getMyActivity())
		{
			@Override
			public void onSucc(GroupsBundleEO result)
			{
				getMyActivity().dismissProgress();
				SearchGroupsAdapter searchGroupsAdapter = (SearchGroupsAdapter)
				                                          lvSearch.getAdapter();
				// The result is stored application-wide before the null checks, so a null result
				// is stored as null.
				ApplicationDataController.getApplicationData.
						applicationTemplate.setGroupsBundleEO(result);
				// A null bundle, a null groups list and an empty list are all handled the same
				// way: the current rows are cleared.
				if(result==null||result.groups==null||result.groups.size()<=0){
					searchGroupsAdapter.groupsList.clear();
					searchGroupsAdapter.notifyDataSetChanged();
				}else{
					searchGroupsAdapter.groupsList.clear();
					// After the old list is cleared, the adapter points at the server's list
					// object itself. Later removals in unFollowGroup therefore change that same
					// list.
					searchGroupsAdapter.groupsList = result.groups;
					searchGroupsAdapter.notifyDataSetChanged();
				}
				// After either branch, zero rows means the user belongs to no group. It then opens
				// ActivityBaseGroup with "blog" "1".
				if(searchGroupsAdapter.groupsList.size() == 0){
					Intent intent = new Intent(getMyActivity(), ActivityBaseGroup.class);
					intent.putExtra("blog", "1");
					startActivity(intent);
				}

			}
			
			@Override
			public void onFail(int code)
			{
				getMyActivity().dismissProgress();
				Debug.print(String.valueOf(code));
			}
		});
	}

	
	/**
	 * Sends the join request for gid. On success the list is left as it is, and a failure code is
	 * only logged.
	 */
	private void followGroup(long gid, final int position)
	{
		Server.followGroup(getMyActivity(), gid, new ResultListener<JSONObject>(
				getMyActivity())
		{
			@Override
			public void onSucc(JSONObject result)
			{
			}
			
			@Override
			public void onFail(int code)
			{
				Debug.print(String.valueOf(code));
			}
		});
	}
	
	/**
	 * On success, removes the left group from the adapter by matching gid rather than by the
	 * stored position. For example, with gids [5, 7, 9], leaving 7 gives [5, 9].
	 */
	private void unFollowGroup(final long gid, final int position)
	{
		Server.unFollowGroup(getMyActivity(), gid, new ResultListener<JSONObject>(
				getMyActivity())
		{
			@Override
			public void onSucc(JSONObject result)
			{
				//删除小组。从数组中删除，然后更新界面。


				SearchGroupsAdapter adapter = (SearchGroupsAdapter) lvSearch.getAdapter();
				// This removes the row whose gid matches the unfollowed group.
				for (int i = 0; i < adapter.groupsList.size(); i++)
				{
					if (adapter.groupsList.get(i).getGid() == gid)
					{
						adapter.groupsList.remove(i);
						// Stopping at the first match avoids reading indexes that shifted after
						// the removal, and it drops at most one row per call.
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFail(int code)
			{
				Debug.print(String.valueOf(code));
			}
		});
	}



	
	
	@Override
	public void onDestroy()
	{
		// This balances the register call in onCreateView, so the fragment stops receiving refresh
		// events once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Item type for the bottom-sheet menu. Only the three-argument constructor sets the icon
	 * resource and label; the one-argument constructors leave both null.
	 */
	public static class TargetEntry
	{
		private long id;
		private Integer imgResID;
		private String name;

		/**
		 * The Integer id is unboxed by the cast, so a null argument throws NullPointerException.
		 */
		TargetEntry(Integer id)
		{
			init((long) id);
		}
		
		TargetEntry(Long id)
		{
			init(id);
		}
		
		TargetEntry(long id, Integer imgResID, String name)
		{
			this.id = id;
			this.imgResID = imgResID;
			this.name = name;
		}

		private void init(Long id)
		{
			this.id = id;
		}
		
		public Integer getImgResID()
		{
			return imgResID;
		}
		
		public String getName()
		{
			return name;
		}
		
		public long getTargetID()
		{
			return id;
		}
	}
	/**
	 * Inner (non-static) class, so getView can reach the fragment's listener fields and
	 * getActivity().
	 */
	public class SearchGroupsAdapter extends BaseAdapter
	{
		/**
		 * The field is public and reassigned from outside, so the adapter always shows whatever
		 * list this field currently points to.
		 */
		public List<GroupsBundleEO.Groups> groupsList;
		private Context mContext;
		public SearchGroupsAdapter(Context context, List<GroupsBundleEO.Groups> groupsList)
		{ 
			this.mContext = context;
			this.groupsList = groupsList;
		}
		@Override
		public int getCount()
		{
			return groupsList.size();
		}
		@Override
		public Object getItem(int position)
		{
			return groupsList.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0, so click handling relies on the position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A new row inflates the layout once and caches its child views in a ViewHolder tag. A
			// recycled row reuses the cached views, so every field below must be set again on each
			// call.
			if (convertView == null)
			{
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.listview_item_group, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.group_item_icon);
				holder.name = (TextView) convertView.findViewById(R.id.tv_search_item_title);
				holder.content = (TextView) convertView.findViewById(R.id.group_content);
				holder.count = (TextView) convertView.findViewById(R.id.group_size);
				holder.instert = (TextView) convertView.findViewById(R.id.group_button_in);
				holder.delete = (TextView) convertView.findViewById(R.id.group_button_out);
				holder.group_icon = (ImageView) convertView.findViewById(R.id.group_icon);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// The tint is reapplied on every bind, and it needs the fragment to be attached
			// because getActivity() is used.
			holder.group_icon.setColorFilter(getActivity().getResources().getColor(R.color.primaryColor));
			ImageLoader.getInstance().displayImage(groupsList.get(position).icon,
					holder.icon, ApplicationTemplate.getGroupImageDisplayImageOptions());

			holder.name.setText(groupsList.get(position).name);
			// desc is parsed as HTML, so markup in it is rendered rather than shown as text.
			holder.content.setText(Html.fromHtml(groupsList.get(position).desc));
			// A member count above zero shows the number with a suffix, for example 12 shows
			// "12人". Zero or a negative count shows the placeholder text.
			if (groupsList.get(position).mbnum>0)
			{
				String size = String.valueOf(groupsList.get(position).mbnum) +"人";
				holder.count.setText(size);
			}
			else
			{
				holder.count.setText("暂无成员信息");
			}
			// is_m 1 shows the leave button and 0 shows the join button. Any other value leaves
			// the visibility a recycled row already had.
			if(groupsList.get(position).is_m == 1)
			{
				holder.delete.setVisibility(View.VISIBLE);
				holder.instert.setVisibility(View.GONE);
			}
			else if(groupsList.get(position).is_m == 0)
			{
				holder.delete.setVisibility(View.GONE);
				holder.instert.setVisibility(View.VISIBLE);
			}
			long gid = groupsList.get(position).getGid();
			// Fresh listener objects hold this row's gid and position, so recycled views never
			// keep the previous row's target.
			instertOnClick = new insertOnClick();
			instertOnClick.insert(gid, position);
			deleteOnClick = new deleteOnClick();
			deleteOnClick.delete(gid, position);
			holder.instert.setOnClickListener(instertOnClick);
			holder.delete.setOnClickListener(deleteOnClick);
			return convertView;
		}
	}

	private class ViewHolder
	{
		private ImageView icon;
		private TextView name;
		private TextView content;
		private TextView count;
		private TextView instert;
		private TextView delete;
		private ImageView group_icon;
	}
	class deleteOnClick implements View.OnClickListener{
			private long gid;
			private int position;
			public void delete(long gid, int postion){
				this.gid = gid;
				this.position = postion;
			}
			@Override
			public void onClick(View v) {
			unFollowGroup(gid,position);
			}
	}
	class insertOnClick implements View.OnClickListener{
			private long gid;
			private int position;
			public void insert(long gid, int postion){
				this.gid = gid;
				this.position = postion;
			}
			@Override
			public void onClick(View v) {
				followGroup(gid,position);
			}
	}


	/**
	 * By EventBus naming, this method is called on the main thread. Only MESSAGE_REFRESH_GROUP
	 * triggers a reload, and other ids are ignored.
	 */
	public void onEventMainThread(MessageEvent event)
	{
		switch (event.messageid)
		{
            case MessageEvent.MESSAGE_REFRESH_GROUP:
                getUserGroups();
				break;
			default:
				break;
		}
	}

    /**
     * 获取小组详情
     * @param gid
     */
    public void getGroupDetail(Long gid) {
        // Progress is shown here and dismissed in both callbacks. On success the detail fields are
        // copied into Bundle extras for GroupDetailActivity.
        getMyActivity().showProgress();
        Server.getGroupDetail(getMyActivity(), gid, new ResultListener<GroupDetailEO>(getMyActivity()) {
            @Override
            public void onSucc(GroupDetailEO result) {
                Bundle bundle = new Bundle();
                getMyActivity().dismissProgress();
                bundle.putLong("gid", result.groupList.gid);
                bundle.putInt("mbnum", result.groupList.mbnum);
                bundle.putString("name", result.groupList.name);
                String desc = result.groupList.html_desc;
                // html_desc is preferred when it is non-null and non-empty. Otherwise the plain
                // desc is sent under the same "desc" key, for example an empty html_desc with desc
                // "abc" sends "abc".
                if (desc != null && !desc.equals("")){
                    bundle.putString("desc", result.groupList.html_desc);
                } else {
                    bundle.putString("desc", result.groupList.desc);
                }

                bundle.putLong("c_time", result.groupList.c_time);
                // In this response is_m and is_a are booleans, unlike the integer is_m the list
                // rows compare against 1 and 0.
                bundle.putBoolean("is_m", result.groupList.is_m);
                bundle.putBoolean("is_a", result.groupList.is_a);
                bundle.putString("icon", result.groupList.icon);
                bundle.putString("title_url",result.groupList.title_url);
                bundle.putString("position", "1");
                bundle.putString("nickname", result.groupList.owner.getNickname());
                bundle.putString("url", result.groupList.owner.getHeadurl());
                bundle.putInt("open_num", result.groupList.open_num);
                Intent intent = new Intent(getMyActivity(), GroupDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onFail(int code) {
                getMyActivity().dismissProgress();
                Debug.print(String.valueOf(code));
            }
        });
    }
	/**
	 * Message 1 opens ActivityBaseGroup with "blog" "1", and every other what value is ignored.
	 */
	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
						Intent intent = new Intent(getMyActivity(), ActivityBaseGroup.class);
						intent.putExtra("blog", "1");
						startActivity(intent);
					break;
				default:
					break;
			}
		
		}
	}
	/**
	 * run() only posts message 1, so the navigation itself happens on the Handler's thread rather
	 * than on this one.
	 */
	private class MyThread extends Thread
	{
		@Override
		public void run() 
		{
			handler.sendEmptyMessage(1);
		}
	}


	
}
