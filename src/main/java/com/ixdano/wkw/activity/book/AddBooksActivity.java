package com.ixdano.wkw.activity.book;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.BasciActivity;
import com.ixdano.wkw.utils.event.MessageEvent;

/**
 * The book catalogue from its root, opened by the "add book" cell and action of
 * BookCheckInMainFragment. It hosts one BookListDetailFragment, which starts at "/" because this
 * screen has no "path" extra; its folder rows open AddBookListActivity. Event 1001 (an object was
 * followed from its detail page) finishes this activity.
 */
public class AddBooksActivity extends BasciActivity {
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
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public void onEventMainThread(MessageEvent event) {
        if (event.messageid == 1001) {
            finish();
        }
    }
}
