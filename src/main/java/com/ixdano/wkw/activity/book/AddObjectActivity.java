/*
 * Keeps both catalogue fragments alive for the whole life of the screen and switches between them
 * with show and hide. Each tree therefore keeps its loaded list and scroll position when the user
 * flips tabs. The radio group's listener is the only place that changes which fragment is visible,
 * and it also recolours the two tab labels to mark the chosen one.
 */
package com.ixdano.wkw.activity.book;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.BasciActivity;
import com.ixdano.wkw.utils.event.MessageEvent;

/**
 * The catalogue the add action of 工具包 and 资料包 opens (no extras): the book tree
 * (BookListDetailFragment, from "/"; its folders open AddBookListActivity) and the app tree
 * (AppListFragment, from "/"; its folders open AppListDetailActivity), one shown at a time by the
 * two tabs. Event 1001 (an object was followed from its detail page) finishes this activity.
 */
public class AddObjectActivity extends BasciActivity {
    private FragmentManager manager;
    private FragmentTransaction transaction;
    private Fragment booksFragment;
    private Fragment appsFragment;
    private RadioButton books;
    private RadioButton apps;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_object;
    }

    @Override
    protected void initParams() {
        initActionBar();
        books = (RadioButton) findViewById(R.id.rb_add_books);
        apps = (RadioButton) findViewById(R.id.rb_add_apps);
        books.setText("书籍");
        apps.setText("APP");
        // The chosen tab is drawn in secondaryColor and the other in text_title; these first
        // colours match the book tree being the one left visible below.
        books.setTextColor(getResources().getColor(R.color.secondaryColor));
        apps.setTextColor(getResources().getColor(R.color.text_title));

        manager = getSupportFragmentManager();
        booksFragment = BookListDetailFragment.newInstance();
        appsFragment = AppListFragment.newInstance();
        // Both trees are added at once, the app tree hidden; the tabs only show and hide them.
        transaction = manager.beginTransaction();
        transaction.add(R.id.container, booksFragment);
        transaction.add(R.id.container, appsFragment);
        transaction.hide(appsFragment);
        transaction.commit();

        RadioGroup group = (RadioGroup) findViewById(R.id.rg_add_object);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab change commits its own transaction; the one kept in the field was used
                // only for the first add.
                FragmentTransaction ft = manager.beginTransaction();
                if (checkedId == R.id.rb_add_books) {
                    ft.show(booksFragment).hide(appsFragment);
                    books.setTextColor(getResources().getColor(R.color.secondaryColor));
                    apps.setTextColor(getResources().getColor(R.color.text_title));
                } else {
                    // Any checked id other than the books button counts as the apps tab, so the
                    // group is meant to hold just these two buttons.
                    ft.show(appsFragment).hide(booksFragment);
                    books.setTextColor(getResources().getColor(R.color.text_title));
                    apps.setTextColor(getResources().getColor(R.color.secondaryColor));
                }
                ft.commit();
            }
        });
    }

    @Override
    public void onEventMainThread(MessageEvent event) {
        // Other events, such as the group search request, pass through unhandled.
        if (event.messageid == MessageEvent.MESSAGE_CLOSE_ACTIVITY) {
            finish();
        }
    }
}
