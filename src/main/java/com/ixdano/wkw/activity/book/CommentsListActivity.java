/*
 * Only places the comments fragment in the container; all loading and display is done by that
 * fragment, and this screen handles no events.
 */
package com.ixdano.wkw.activity.book;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixdano.wkw.R;

/**
 * Hosts CommentsListActivityFragment, the comments of one mark. The fragment reads the "mid" and
 * "position" extras from this activity's intent.
 */
public class CommentsListActivity extends BaseAppCompatActivity {
    private FragmentManager manager;
    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_list);
        manager = getSupportFragmentManager();
        // Skipped on recreation, because the framework restores the fragment and a second one
        // would be stacked over it.
        if (savedInstanceState == null) {
            transaction = manager.beginTransaction();
            CommentsListActivityFragment fragment = new CommentsListActivityFragment();
            transaction.add(R.id.container, fragment);
            transaction.commit();
        }
    }
}
