/*
 * Shows a ranking of users by check-in count for the id in mParam1, fetched with
 * Server.getTargetUsermarkrank. The list starts with 20 placeholder entries that render as blank
 * rows until a non-empty response replaces them. Each row's avatar carries an IconOnClick whose
 * position is refreshed on every bind. Tapping it opens ActivityCharts for that row's user.
 */
package com.ixdano.wkw.activity.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.ActivityCharts;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TargetRankFragment extends BaseFragment {

	/**
	 * Bundle keys written by newInstance and read back in onCreate.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private static final String ARG_PARAM3= "param3";

	/**
	 * Target id sent with the rank request.
	 */
	private Integer mParam1;
	private String mParam2;
	private ListView listview;
	private int mPosition;

	/**
	 * Arguments go into the Bundle so they survive re-creation of the fragment by the framework.
	 */
	public static TargetRankFragment newInstance(Integer param1, String param2, int position) {
		TargetRankFragment fragment = new TargetRankFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		args.putInt(ARG_PARAM3, position );
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Required public no-argument constructor for framework re-creation.
	 */
	public TargetRankFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getInt(ARG_PARAM1, 0);
			mParam2 = getArguments().getString(ARG_PARAM2);
			mPosition = getArguments().getInt(ARG_PARAM3, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_target_rank,
				container, false);

		// Twenty entries with uid 0; getView hides every view of such rows, so the list shows
		// blank rows until real data arrives, and keeps them if the response is empty or has no
		// "mark_rank".
		ArrayList<RankEntry> ranks= new ArrayList<RankEntry>();
		for (int i = 0; i < 20; i++) {
			ranks.add(new RankEntry(0, "", "",0));
		}

		listview = (ListView) rootView.findViewById(R.id.listView);
		listview.setDividerHeight(0);
		listview.setAdapter(new RankAdapter(getMyActivity(), ranks));

        // Runs after setAdapter because onSucc reaches the adapter through getAdapter.
        getRankData();
		return rootView;
	}
	
	
	/**
	 * Unwraps the HeaderViewListAdapter that ListView puts around its adapter when headers or
	 * footers exist.
	 */
	private RankAdapter getAdapter(){
		Adapter adapter = listview.getAdapter();
		RankAdapter localAdapter;
		if(adapter instanceof HeaderViewListAdapter){
			localAdapter=(RankAdapter) ((HeaderViewListAdapter)adapter).getWrappedAdapter();
		}else{
			localAdapter=(RankAdapter) adapter;
		}
		return localAdapter;
	}

    /**
     * Each "mark_rank" entry supplies uid, nickname, headUrl and count, read with opt methods so
     * missing keys become 0 or empty.
     */
    private void getRankData(){
        showProgress();
        Server.getTargetUsermarkrank(getMyActivity(),mParam1, new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc(JSONObject result) {
                JSONArray ranks = result.optJSONArray("mark_rank");
                if(ranks!=null){
                    int count = ranks.length();
                    ArrayList<RankEntry> users = new ArrayList<RankEntry>();
                    for(int i=0;i<count;i++){
                        JSONObject rank = ranks.optJSONObject(i);
                        long uid = rank.optLong("uid");
                        String name = rank.optString("nickname");
                        String url = rank.optString("headUrl");
                        int checkin = rank.optInt("count");
                        users.add(new RankEntry(uid,name,url,checkin));
                    }
                    if(users.size()!=0){
                        RankAdapter adapter = getAdapter();
                        listview.setDividerHeight(1);
                        // The placeholders are cleared from the adapter's own list rather than the
                        // list being replaced, e.g. 5 users shrink it from 20 rows to 5.
                        adapter.mlist.clear();
                        adapter.mlist.addAll(users);
                        adapter.notifyDataSetChanged();
                    }
                }
                dismissProgress();
            }

            @Override
            public void onFail(int code) {
                dismissProgress();
                // The response code is appended in parentheses, e.g. code 404 gives "<message>
                // (404)".
                Integer stringid = R.string.error_get_user_target_rank;
                String errMessage = getString(stringid) + " (" + String.valueOf(code) + ")";
                showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
            }
        });
    }

	private class RankAdapter extends BaseAdapter{
		private Context context;
		public List<RankEntry> mlist;
		
		
		public RankAdapter(Context context, List<RankEntry> mlist) {
			super();
			this.context = context;
			this.mlist = mlist;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.listview_likeitem, null);
				holder = new ViewHolder();
				holder.profile = (CircleImageView) convertView.findViewById(R.id.profile_imageView);
				holder.nickname  = (TextView) convertView.findViewById(R.id.nickname_textView);
				holder.date = (TextView) convertView.findViewById(R.id.date_textView);
				// One listener per inflated row, fixed to its avatar; recycled rows keep the same
				// listener object.
				holder.iconListener = new IconOnClick();
				holder.profile.setOnClickListener(holder.iconListener);
				convertView.setTag(holder);
			}else{
				holder =(ViewHolder)convertView.getTag();
			}
			
			// Needed on every bind because the row may be recycled; without it a tap would open
			// the user who last occupied this row.
			holder.iconListener.setPosition(position);
			
			RankEntry rank = (RankEntry)getItem(position);
			// uid 0 marks a placeholder. INVISIBLE keeps the row's height while showing nothing,
			// and the else branch restores visibility for recycled rows.
			if(rank.uid==0){
				holder.nickname.setVisibility(View.INVISIBLE);
				holder.profile.setVisibility(View.INVISIBLE);
				holder.date.setVisibility(View.INVISIBLE);
			}else{
				holder.nickname.setVisibility(View.VISIBLE);
				holder.profile.setVisibility(View.VISIBLE);
				holder.date.setVisibility(View.VISIBLE);
				holder.nickname.setText(rank.nickname);
				// For count 7 the text reads "打卡 7 次".
				holder.date .setText(String.format("打卡 %d 次", rank.count));
				ImageLoader.getInstance().displayImage(rank.headurl, holder.profile,ApplicationTemplate.getProfileImageDisplayImageOptions());
			}
			
			return convertView;
		}
		
		class ViewHolder{
			CircleImageView profile;
			TextView nickname;
		    TextView date;
		    IconOnClick iconListener;
		}
		
	}

	public class RankEntry{
		public long uid;
		public String nickname;
		public String headurl;
		public int count;
	
		RankEntry(long uid, String nickname, String headurl, int count)
		{
			this.uid = uid;
			this.nickname = nickname;
			this.headurl = headurl;
			this.count = count;
		}
	}


    /**
     * Looks up the entry at the stored position only when tapped, so it reflects the adapter's
     * current list.
     */
    private class IconOnClick implements View.OnClickListener {

        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            RankAdapter adapter = getAdapter();
            RankEntry like = (RankEntry) adapter.getItem(position);

            Intent intent = new Intent(getMyActivity(),
                    ActivityCharts.class);
            intent.putExtra("uid", like.uid);
            intent.putExtra("nickname",like.nickname);
            startActivity(intent);

        }
    }

}
