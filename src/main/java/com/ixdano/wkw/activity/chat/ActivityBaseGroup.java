/*
 * Reads its intent once in initParams to choose the first page. It then stays subscribed for the
 * rest of its life, so a search request from the hot page can swap the container's content. Each
 * page change replaces the fragment in the container, and only the search page sets its own title.
 */
package com.ixdano.wkw.activity.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.BasciActivity;
import com.ixdano.wkw.utils.event.MessageEvent;

/**
 * Finding groups to join, opened from FragmentMyGroup. Its "blog" extra picks the page: "0" is
 * 搜索小组 (FragmentSearchGroup), anything else 热门小组 (FragmentHotGroup). The search action of
 * the hot groups posts MESSAGE_SEARCH_GROUP (1020), which turns this screen to the search page.
 */
public class ActivityBaseGroup extends BasciActivity {
    private FragmentManager manager;
    private FragmentTransaction transaction;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_group;
    }

    @Override
    protected void initParams() {
        initActionBar();
        manager = getSupportFragmentManager();
        // The constant comes first, so a missing blog extra opens the hot groups instead of
        // failing.
        if ("0".equals(getIntent().getStringExtra("blog"))) {
            showSearchGroup();
        } else {
            transaction = manager.beginTransaction();
            FragmentHotGroup fragment = FragmentHotGroup.newInstance(new Bundle());
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        }
    }

    private void showSearchGroup() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("搜索小组");
        }
        transaction = manager.beginTransaction();
        // Both pages are given an empty Bundle, so no intent extras are passed on to them as
        // arguments.
        FragmentSearchGroup fragment = FragmentSearchGroup.newInstance(new Bundle());
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public void onEventMainThread(MessageEvent event) {
        // Other events are ignored; a second search request just replaces the search page with a
        // fresh one.
        if (event.messageid == MessageEvent.MESSAGE_SEARCH_GROUP) {
            showSearchGroup();
        }
    }
}
