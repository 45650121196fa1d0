/*
 * Fixes the order its subclasses rely on: the layout is set before initParams, so views can be
 * looked up there, and the bus subscription is already live while initParams runs.
 */
package com.ixdano.wkw.activity.login;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.ixdano.wkw.activity.book.BaseAppCompatActivity;
import com.ixdano.wkw.utils.event.MessageEvent;

import de.greenrobot.event.EventBus;

/**
 * Base of the screens that only host a fragment: onCreate sets the layout of getLayoutId(),
 * subscribes the screen to the event bus (until onDestroy) and calls initParams().
 */
public abstract class BasciActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        EventBus.getDefault().register(this);
        initParams();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribed before the rest of the teardown, so no event is delivered to a screen that
        // is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows the Up button and the title in the action bar.
     */
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initParams();

    /**
     * Abstract so that every subscribed screen has a handler; EventBus refuses to register a
     * subscriber that has none.
     */
    public abstract void onEventMainThread(MessageEvent event);
}
