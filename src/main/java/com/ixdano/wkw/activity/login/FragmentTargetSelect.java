/*
 * Works in two steps. initParams sets an empty list adapter and asks the server for the root of
 * the target tree, whose reply fills the adapter's mlist. A tap then either adds the target at
 * once or opens the sub-list, and a choice made there comes back through the event bus. Both paths
 * end in setTarget, which stores the server's new target list in the shared login data and, only
 * on success, leaves for the main screen. A failure just shows a toast and keeps this screen.
 */
package com.ixdano.wkw.activity.login;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BookMainActivity;
import com.ixdano.wkw.activity.book.TargetChooseEnglishExamTypeActivity;
import com.ixdano.wkw.activity.book.TargetChooseExamTypeActivity;
import com.ixdano.wkw.activity.book.TargetListFragment;
import com.ixdano.wkw.model.TargetsEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.activitymanager.ScreenManager;
import com.ixdano.wkw.utils.adapter.IconTextAdapter;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.util.ApplicationDataController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The study target chosen right after registering (ActivityTargetSelect). It is the same choice
 * as TargetChooseExamTypeActivity: the top level of the target tree, where "其他目标" is chosen at
 * once and any other entry opens its sub-list (TargetChooseEnglishExamTypeActivity), whose choice
 * comes back as event 1004. The chosen target is added to the account (set_target), and the main
 * screen replaces the start, register and target screens.
 */
public class FragmentTargetSelect extends BasciFragment implements ApplicationDataController {
    private ListView listView;

    public static FragmentTargetSelect newInstance() {
        FragmentTargetSelect fragment = new FragmentTargetSelect();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_target_select;
    }

    @Override
    protected void findViewById(View view) {
        listView = (ListView) view.findViewById(R.id.lv_target_select);
    }

    @Override
    protected void initParams() {
        ActionBar actionBar = getMyActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("选择目标");
        }
        // Starts empty, so taps before the reply find no rows; listTargets replaces mlist when the
        // server answers.
        listView.setAdapter(new IconTextAdapter<TargetListFragment.TargetEntry>(getMyActivity(),
                new ArrayList<TargetListFragment.TargetEntry>()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry is read from the adapter at tap time, since listTargets swaps its
                // mlist for a new list.
                IconTextAdapter<TargetListFragment.TargetEntry> adapter = (IconTextAdapter<TargetListFragment.TargetEntry>) listView.getAdapter();
                TargetListFragment.TargetEntry entry = adapter.mlist.get(position);
                ArrayList<String> chosen = new ArrayList<String>();
                // Titles of the targets already on the account, rebuilt on every tap so they
                // reflect the latest setTarget reply.
                for (TargetListFragment.TargetNewEntry t : getApplicationData.userLogin.targets) {
                    chosen.add(t.getTitle());
                }
                if (entry.getName().equals("其他目标")) {
                    // Duplicates are checked here only for 其他目标; for other entries the names are
                    // handed to the sub-list instead.
                    if (chosen.contains(entry.getName())) {
                        DialogUtil.notice(getMyActivity(), "目标已存在，请选择其他目标");
                    } else {
                        setTarget(entry.getTargetID());
                    }
                } else {
                    // The sub-list reads the same extras as from TargetChooseExamTypeActivity,
                    // with the names of the targets the account already has.
                    Intent intent = new Intent(getMyActivity(), TargetChooseEnglishExamTypeActivity.class);
                    intent.putExtra("name", entry.getName());
                    intent.putExtra("id", entry.getId());
                    intent.putExtra("path", entry.getPath());
                    // The count travels as a string, with one extra per title: two existing
                    // targets give size "2", list0 and list1.
                    intent.putExtra("size", String.valueOf(chosen.size()));
                    for (int i = 0; i < chosen.size(); i++) {
                        intent.putExtra("list" + i, chosen.get(i));
                    }
                    startActivity(intent);
                }
            }
        });
        // Started after the listener is set; rows appear only when the reply arrives.
        listTargets();
    }

    private void listTargets() {
        showProgress();
        Server.getListTargets(getMyActivity(), "/", true, new ResultListener<TargetsEO>(getMyActivity()) {
            @Override
            public void onSucc(TargetsEO entity) {
                dismissProgress();
                IconTextAdapter<TargetListFragment.TargetEntry> adapter = (IconTextAdapter<TargetListFragment.TargetEntry>) listView.getAdapter();
                adapter.mlist = TargetChooseExamTypeActivity.targetEntries(entity);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code) {
                // On failure the list stays empty and nothing retries.
                dismissProgress();
            }
        });
    }

    /**
     * Adds the target to the account. The reply's "tars" become the login's targets, as in
     * BookTimelineFragment, and the main screen opens.
     */
    private void setTarget(long targetid) {
        showProgress();
        // Only the target id varies; the other two arguments are always an empty string and 0.
        Server.setTarget(getMyActivity(), targetid, "", 0, new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc(JSONObject result) {
                dismissProgress();
                ArrayList<TargetListFragment.TargetNewEntry> targets = new ArrayList<TargetListFragment.TargetNewEntry>();
                // Each entry of tars becomes one TargetNewEntry built from its tid, tname and
                // ticon, and the whole list replaces the old one rather than being merged.
                JSONArray array = result.optJSONArray("tars");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject t = array.optJSONObject(i);
                    targets.add(new TargetListFragment.TargetNewEntry(t.optLong("tid"), t.optString("tname"),
                            t.optString("ticon")));
                }
                getApplicationData.userLogin.targets = targets;
                jumpToMainActivity();
            }

            @Override
            public void onFail(int code) {
                dismissProgress();
                // The server's code is appended in parentheses: a code of 500 gives the message
                // followed by " (500)".
                String errMessage = getString(R.string.error_set_target_add) + " (" + String.valueOf(code) + ")";
                showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * The start, invitation-code and register screens are closed with this one, so Back from the
     * main screen does not lead into registration again.
     */
    private void jumpToMainActivity() {
        ScreenManager screenManager = getMyActivity().screenManager;
        // Each of these three screens is looked up by class and popped through the shared
        // ScreenManager before the main screen starts.
        screenManager.popActivity(screenManager.getPopActivity(ActivityMainView.class));
        screenManager.popActivity(screenManager.getPopActivity(ActivityRegisterCode.class));
        screenManager.popActivity(screenManager.getPopActivity(ActivityRegister.class));
        Intent intent = new Intent(getMyActivity(), BookMainActivity.class);
        startActivity(intent);
        // This screen is popped last, after startActivity, so the main screen has already been
        // launched when it goes.
        screenManager.popActivity(getMyActivity());
    }

    /**
     * 1004: a target was chosen in the sub-list.
     */
    @Override
    public void onEventMainThread(MessageEvent event) {
        if (event.messageid == MessageEvent.MESSAGE_ADD_TARGET) {
            // The event's data must be the ExamTypeEntity the sub-list posts; its id is added just
            // as a tap on 其他目标 adds its own.
            TargetChooseEnglishExamTypeActivity.ExamTypeEntity target = (TargetChooseEnglishExamTypeActivity.ExamTypeEntity) event.data;
            setTarget(target.getId());
        }
    }

    @Override
    public int[] getChildViewIds() {
        // Not a guide page, so it has no views to move and no root id.
        return new int[0];
    }

    @Override
    public int getRootViewId() {
        return 0;
    }
}
