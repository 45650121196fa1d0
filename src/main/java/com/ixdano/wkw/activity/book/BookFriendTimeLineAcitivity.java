/*
 * Shows a friend's timeline screen whose action bar title is the passed nickname followed by a
 * fixed suffix. onCreate registers the activity with screenManager and reads "nickname" as a
 * string extra, falling back to the extras bundle only when that is null. The title is left
 * unchanged when there is no action bar.
 */
package com.ixdano.wkw.activity.book;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.ixdano.wkw.R;

public class BookFriendTimeLineAcitivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_friend_timeline);
        screenManager.pushActivity(BookFriendTimeLineAcitivity.this);
        String nickname = getIntent().getStringExtra("nickname");
        Bundle bundle = getIntent().getExtras();
        @SuppressWarnings("ConstantConditions") ActionBar actionBar = getSupportActionBar();
        if (nickname != null) {
            if (actionBar != null) {
                actionBar.setTitle(getIntent().getStringExtra("nickname") + " 的动态");
            }
        } else if (bundle != null) {
            if (actionBar != null) {
                actionBar.setTitle(bundle.getString("nickname") + " 的动态");
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_book_friend_timeline, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; all other items go to super.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
