/*
 * Lets the user search groups by name or load a list of hot groups, shows them in a list, and lets
 * them follow or leave a group from each row. The search button and the hot-groups menu item each
 * call the server; on success the adapter's list is replaced with the returned groups, and the
 * result is also stored on the shared application data. Each row bound in getView gets new click
 * listeners that carry the row's group id and position. Follow and leave callbacks then edit that
 * row's member count and membership flag in the adapter list, redraw it, and post a group-refresh
 * event on the EventBus. Tapping a row opens BookInfoActivity for that group.
 */
package com.ixdano.wkw.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BaseFragment;
import com.ixdano.wkw.activity.book.BookInfoActivity;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.model.GroupsBundleEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.Debug;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentSearchGroup extends BaseFragment implements ApplicationDataController {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private FragmentManager manager;
    private FragmentTransaction transaction;
    private EditText searchContent;
    private View btnSearch;
    private String mParam1;
    private String mParam2;
    private ListView listView;
    private LinearLayout emptyView;
    /**
     * Reassigned each time getView binds a row, so these fields hold only the listeners of the
     * most recently bound row; each row keeps its own instance through setOnClickListener.
     */
    private insertOnClick instertOnClick;
    private deleteOnClick deleteOnClick;
    private PopupWindow mPopupwindow;
    private RelativeLayout relativeLayout;
    private EditText edtSearchText;
    private ImageView ivSearchIcon;

    public FragmentSearchGroup() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param bundle the fragment arguments.
     * @return A new instance of fragment FragmentSearchGroup.
     */
    public static FragmentSearchGroup newInstance (Bundle bundle) {
        FragmentSearchGroup fragment = new FragmentSearchGroup();
        // The caller's bundle is set as the arguments as passed; onCreate reads "param1" and
        // "param2" from it when present.
        Bundle args = bundle;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        manager = getActivity().getSupportFragmentManager();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_group, container, false);
        searchContent = (EditText) rootView.findViewById(R.id.et_search_content);
        btnSearch = rootView.findViewById(R.id.button_searchgroup);
        listView = (ListView) rootView.findViewById(R.id.lv_search);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search);
        ImageView searchIcon = (ImageView) rootView.findViewById(R.id.iv_search_icon);
        searchIcon.setColorFilter(getActivity().getResources().getColor(R.color.secondaryColor));
        // Starts with an empty list so the list view has an adapter, and the later casts of
        // getAdapter() to SearchGroupsAdapter succeed before any search has returned.
        listView.setAdapter(new
                SearchGroupsAdapter(getMyActivity(), new ArrayList<GroupsBundleEO.Groups>()));
        emptyView = (LinearLayout) rootView.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                // The adapter is read from the list view rather than held in a field; search
                // results swap its groupsList, so getItem returns the group from the current
                // results.
                SearchGroupsAdapter groupsAdapter = (SearchGroupsAdapter) listView.getAdapter();
                GroupsBundleEO.Groups groups = (GroupsBundleEO.Groups) groupsAdapter.getItem(position);
                Intent intent = new Intent(getMyActivity(), BookInfoActivity.class);
                intent.putExtra("gid", groups.getGid());
                intent.putExtra("otype", 5);
                startActivity(intent);

            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // The text is trimmed before it is sent. The button is hidden while the field is
                // empty, but text of only spaces still shows it and sends an empty name.
                searchGroup(searchContent.getText().toString().trim());
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state, so it is called only while the search
                // field is the active input target, where the keyboard is expected to be showing.
                if (imm.isActive(searchContent)) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    // 隐藏软键盘
                }
            }
        });
        searchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged (Editable s) {
                // Only a truly empty field hides the button; any character, including a space,
                // shows it.
                if (s.toString().equals("")) {
                    btnSearch.setVisibility(View.GONE);
                } else {
                    btnSearch.setVisibility(View.VISIBLE);
                }
            }
        });
        //listview的滑动监听
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(),
                false, true);
        // With pauseOnScroll false and pauseOnFling true, row images keep loading while the list
        // is dragged but pause during a fling.
        listView.setOnScrollListener(listener);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_search_group, menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        int id = item.getItemId();

        // The search item shows the search bar. The hot-groups item hides the bar and loads hot
        // groups. Any other item falls through to the superclass.
        if (id == R.id.action_searchgroup) {
            relativeLayout.setVisibility(View.VISIBLE);
            return true;
        } else if (id == R.id.action_hotgroup) {
            relativeLayout.setVisibility(View.GONE);
            getHotGroups();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach () {
        super.onDetach();
    }

    /**
     * On success the row at the stored position loses one member and is marked as not joined, so
     * the redraw shows the join button again. The refresh event tells other listeners to reload
     * their groups.
     */
    private void unFollowGroup (long gid, final int position) {
        Server.unFollowGroup(getMyActivity(), gid, new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc (JSONObject result) {
                SearchGroupsAdapter adapter = (SearchGroupsAdapter) listView.getAdapter();
                // If mbnum drops to 0, getView shows the no-member text instead of a count.
                adapter.groupsList.get(position).mbnum -= 1;
                adapter.groupsList.get(position).is_m = 0;
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_REFRESH_GROUP, 0));
                Toast.makeText(getMyActivity(), "放弃成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail (int code) {
                Debug.print(String.valueOf(code));
            }
        });
    }

    /**
     * Shows the progress dialog until either callback dismisses it. Every success, even with a
     * null result, is stored on the application data before the list is updated.
     */
    private void searchGroup (String name) {
        getMyActivity().showProgress();
        Server.searchGroups(getMyActivity(), name, new ResultListener<GroupsBundleEO>(getMyActivity()) {
            @Override
            public void onSucc (GroupsBundleEO result) {
                emptyView.setVisibility(View.GONE);
                getMyActivity().dismissProgress();
                getApplicationData.applicationTemplate.setGroupsBundleEO(result);
                SearchGroupsAdapter groupsAdapter = (SearchGroupsAdapter) listView.getAdapter();
                // A null result, null groups or an empty list all clear the rows and show the
                // empty view; for example, groups of size 0 leaves the list blank with the empty
                // view visible.
                if (result == null || result.groups == null || result.groups.size() <= 0) {
                    groupsAdapter.groupsList.clear();
                    groupsAdapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    groupsAdapter.groupsList.clear();
                    // The adapter now points at result.groups itself; the clear just before only
                    // empties the previous list object, which is then dropped.
                    groupsAdapter.groupsList = result.groups;
                    groupsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail (int code) {
                // On failure the empty view is shown, but the rows from the previous search stay
                // in the adapter.
                emptyView.setVisibility(View.VISIBLE);
                getMyActivity().dismissProgress();
                Debug.print(String.valueOf(code));
            }
        });
    }

    /**
     * Unlike searchGroup, an empty or null result here leaves the current rows and the empty view
     * as they were.
     */
    private void getHotGroups () {
        getMyActivity().showProgress();
        Server.getHotGroups(getMyActivity(), new ResultListener<GroupsBundleEO>(getMyActivity()) {
            @Override
            public void onSucc (GroupsBundleEO result) {
                getMyActivity().dismissProgress();
                getApplicationData.applicationTemplate.setGroupsBundleEO(result);
                // Only a non-empty group list replaces the adapter's rows.
                if (!(result == null || result.groups == null || result.groups.size() <= 0)) {
                    SearchGroupsAdapter groupsAdapter = (SearchGroupsAdapter) listView.getAdapter();
                    groupsAdapter.groupsList.clear();
                    groupsAdapter.groupsList = result.groups;
                    groupsAdapter.notifyDataSetChanged();
                }


            }

            @Override
            public void onFail (int code) {
                getMyActivity().dismissProgress();
                Debug.print(String.valueOf(code));
            }
        });
    }

    /**
     * On success the row gains one member and is marked joined, for example mbnum 12 becomes 13
     * and the leave button shows. The refresh event is posted and then the host activity is
     * finished, closing the search screen.
     */
    private void followGroup (long gid, final int position) {
        Server.followGroup(getMyActivity(), gid, new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc (JSONObject result) {
                SearchGroupsAdapter adapter = (SearchGroupsAdapter) listView.getAdapter();
                adapter.groupsList.get(position).mbnum += 1;
                adapter.groupsList.get(position).is_m = 1;
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_REFRESH_GROUP, 0));
                getMyActivity().finish();
            }

            @Override
            public void onFail (int code) {
                Debug.print(String.valueOf(code));
            }
        });

    }

    @Override
    public void onDestroy () {
        super.onDestroy();
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip the findViewById lookups; icon
     * shows the group's image and group_icon is only tinted.
     */
    private class ViewHolder {
        private ImageView icon;
        private ImageView group_icon;
        private TextView name;
        private TextView count;
        private TextView instert;
        private TextView delete;
        private TextView content;

    }

    /**
     * groupsList is public because the fragment's server callbacks replace or edit it directly;
     * each such change is followed by notifyDataSetChanged so the list redraws.
     */
    public class SearchGroupsAdapter extends BaseAdapter {

        private Context mContext;
        public List<GroupsBundleEO.Groups> groupsList;

        public SearchGroupsAdapter (Context context, List<GroupsBundleEO.Groups> group) {
            mContext = context;
            groupsList = group;
        }

        @Override
        public int getCount () {
            return groupsList.size();
        }

        @Override
        public Object getItem (int position) {
            return groupsList.get(position);
        }

        @Override
        public long getItemId (int position) {
            // Returns 0 for every row; the item click handler uses the position, not this id.
            return 0;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context
                        .LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_item_group, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.group_item_icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_search_item_title);
                viewHolder.content = (TextView) convertView.findViewById(R.id.group_content);
                viewHolder.count = (TextView) convertView.findViewById(R.id.group_size);
                viewHolder.instert = (TextView) convertView.findViewById(R.id.group_button_in);
                viewHolder.delete = (TextView) convertView.findViewById(R.id.group_button_out);
                viewHolder.group_icon = (ImageView) convertView.findViewById(R.id.group_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The tint and all row fields are set on every bind because a recycled row still shows
            // the previous group's values.
            viewHolder.group_icon.setColorFilter(getActivity().getResources().getColor(R.color
                    .primaryColor));
            ImageLoader.getInstance().displayImage(groupsList.get(position).icon, viewHolder
                    .icon, ApplicationTemplate.getGroupImageDisplayImageOptions());
            viewHolder.name.setText(groupsList.get(position).name);
            // The description is parsed as HTML, so tags in it are rendered rather than shown as
            // text.
            viewHolder.content.setText(Html.fromHtml(groupsList.get(position).desc));
            // A positive count shows the number followed by the people suffix, for example mbnum 8
            // gives "8人"; zero or less shows the no-member text.
            if (groupsList.get(position).mbnum > 0) {
                String size = String.valueOf(groupsList.get(position).mbnum) + "人";
                viewHolder.count.setText(size);
            } else {
                viewHolder.count.setText("暂无成员信息");
            }

            // 判断是加入还是退出
            if (groupsList.get(position).is_m == 1) {
                // is_m 1 shows the leave button and is_m 0 shows the join button; any other value
                // leaves both as the recycled row last had them.
                viewHolder.delete.setVisibility(View.VISIBLE);
                viewHolder.instert.setVisibility(View.GONE);
            } else if (groupsList.get(position).is_m == 0) {
                viewHolder.delete.setVisibility(View.GONE);
                viewHolder.instert.setVisibility(View.VISIBLE);
            }
            // 加群的gid
            long gid = groupsList.get(position).getGid();
            // New listeners are made on each bind because rows are recycled; each captures the gid
            // and position of the group that this row now shows.
            instertOnClick = new insertOnClick();
            instertOnClick.insert(gid, position);

            deleteOnClick = new deleteOnClick();
            deleteOnClick.delete(gid, position);

            viewHolder.instert.setOnClickListener(instertOnClick);
            viewHolder.delete.setOnClickListener(deleteOnClick);
            return convertView;
        }


    }

    /**
     * insert must be called before the listener is attached; until then gid and position keep
     * their default of 0.
     */
    class insertOnClick implements View.OnClickListener {

        private long gid;
        private int position;

        public void insert (long gid, int position) {
            this.gid = gid;
            this.position = position;
        }


        @Override
        public void onClick (View v) {
            followGroup(gid, position);
        }


    }

    /**
     * delete must be called before the listener is attached; until then gid and position keep
     * their default of 0.
     */
    class deleteOnClick implements View.OnClickListener {

        private long gid;
        private int position;

        public void delete (long gid, int position) {
            this.gid = gid;
            this.position = position;
        }


        @Override
        public void onClick (View v) {
            unFollowGroup(gid, position);
        }


    }


}
