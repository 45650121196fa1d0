/*
 * Shows a user's targets in a list, lets the logged-in user add or delete their own, and keeps a
 * cached copy of their targets in the shared login data. onAttach picks whose targets to show from
 * the activity's intent, and onCreateView builds the list and asks the server for it. Each server
 * reply swaps a freshly built list into both entryList and the adapter. Adding starts from an
 * EventBus MessageEvent, deleting from a row button that shows only in delete mode, and both go
 * through setTarget, whose success refetches the list. The fragment is registered on the bus from
 * view creation until onDestroy.
 */
package com.ixdano.wkw.activity.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gc.materialdesign.views.ButtonRectangle;
import com.ixdano.wkw.R;
import com.ixdano.wkw.model.UserTargetsBundleEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.mywidget.RoundProgressBar;
import com.ixdano.wkw.utils.util.ApplicationDataController;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TargetListFragment extends BaseFragment implements ApplicationDataController {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * False is view mode and true is delete mode. getView reads it only when it inflates a row, to
     * show or hide that row's delete button.
     */
    private boolean isShow;

    /**
     * Scratch list of the current titles, filled just before the add screen is started so they can
     * be passed to it as extras.
     */
    private List<String> stringList = new ArrayList<String>();
    /**
     * Id of the user whose targets are listed. Comparing it with the logged-in uid decides whether
     * the add and delete menu appears and which empty text is shown.
     */
    private long uid;

    private String mParam1;
    private String mParam2;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TargetListFragment.
     */
    public static TargetListFragment newInstance(String param1, String param2) {
        TargetListFragment fragment = new TargetListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public TargetListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with the registration in onCreateView, so MessageEvents stop arriving only when
        // the fragment is destroyed, not when its view is.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private ListView listview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rooView = inflater.inflate(R.layout.activity_targets_list, container, false);
        setHasOptionsMenu(true);
        // onCreateView can run again for the same instance, and the isRegistered check stops a
        // second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Clears titles left from an earlier view of this instance.
        if(stringList.size()>0){
            stringList.clear();
        }
        listview = (ListView) rooView.findViewById(R.id.listView);
        //禁掉listview item选中时前景色
        listview.setDrawSelectorOnTop(false);
        //设置listview 显示逻辑
        isShow = false;

        // The adapter wraps entryList as it is now, which is empty on first creation, until
        // listUserTargets replaces the list.
        listview.setAdapter(new TargetNewAdapter(getActivity(), entryList));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TargetNewAdapter adapter = (TargetNewAdapter) listview.getAdapter();
                // Reads from the adapter's own list, which the server callbacks reassign, so the
                // tapped position matches what is on screen.
                TargetNewEntry target = (TargetNewEntry) adapter.entityList.get(position);
                Intent t = new Intent(getMyActivity(), TargetDetailsActivity.class);
                t.putExtra("name", target.getTitle());
                t.putExtra("tid", target.getId());
                // Passes the viewed user's uid rather than the logged-in one, so the details
                // screen knows whose target it shows.
                t.putExtra("uid", uid);
                startActivity(t);
            }
        });
        final TextView emptyText = (TextView) rooView.findViewById(R.id.textView_empty);
        // For another user's list, the empty view explains that this user has no targets yet.
        if (uid != getApplicationData.userLogin.getUid()) {
            emptyText.setText("该用户暂时\n没有添加任何目标");
        }
        final LinearLayout emptyView = (LinearLayout) rooView.findViewById(R.id.emptyView);
        listview.setEmptyView(emptyView);
        getMyActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyView.setGravity(Gravity.CENTER);
            }
        });
        // Sends the request only after the adapter is set, because the reply reads the adapter
        // back from listview.
        listUserTargets(uid);

        return rooView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The add and delete actions appear only for the logged-in user's own list.
        if (uid == getApplicationData.userLogin.uid) {
            inflater.inflate(R.menu.menu_targets_list, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_addtarget) {
            TargetNewAdapter adapter = (TargetNewAdapter) listview.getAdapter();
            // Caps a user at three targets, so with three rows the notice appears and the chooser
            // does not open.
            if (adapter.getCount() >= 3) {
                DialogUtil.notice(getMyActivity(),getResources().getString(R.string.error_add_target_too_much));
                return true;
            } else {
                Intent intent = new Intent(getMyActivity(), TargetChooseExamTypeActivity.class);
                stringList.clear();
                for (TargetNewEntry t : adapter.entityList) stringList.add(t.getTitle());
                // Passes the titles as a count plus numbered extras. With two targets that is size
                // "2", then list0 and list1.
                intent.putExtra("size", String.valueOf(stringList.size()));
                for (int i = 0; i < stringList.size(); i++) {
                    intent.putExtra("list" + i, stringList.get(i));
                }
                startActivity(intent);
            }
            return true;
        } else if (item.getItemId() == R.id.action_deletetarget) {
            isShow = true;
            // A fresh adapter is needed so every row is inflated again and picks up the visible
            // delete button.
            listview.setAdapter(new TargetNewAdapter(getActivity(), entryList));
            TargetNewAdapter adapter = (TargetNewAdapter) listview.getAdapter();
            adapter.notifyDataSetChanged();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds a target with an image resource, counts, a path and a folder flag. The two
     * constructors taking a value ignore it, and the one taking an Integer stores that number as
     * id, leaving imgResID null.
     */
    public static class TargetEntry {
        public Integer imgResID;
        public long id;
        public String name;
        public int bnum;
        public int mnum;
        public int num;
        public String path;
        public int is_dir;
        public List<TargetChooseEnglishExamTypeActivity.ExamTypeEntity> entityList;

        public long getId() {
            return id;
        }

        public Integer getImgResID() {
            return imgResID;
        }

        public String getName() {
            return name;
        }

        public int getBnum() {
            return bnum;
        }

        public int getMnum() {
            return mnum;
        }

        public int getNum() {
            return num;
        }

        public int getIs_dir() {
            return is_dir;
        }

        public String getPath() {
            return path;
        }

        public List<TargetChooseEnglishExamTypeActivity.ExamTypeEntity> getEntityList() {
            return entityList;
        }

        TargetEntry(Integer imgResID, String name,String value){
            init((long)imgResID, name, value);
        }

        TargetEntry(){}

        TargetEntry(Long id, String name,String value){
            init(id, name, value);
        }

        public TargetEntry(long id, Integer img, String name){
            this.id = id;
            this.imgResID = img;
            this.name = name;
        }


        private void init(Long id, String name,String value)
        {
            this.id = id;
            this.name = name;
        }

        public long getTargetID(){
            return this.id;
        }
    }

    /**
     * One row of the target list. Entries parsed from a setTarget reply carry only id and title,
     * while those built in listUserTargets also carry progress and the three counts shown in the
     * row.
     */
    public static class TargetNewEntry {

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getNumberOfBook() {
            return numberOfBook;
        }

        public int getNumberOfCheckIn() {
            return numberOfCheckIn;
        }

        public int getPercent() {
            return percent;
        }

        public int getPercentOfAll() {
            return percentOfAll;
        }

        public int getCountOfFinish() {
            return countOfFinish;
        }

        public long id;

        public String title;

        /**
         * The counts start at zero, so a row built without them reads 0.
         */
        public int numberOfBook = 0;
        public int numberOfCheckIn = 0;
        public int percent;
        public int percentOfAll;
        public int countOfFinish = 0;

        TargetNewEntry(){}

        /**
         * The url argument is accepted but not stored.
         */
        public TargetNewEntry(Long id, String title,String url){
            init(id, title, url);
        }

        private void init(Long id, String title,String url)
        {
            this.id = id;
            this.title = title;
        }

    }

    /**
     * Parses the tars array of a setTarget reply into entries. A missing tid gives id 0 and a
     * missing tname gives an empty title.
     */
    private ArrayList<TargetNewEntry> getTargetsFromJSON(JSONObject json){
        ArrayList<TargetNewEntry> lists = new ArrayList<TargetNewEntry>();
        JSONArray array = json.optJSONArray("tars");
        Integer count = array.length();
        for (int i=0; i<count; i++) {
            JSONObject t = array.optJSONObject(i);
            // The cast widens the int tid to a long, which boxes into the Long the constructor expects.
            lists.add(new TargetListFragment.TargetNewEntry(
                    (long)t.optInt("tid"),
                    t.optString("tname"),
                    t.optString("ticon")));
        }
        return lists;
    }

    /**
     * The list that new adapters are built over. It is replaced, not refilled, on every
     * listUserTargets reply.
     */
    private List<TargetNewEntry> entryList = new ArrayList<TargetNewEntry>();

    private class TargetNewAdapter extends BaseAdapter {
        private Context context;
        /**
         * Assigned directly by the outer fragment's callbacks, so getCount and getView always
         * reflect the most recent assignment.
         */
        private List<TargetNewEntry> entityList;

        public TargetNewAdapter(Context c, List<TargetNewEntry> entityList) {
            this.entityList = entityList;
            this.context = c;
        }

        @Override
        public int getCount() {
            return entityList.size();
        }

        @Override
        public Object getItem(int position) {
            return entityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.listview_target_list, null);
                holder = new TargetListFragment.ViewHolder(convertView);
                // Removes every cached target whose title equals this row's title before asking
                // the server to remove it by id. The server reply then replaces the cache anyway.
                holder.deleteButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        TargetListFragment.TargetNewEntry item = (TargetListFragment.TargetNewEntry) entityList.get(position);
                        for(int i=0;i<getApplicationData.userLogin.targets.size();i++){
                            if(entityList.get(position).getTitle().equals(getApplicationData.userLogin.targets.get(i).title)){
                                getApplicationData.userLogin.targets.remove(i);
                            }
                        }
                        setTarget(item.getId(),false);
                    }
                });

                /* 查看模式 */
                if (isShow == false) {
                    // Only applied at inflation, so a change of mode installs a new adapter.
                    holder.deleteButton.setVisibility(View.INVISIBLE);

                }
                 /* 删除模式 */
                else if (isShow == true) {
                   /* 显示删除按钮*/
                    holder.deleteButton.setVisibility(View.VISIBLE);


                }

                // The holder travels with the recycled row, so a reused row keeps the
                // delete-button visibility set when it was inflated.
                convertView.setTag(holder);
            } else
                holder = (TargetListFragment.ViewHolder) convertView.getTag();

            /* Each Item in ListView */
            holder.tvTitle.setText(entityList.get(position).getTitle());
            // For example, five check-in days reads "连续打卡 5 天".
            holder.tvContent.setText("连续打卡 " + entityList.get(position).getNumberOfCheckIn() + " 天");
            holder.tvCount.setText("使用工具 " + entityList.get(position).getNumberOfBook() + " 个");
            holder.tvCheckinNumber.setText("完成打卡 " + entityList.get(position).getCountOfFinish() + " 次");

            return convertView;
        }

    }

    /**
     * Action 0 adds and 1 removes. Both replace the cached targets with the server's reply. A
     * remove leaves delete mode and refetches the list.
     */
    public void setTarget(final Long targetid, final boolean add){
        // Progress is shown here and dismissed in both onSucc and onFail.
        showProgress();
        Integer action = add == true?0:1;
        Server.setTarget(getMyActivity(), targetid, "", action,
                new ResultListener<JSONObject>(getMyActivity()) {
                    @Override
                    public void onSucc(JSONObject result) {
                        List<TargetNewEntry> list = new ArrayList<TargetNewEntry>();
                        for(int i=0; i < getApplicationData.userLogin.targets.size(); i++){
                            TargetListFragment.TargetNewEntry newStructure = getApplicationData.userLogin.targets.get(i);
                            list.add(newStructure);
                        }
                        // This clears the very list the current adapter shows, because entryList
                        // and the adapter's list are the same object after listUserTargets.
                        if(entryList != null){
                            entryList.clear();}
                        // The cache now holds only ids and titles from the reply.
                        getApplicationData.userLogin.targets = getTargetsFromJSON(result);
                        if(add) {
                            TargetNewAdapter adapter = (TargetNewAdapter)listview.getAdapter();
                            adapter.entityList.clear();
                        // The add branch points the adapter at the new cache, then refetches,
                        // because the parsed entries lack the counts the row shows.
                        adapter.entityList = getApplicationData.userLogin.targets;
                            adapter.notifyDataSetChanged();
                            entryList = getApplicationData.userLogin.targets;
                            listUserTargets(uid);
                        }
                        else {
                            isShow = false;
                            // The new adapter wraps the just-cleared entryList, so the empty view
                            // shows until the refetch fills the list again.
                            listview.setAdapter(new TargetNewAdapter(getActivity(), entryList));
                            listUserTargets(uid);
                        }
                        dismissProgress();
                    }
                    @Override
                    public void onFail(int code){
                        dismissProgress();

                        Integer stringid = add == true? R.string.error_set_target_add: R.string.error_set_target_del;
                        // A failure code of 500 gives the add or delete error string followed by "
                        // (500)".
                        String errMessage = getString(stringid) + " (" + String.valueOf(code) + ")";
                        showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                    }
                });
    }

    public void onEventMainThread(MessageEvent event){
        // Only MESSAGE_ADD_TARGET is acted on, so the MESSAGE_HOTREFRESH this fragment posts
        // itself is ignored here. The event data must be an ExamTypeEntity, or the cast fails.
        if(event.messageid == MessageEvent.MESSAGE_ADD_TARGET) {
            TargetChooseEnglishExamTypeActivity.ExamTypeEntity target = (TargetChooseEnglishExamTypeActivity.ExamTypeEntity)event.data;
            setTarget(target.getId(), true);
        }
    }

    /* View Holder */
    static class ViewHolder {
        @Bind(R.id.round_progressbar)
        RoundProgressBar roundProgressbar;
        @Bind(R.id.tv_title)
        TextView tvTitle;
        @Bind(R.id.tv_content)
        TextView tvContent;
        @Bind(R.id.tv_count)
        TextView tvCount;
        @Bind(R.id.tv_checkin_number)
        TextView tvCheckinNumber;
        @Bind(R.id.delete_button)
        ButtonRectangle deleteButton;

        ViewHolder(View view) {
            // Fills the fields through the generated ViewHolder binder, which throws if a row
            // layout lacks one of these ids.
            ButterKnife.bind(this, view);
        }
    }

    /*   获取用户目标列表  */
    private void listUserTargets(long uid) {
        // Progress is dismissed on both success and failure.
        showProgress();
        Server.listUserTargets(getMyActivity(),
                uid,
                new ResultListener<UserTargetsBundleEO>(getMyActivity()) {
                    @Override
                    public void onSucc(UserTargetsBundleEO result) {
                        dismissProgress();

                        List<TargetNewEntry> list = new ArrayList<TargetNewEntry>();
                        for (int i = 0; i < result.getTargets().size(); i++) {
                            TargetNewEntry entry = new TargetNewEntry();
                            // Maps each server target onto a row: tid to id, tname to title, prog
                            // to percent, days to check-in days, bsum to tool count and msum to
                            // finish count.
                            entry.id = result.getTargets().get(i).getTid();
                            long id = result.getTargets().get(i).getTid();
                            entry.title = result.getTargets().get(i).getTname();
                            entry.percent = result.getTargets().get(i).getProg();
                            entry.numberOfCheckIn = result.getTargets().get(i).getDays();
                            entry.numberOfBook = result.getTargets().get(i).getBsum();
                            entry.countOfFinish = result.getTargets().get(i).getMsum();
                            list.add(entry);
                        }
                        TargetNewAdapter adapter = (TargetNewAdapter) listview.getAdapter();
                        // The fragment and the adapter now share one list object, which setTarget
                        // relies on when it clears entryList.
                        entryList = list;
                        adapter.entityList = list;
                        adapter.notifyDataSetChanged();
                        // Tells other subscribers that target data changed, with 0 as the event
                        // data.
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_HOTREFRESH,0));
                    }

                    @Override
                    public void onFail(int code) {
                        dismissProgress();
                    }
                });
    }


    @Override
    public void onAttach(Activity activity) {

        // Runs before onCreateView, so uid is settled before the menu and the first request use
        // it.
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            long uid = bundle.getLong("uid");
            // getLong gives 0 when the extras lack uid. In that case uid keeps its current value,
            // which is 0 on a new fragment.
            if (uid != 0) {
                this.uid = uid;
            }
        } else {
            // With no extras at all, the list shows the logged-in user's own targets.
            this.uid = getApplicationData.userLogin.uid;
        }
        super.onAttach(activity);
    }

}
