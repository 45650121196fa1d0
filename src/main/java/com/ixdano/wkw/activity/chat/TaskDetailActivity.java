/*
 * Hosts a `GroupTaskDetailFragment` in `R.id.container` under an action bar that shows an Up
 * button and a title, with no shadow. The fragment is added only when the container is empty.
 */
package com.ixdano.wkw.activity.chat;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.BasciActivity;
import com.ixdano.wkw.utils.event.MessageEvent;

public class TaskDetailActivity extends BasciActivity {
    /**
     * Kept as fields after `initParams`; the transaction is used once, to add the fragment.
     */
    FragmentManager manager;
    FragmentTransaction transaction;
    @Override
    protected int getLayoutId() {
        return R.layout.task_detail;
    }

    /**
     * Configures the action bar before adding the fragment. Elevation 0 removes the bar's shadow.
     */
    @Override
    protected void initParams() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enable the Up button
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
// Remove the shadow under the action bar
            actionBar.setElevation(0);
        }
        actionBar.setTitle("任务详细");
        manager = getSupportFragmentManager();
        // After recreation, such as rotation, the fragment manager restores the previous fragment
        // into the container. Skipping the add avoids stacking a second copy.
        if (manager.findFragmentById(R.id.container) == null) {
            transaction = manager.beginTransaction();
            GroupTaskDetailFragment oneFragment = GroupTaskDetailFragment.newInstance();
            transaction.add(R.id.container, oneFragment);
            transaction.commit();
        }
    }

    @Override
    public void onEventMainThread(MessageEvent event) {

    }
}
