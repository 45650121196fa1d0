/*
 * Builds its screen once per creation: BasciActivity sets the layout and subscribes to the event
 * bus, then initParams puts a single catalogue fragment into the container. The only event it acts
 * on closes the screen, and AddBooksActivity inherits all of this unchanged.
 */
package com.ixdano.wkw.activity.book;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.BasciActivity;
import com.ixdano.wkw.utils.event.MessageEvent;

/**
 * One deeper level of the book catalogue, opened by a folder row of BookListDetailFragment with
 * the folder's "path" extra. It hosts one BookListDetailFragment, which reads that extra from this
 * activity's intent; its folder rows open the next level the same way. Event 1001 (an object was
 * followed from its detail page) finishes this activity.
 */
public class AddBookListActivity extends BasciActivity {
    private FragmentManager manager;
    private FragmentTransaction transaction;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_book_list;
    }

    @Override
    protected void initParams() {
        initActionBar();
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        BookListDetailFragment fragment = BookListDetailFragment.newInstance();
        // replace rather than add: if the activity is recreated, the fragment the framework
        // restored into the container is swapped for the new one instead of a second list being
        // stacked over it.
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public void onEventMainThread(MessageEvent event) {
        if (event.messageid == MessageEvent.MESSAGE_CLOSE_ACTIVITY) {
            finish();
        }
    }
}
