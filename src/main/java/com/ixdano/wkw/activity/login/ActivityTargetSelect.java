/*
 * Hosts FragmentTargetSelect inside the BasciActivity frame: initParams registers the activity
 * with screenManager, sets up the action bar, and adds the fragment into R.id.fragment.
 */
package com.ixdano.wkw.activity.login;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.ixdano.wkw.R;
import com.ixdano.wkw.utils.event.MessageEvent;

public class ActivityTargetSelect extends BasciActivity {

    private FragmentManager manager;

    private FragmentTransaction transaction;

    @Override
    protected int getLayoutId() {
        return R.layout.target_select_ac;
    }

    @Override
    protected void initParams() {
        screenManager.pushActivity(this);
        initActionBar();
        manager = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the existing fragment, so
        // this check stops a second copy being added.
        if (manager.findFragmentById(R.id.fragment) == null) {
            transaction = manager.beginTransaction();
            FragmentTargetSelect fragment = FragmentTargetSelect.newInstance();
            transaction.add(R.id.fragment, fragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Overrides the event hook; this screen ignores every MessageEvent.
     */
    @Override
    public void onEventMainThread(MessageEvent event) {

    }
}
