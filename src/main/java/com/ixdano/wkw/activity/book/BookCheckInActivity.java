/*
 * Subscribes to the event bus for its whole life, from onCreate to onDestroy, so the close event
 * can reach it even while the form is covered by a camera or editor screen it started. The results
 * of those screens are routed back to the form.
 */
package com.ixdano.wkw.activity.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixdano.wkw.R;
import com.ixdano.wkw.utils.event.MessageEvent;

import de.greenrobot.event.EventBus;

/**
 * Hosts the check-in form, BookCheckInFragment, which reads its extras (book, app, add_time, tskid,
 * otype, type, name, oid, gid, icon) from this activity's intent. Event 1001, posted after a
 * successful check-in, closes this screen.
 */
public class BookCheckInActivity extends BaseAppCompatActivity {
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
        setContentView(R.layout.activity_book_check_in);
        manager = getSupportFragmentManager();
        // Only on a fresh start: after recreation the framework restores the form itself, and
        // adding another would stack a second form in the container.
        if (savedInstanceState == null) {
            transaction = manager.beginTransaction();
            BookCheckInFragment fragment = new BookCheckInFragment();
            transaction.add(R.id.container, fragment);
            transaction.commit();
        }
    }

    /**
     * The form starts the camera, the gallery, the image editor and the timer on this activity
     * (getMyActivity().startActivityForResult), so their answers arrive here and are handed on to
     * it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The form is whatever fragment currently fills the container; when there is none, only
        // super sees the result.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onEventMainThread(MessageEvent event) {
        if (event.messageid == MessageEvent.MESSAGE_CLOSE_ACTIVITY) {
            finish();
        }
    }
}
