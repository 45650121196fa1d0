/*
 * Screen that shows a single AppListDetailFragment in the R.id.fragment container, with the action
 * bar's up button and title enabled. It finishes itself when a close-activity message event
 * arrives, so every open instance that receives that message closes, including nested list
 * screens.
 */
package com.ixdano.wkw.activity.book;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.BasciActivity;
import com.ixdano.wkw.utils.event.MessageEvent;

public class AppListDetailActivity extends BasciActivity {
    private FragmentManager manager;
    private FragmentTransaction transaction;

    @Override
    protected int getLayoutId() {
        // The layout that provides the R.id.fragment container used in initParams.
        return R.layout.activity_app_list_detail;
    }

    @Override
    protected void initParams() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        AppListDetailFragment fragment = AppListDetailFragment.newInstance();
        // replace removes any fragment already in the container, so running this again does not
        // stack duplicate lists.
        transaction.replace(R.id.fragment, fragment);
        transaction.commit();
    }

    @Override
    public void onEventMainThread(MessageEvent event) {
        if (event.messageid == MessageEvent.MESSAGE_CLOSE_ACTIVITY) {
            Activityfinish();
        }
    }

    public void Activityfinish(){
        finish();
    }
}
