/*
 * Puts a fresh AccountTimeFragment into R.id.container on first creation; after a restore it
 * leaves the saved fragment where it is.
 */
package com.ixdano.wkw.activity.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BaseAppCompatActivity;

/**
 * Hosts the reading timer, AccountTimeFragment, which reads the "book" extra from this activity's
 * intent. Its "结束" button ends this screen with result AccountTimeFragment.RESULT_PARAM and the
 * seconds under "addTime". The check-in form (BookCheckInFragment) that starts it leaves that result
 * unread.
 */
public class AccountTimeActivity extends BaseAppCompatActivity {
    private FragmentManager manager;
    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_time);
        manager = getSupportFragmentManager();
        // With a saved state, the fragment manager restores the earlier fragment by itself; adding
        // a new one here would put two timers in the container.
        if (savedInstanceState != null) return;
        transaction = manager.beginTransaction();
        AccountTimeFragment fragment = new AccountTimeFragment();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }
}
