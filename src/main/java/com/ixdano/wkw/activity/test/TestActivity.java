/*
 * Hosts a single SampleListFragment, added to the container with id fragment in layout
 * fragment_test.
 */
package com.ixdano.wkw.activity.test;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.BasciActivity;
import com.ixdano.wkw.utils.event.MessageEvent;

public class TestActivity extends BasciActivity {

	private FragmentManager manager;
	/**
	 * Holds the last transaction begun in initParams, which is already committed.
	 */
	private FragmentTransaction transaction;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_test;
	}

	@Override
	protected void initParams() {
		// After the action bar is set up, each call adds a new SampleListFragment in its own
		// committed transaction.
		initActionBar();
		manager = getSupportFragmentManager();
		transaction = manager.beginTransaction();
		SampleListFragment fragment = SampleListFragment.newInstance();
		transaction.add( R.id.fragment, fragment );
		transaction.commit();
	}

	@Override
	public void onEventMainThread( MessageEvent messageEvent ) {

	}
}
