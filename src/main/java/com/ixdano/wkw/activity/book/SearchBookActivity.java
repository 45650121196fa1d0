/*
 * Hosts the book search screen's layout and registers itself with screenManager; it shows no menu
 * items, and the home button closes it.
 */
package com.ixdano.wkw.activity.book;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ixdano.wkw.R;

public class SearchBookActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_book);
        screenManager.pushActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        else if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
