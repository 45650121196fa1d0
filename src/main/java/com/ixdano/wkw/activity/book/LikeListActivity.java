/*
 * Shows a paged list of users fetched from Server.listMarkGoods for the mark id passed in the
 * "mid" extra. onCreate wires a pull-to-refresh layout and an empty adapter, then loads the first
 * page. getLikeList asks for one row more than the page size and uses that extra row only to
 * decide whether another page exists, switching the allowed pull direction to match. mIsFreshing
 * blocks overlapping requests: it is set before each request and cleared in both callbacks.
 * Tapping a row's avatar opens ActivityCharts with that user's uid and nickname through the
 * IconOnClick held by the row.
 */
package com.ixdano.wkw.activity.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.ActivityCharts;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.DateTimeUtil;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.Debug;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikeListActivity extends BaseAppCompatActivity implements ApplicationDataController {
    /**
     * True while a list request is outstanding; refresh gestures made during that time are
     * ignored.
     */
    private boolean mIsFreshing;
    private SwipyRefreshLayout mSwipyRefreshLayout;
    /**
     * Sent with every list request; read once from the "mid" extra, and 0 when the extra is
     * absent.
     */
    private Long mMarkID;
    /**
     * Offset of the next page, equal to the number of rows fetched so far; a reload resets it to
     * 0.
     */
    private Integer mFromIndex;
    /**
     * Rows shown per page; each request asks for one more than this.
     */
    private Integer mPageSize;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_list);
        screenManager.pushActivity(this);
        mFromIndex = 0;
        mPageSize = 20;
        listView = (ListView)findViewById(R.id.listView);
        mMarkID = getIntent().getLongExtra("mid",0);
        mIsFreshing = false;
        mSwipyRefreshLayout = (SwipyRefreshLayout)findViewById(R.id.swipyrefreshlayout);
        // At first only a pull from the bottom is allowed; onSucc widens this to BOTH or narrows
        // it to TOP once the reply shows whether more rows remain.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (mIsFreshing){
                    return;
                }
                // A pull from the top reloads from offset 0, and a pull from the bottom appends
                // the next page starting at mFromIndex.
                if (direction == SwipyRefreshLayoutDirection.TOP){
                    getLikeList(false);
                }
                else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    getLikeList(true);
                }
            }
        });
        // The ListView shows this view whenever the adapter has no rows, for example before the
        // first reply or when the server returns none.
        listView.setEmptyView(findViewById(R.id.emptyView));
        // The adapter starts empty and onSucc edits its mlist in place, so it must be set before
        // the first getLikeList call, which reads it back through listView.getAdapter().
        LikesAdapter adapter = new LikesAdapter(this, new ArrayList<LikesEntry>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        getLikeList(false);
        // The value is only passed to Debug.print and has no effect on the list.
        String testValue = getApplicationData.test.getTestValue();
        Debug.print(testValue);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the action bar gets no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        else if (id == android.R.id.home) {
            // The home (up) button closes this screen.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * loadMore true continues from mFromIndex; false restarts at offset 0 and replaces the rows.
     * The progress dialog and spinner shown here are hidden again by both callbacks.
     */
    private void getLikeList(boolean loadMore){
        mIsFreshing = true;
        showProgress();
        mSwipyRefreshLayout.setRefreshing(true);
        Integer position = 0;
        if (!loadMore){
            position = 0;
            mFromIndex = 0;
        }else {
            position = mFromIndex;
        }
        // one extra item is requested to find out whether more pages exist
        Server.listMarkGoods(this, mMarkID, position, mPageSize + 1, new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc(JSONObject result) {
                // Rows are read with opt getters, so a missing uid or gtime becomes 0 and a
                // missing nickname or headurl becomes an empty string.
                JSONArray array = result.optJSONArray("goods");
                Integer count = array.length();
                LikesAdapter adapter = (LikesAdapter) listView.getAdapter();
                ArrayList<LikesEntry> lists = new ArrayList<>();
                // Stops at mPageSize, so the extra probe row is never shown.
                for (int i = 0;i< count && i < mPageSize;i++){
                    long id = array.optJSONObject(i).optLong("uid");
                    String nickname = array.optJSONObject(i).optString("nickname");
                    String headurl = array.optJSONObject(i).optString("headurl");
                    long gtime = array.optJSONObject(i).optLong("gtime");
                    lists.add(new LikesEntry(id,nickname,headurl,gtime));
                }
                // A reload clears the rows first. Otherwise an empty reply changes nothing: the
                // offset and the paging direction stay as they were. Only the busy state is cleared.
                if (!loadMore){
                    adapter.mlist.clear();
                    adapter.notifyDataSetChanged();
                }
                if (!lists.isEmpty()){
                    adapter.mlist.addAll(lists);
                    // With a page size of 20 the request asks for 21 rows. If 21 come back, 20 are
                    // shown, the offset grows by 20 and both directions are allowed. If 7 come
                    // back, all 7 are shown, the offset grows by 7 and only a reload from the top
                    // is allowed.
                    mFromIndex += count >= mPageSize + 1 ? count -1 : count;
                    if(count >= mPageSize + 1){//还有更多
                        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }
                    else{//没有更多
                        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Reached on every success path, including an empty reply, so the screen never
                // stays busy.
                mSwipyRefreshLayout.setRefreshing(false);
                mIsFreshing = false;
                dismissProgress();
            }

            @Override
            public void onFail(int code) {
                // The offset is left unchanged, so pulling up again after a failure asks for the
                // same page.
                mIsFreshing = false;
                dismissProgress();
                mSwipyRefreshLayout.setRefreshing(false);
                // The toast shows the error text followed by the numeric failure code in brackets.
                String errMessage = getString(R.string.error_list_likes) + " ("
                        + String.valueOf(code) + ")";
                showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Each inflated row owns one instance. getView repoints it at the row's current position on
     * every bind, so a click on a recycled row opens the user now shown there.
     */
    private class IconOnClick implements View.OnClickListener{
        int position;
        public void setPosition(int position){
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            LikesAdapter adapter = (LikesAdapter) listView.getAdapter();
            LikesEntry like = (LikesEntry)adapter.getItem(position);
            Intent intent = new Intent(LikeListActivity.this, ActivityCharts.class);
            intent.putExtra("uid",like.uid);
            intent.putExtra("nickname", like.nickname);
            startActivity(intent);
        }
    }

    /**
     * mlist is public and is edited directly by getLikeList, which must call notifyDataSetChanged
     * after each change.
     */
    private class LikesAdapter extends BaseAdapter{
        private Context context;
        public List<LikesEntry> mlist;
        public LikesAdapter(Context context, List<LikesEntry> mlist) {
            super();
            this.context = context;
            this.mlist = mlist;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mlist.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when no recycled view is supplied; the holder caches the
            // child lookups so later binds skip findViewById.
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_likeitem,null);
                holder = new ViewHolder();
                holder.profile = (CircleImageView) convertView.findViewById(R.id.profile_imageView);
                holder.nickname = (TextView)convertView.findViewById(R.id.nickname_textView);
                holder.date = (TextView)convertView.findViewById(R.id.date_textView);
                holder.iconListener = new IconOnClick();
                holder.profile.setOnClickListener(holder.iconListener);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.iconListener.setPosition(position);
            // gtime is turned into display text by DateTimeUtil.
            String timeString = DateTimeUtil.getReadableTimeString(mlist.get(position).gtime);
            holder.nickname.setText(mlist.get(position).nickname);
            holder.date.setText(timeString);
            String headurl = mlist.get(position).headurl;
            // ImageLoader loads the avatar from headurl into the recycled image view using the
            // shared profile image options.
            ImageLoader.getInstance().displayImage(headurl, holder.profile, ApplicationTemplate.getProfileImageDisplayImageOptions());
            return convertView;
        }

        class ViewHolder{
            CircleImageView profile;
            TextView nickname,date;
            IconOnClick iconListener;
        }
    }

    /**
     * One row of the list, built from the uid, nickname, headurl and gtime fields of a reply
     * entry.
     */
    public class LikesEntry{
        public long uid;
        public String nickname;
        public String headurl;
        public long gtime;
        LikesEntry(long uid,String nickname,String headurl,long gtime){
            this.uid = uid;
            this.nickname = nickname;
            this.headurl = headurl;
            this.gtime = gtime;
        }
    }

}
