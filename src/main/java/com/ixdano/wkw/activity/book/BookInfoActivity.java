/*
 * Hosts a TargetTimeLineDetail fragment in R.id.container and closes itself when a
 * MESSAGE_CLOSE_ACTIVITY event arrives on the EventBus. Registration in onCreate and
 * unregistration in onDestroy bound the period in which events reach onEventMainThread, and
 * closing goes through dismissProgressAndClose.
 */
package com.ixdano.wkw.activity.book;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdano.wkw.R;
import com.ixdano.wkw.model.Book;
import com.ixdano.wkw.utils.event.MessageEvent;

import de.greenrobot.event.EventBus;

public class BookInfoActivity extends BaseAppCompatActivity {
    private String mISBN;
    private long mBookID;
    private int mFollow;
    private ImageView mIvIcon;
    private TextView mTvIsbn;
    private TextView mTvDate;
    private TextView mTvSummary;
    private String mDoubanJson;
    private TextView mBookName;
    private TextView mTvAuthor;
    private TextView mTvPublisher;
    private TextView mTvPrice;
    private TextView mTvPage;
    private Book mBook;
    private Integer mFromSearch;
    private View addBookBtn,delBookBtn;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_target_detail);
        manager =getSupportFragmentManager();
        // Adds the fragment only on first creation; after recreation the FragmentManager restores
        // the existing fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            transaction = manager.beginTransaction();
            TargetTimeLineDetail frgment = TargetTimeLineDetail.newInstance();
            transaction.add(R.id.container, frgment);
            transaction.commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items.
        return true;
    }

    public void onEventMainThread(MessageEvent message){
        if(message.messageid==MessageEvent.MESSAGE_CLOSE_ACTIVITY){
             // Other message ids are ignored here.
             finishMyActivity();

        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void finishMyActivity(){

        dismissProgressAndClose();
    }
    @Override
    public void dismissProgressAndClose()
    {
        // 关闭后需要设置为null
        this.getMyActivity().finish();
        // Runs after finish(), which only schedules the close, so the field is still cleared.
        this.getMyActivity().request = null;
    }
}
