/*
 * Hosts GroupDetailFragment in R.id.container, titles the action bar from the intent's "name"
 * extra, and passes activity results on to the chat list page inside that fragment's pager.
 */
package com.ixdano.wkw.activity.chat;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.BasciActivity;
import com.ixdano.wkw.utils.event.MessageEvent;

public class GroupDetailActivity extends BasciActivity {

    private FragmentManager manager;
    private FragmentTransaction transaction;

    @Override
    protected int getLayoutId () {
        return R.layout.fragment_group;
    }

    @Override
    public void onEventMainThread (MessageEvent event) {

    }

    @Override
    protected void initParams () {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeButtonEnabled(true); //设置icon可按
            actionBar.setDisplayHomeAsUpEnabled(true); //使icon具备返回功能
            actionBar.setDisplayShowTitleEnabled(true); //显示标题
            // getExtras() is dereferenced directly, so the starting intent must carry extras; the
            // "name" extra becomes the title.
            actionBar.setTitle(getIntent().getExtras().getString("name"));
        }
        manager = getSupportFragmentManager();
        // The fragment is added only when the container is empty, so a recreated activity keeps
        // its restored fragment instead of stacking a second one.
        if (manager.findFragmentById(R.id.container) == null) {
            transaction = manager.beginTransaction();
            GroupDetailFragment groupDetailFragment = GroupDetailFragment.newInstance();
            transaction.add(R.id.container, groupDetailFragment);
            transaction.commit();
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {


        // The pager is reached through GroupDetailFragment's static viewPager field, and page 3 is
        // cast to FragmentChatList; the null check below covers that page not having been created
        // yet.
        GroupDetailFragment.myPagerAdapter pagerAdapter = (GroupDetailFragment.myPagerAdapter) GroupDetailFragment.viewPager.getAdapter();

        FragmentChatList fragmentChatList = (FragmentChatList) pagerAdapter.getFragment(3);

        if (fragmentChatList != null) {
            fragmentChatList.onActivityResult(requestCode, resultCode, data);
        }
    }

}
