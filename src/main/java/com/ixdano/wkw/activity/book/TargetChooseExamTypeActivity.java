/*
 * Shows the top level of the target tree as a list, from which the user either adds an "其他目标" row
 * as a target or drills into another row. The caller passes the names of targets already chosen as
 * the extras "size" and "list0" to "listN-1". onCreate copies them into stringList, attaches an
 * empty adapter, and listTargets2 fills that adapter from the server. A chosen "其他目标" row is
 * posted on EventBus as MESSAGE_ADD_TARGET unless its name is already in stringList. Other rows
 * open TargetChooseEnglishExamTypeActivity with the same name list. The activity stays registered
 * on EventBus from onCreate to onDestroy, so MESSAGE_CLOSE_ACTIVITY can close it.
 */
package com.ixdano.wkw.activity.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdano.wkw.R;
import com.ixdano.wkw.model.TargetsEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.adapter.IconTextAdapter;
import com.ixdano.wkw.utils.event.MessageEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TargetChooseExamTypeActivity extends BaseAppCompatActivity {
    private ListView listview;
    /**
     * Names of targets already chosen. They are read from the intent and used both to reject
     * duplicates and to pass on to the next screen.
     */
    private List<String> stringList = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenManager.pushActivity(this);
        EventBus.getDefault().register(this);
        // "size" arrives as a string, so parseInt throws if it is missing or not numeric. For
        // example, "2" reads list0 and list1.
        int size = Integer.parseInt(getIntent().getStringExtra("size"));
        if (stringList.size() > 0) {
            stringList.clear();
        }
        for (int i = 0; i < size; i++) {
            getIntent().getStringExtra("list" + i);
            stringList.add(getIntent().getStringExtra("list" + i));
        }

        setContentView(R.layout.activity_choose_examtype);
        listview = (ListView) findViewById(R.id.listView);
        listview.setDrawSelectorOnTop(false);
        // The adapter starts with no rows; listTargets2 swaps in the server's rows once the reply
        // arrives.
        final ArrayList<TargetListFragment.TargetEntry> targets = new ArrayList<TargetListFragment.TargetEntry>();

        listview.setAdapter(new IconTextAdapter(TargetChooseExamTypeActivity.this, targets));

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's mlist is the list installed in onSucc, so position indexes the
                // server entries directly.
                IconTextAdapter<TargetListFragment.TargetEntry> adapter = (IconTextAdapter<TargetListFragment.TargetEntry>) listview.getAdapter();
                if (adapter.mlist.get(position).name.equals("其他目标")) {
                    adapter.mlist.get(position).getName();
                    // A duplicate is detected by display name only: if the name is already in
                    // stringList, a notice is shown and nothing is posted.
                    if (stringList.contains(adapter.mlist.get(position).getName()) == true) {
                        DialogUtil.notice(TargetChooseExamTypeActivity.this, "目标已存在，请选择其他目标");
                    } else {
                        TargetListFragment.TargetEntry targets = adapter.mlist.get(position);
                        TargetChooseEnglishExamTypeActivity.ExamTypeEntity examTypeEntity = new TargetChooseEnglishExamTypeActivity.ExamTypeEntity();
                        // Only the id is filled in; it is taken from the row's target id.
                        examTypeEntity.id
                                = targets.getTargetID();
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_ADD_TARGET, examTypeEntity));
                        // Closing right after posting returns control to the screen that receives
                        // MESSAGE_ADD_TARGET.
                        finish();
                    }
                } else {
                    Intent intent = new Intent(TargetChooseExamTypeActivity.this, TargetChooseEnglishExamTypeActivity.class);
                    intent.putExtra("name", adapter.mlist.get(position).getName());
                    intent.putExtra("id", adapter.mlist.get(position).getId());
                    intent.putExtra("path", adapter.mlist.get(position).getPath());
                    // Forwards the chosen names in the same size/listN encoding this screen read,
                    // so the next screen can run the same duplicate check.
                    intent.putExtra("size", String.valueOf(stringList.size()));
                    for (int i = 0; i < stringList.size(); i++) {
                        intent.putExtra("list" + i, stringList.get(i));
                    }
                    startActivity(intent);
                }
            }
        });


        listTargets2();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Collects each entry of the "targets" array as a long; optLong gives 0 for an entry that is
     * not a number.
     */
    private ArrayList<Long> getTargetsFromJSON(JSONObject jobj) {
        ArrayList<Long> targets = new ArrayList<Long>();

        JSONArray ts = jobj.optJSONArray("targets");
        Integer size = ts.length();
        for (int i = 0; i < size; i++) {
            targets.add(ts.optLong(i));
        }
        return targets;
    }


    /** The rows of one level of the target tree, as list_targets gives it. */
    public static ArrayList<TargetListFragment.TargetEntry> targetEntries(TargetsEO entity) {
        // One row per server target, copying each field, with the same icon for every row.
        ArrayList<TargetListFragment.TargetEntry> targets = new ArrayList<TargetListFragment.TargetEntry>();

        for (int i = 0; i < entity.targets.size(); i++) {
            TargetListFragment.TargetEntry t = new TargetListFragment.TargetEntry();
            t.id = entity.getTargets().get(i).getTid();
            t.name = entity.getTargets().get(i).getName();
            t.bnum = entity.getTargets().get(i).getBnum();
            t.mnum = entity.getTargets().get(i).getMnum();
            t.num = entity.getTargets().get(i).getNum();
            t.is_dir = entity.getTargets().get(i).getIs_dir();
            t.path = entity.getTargets().get(i).getPath();
            t.imgResID = R.drawable.ic_activity_black_48dp;
            targets.add(t);
        }
        return targets;
    }

    private void listTargets2() {
        showProgress();
        // Requests the root path "/", which is why this screen shows only the first level.
        Server.getListTargets(getMyActivity(), "/", true, new ResultListener<TargetsEO>(getMyActivity()) {
            @Override
            public void onSucc(TargetsEO entity) {
                dismissProgress();
                ArrayList<TargetListFragment.TargetEntry> targets = targetEntries(entity);
                IconTextAdapter<TargetListFragment.TargetEntry> adapter = (IconTextAdapter<TargetListFragment.TargetEntry>) listview.getAdapter();
                // Replaces the rows instead of appending to them, so each reply shows only the
                // latest listing.
                adapter.mlist = targets;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code) {
                // On failure only the progress indicator is dismissed, and the list keeps whatever
                // rows it had.
                dismissProgress();
            }
        });
    }

    /**
     * Called on the main thread for each MessageEvent, so finish() may run here directly; other
     * message ids are ignored.
     */
    public void onEventMainThread(MessageEvent event) {
        if (event.messageid == MessageEvent.MESSAGE_CLOSE_ACTIVITY) {
            if (stringList.size() > 0) {
                stringList.clear();
            }
            finish();
        }
    }

}
