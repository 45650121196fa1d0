/*
 * Hosts a `HeaderGridViewFragment` in `R.id.container` under an action bar that shows an Up button
 * and a title taken from the intent's `name` extra, with no shadow. The fragment is added only
 * when the container is empty.
 */
package com.ixdano.wkw.activity.chat;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.BasciActivity;
import com.ixdano.wkw.utils.event.MessageEvent;

public class WebViewActivity extends BasciActivity {
    private FragmentManager manager;
    private FragmentTransaction transaction;
    @Override
    protected int getLayoutId() {
        return R.layout.webview;
    }
    /**
     * Sets up the action bar first, then the fragment. The title is read from the intent extras,
     * so the activity expects to be started with a `name` extra.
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
            // The title is applied only when an action bar exists, as are the Up button and
            // elevation settings above.
            actionBar.setTitle(getIntent().getExtras().getString("name"));
        }
        manager = getSupportFragmentManager();
        // A restored fragment already sits in the container after recreation, so adding again
        // would place a second `HeaderGridViewFragment` on top of it.
        if (manager.findFragmentById(R.id.container) == null) {
            transaction = manager.beginTransaction();
            HeaderGridViewFragment oneFragment = HeaderGridViewFragment.newInstance();
            transaction.add(R.id.container, oneFragment);
            transaction.commit();
        }
    }

    @Override
    public void onEventMainThread(MessageEvent event) {

    }
}
