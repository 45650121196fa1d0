/*
 * Hosts the chat list fragment in a single container. onCreate inflates the layout and, on first
 * creation only, adds a FragmentChatList. onActivityResult then hands every activity result to
 * whatever fragment sits in that container, so the fragment sees results for screens it started.
 */
package com.ixdano.wkw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.BaseActivity;

public class ActivityGroupChatList extends BaseActivity{
	private FragmentManager manager;
	private FragmentTransaction transaction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupchatlist);
		manager=getSupportFragmentManager();
		
		// On first creation, adds a new FragmentChatList, built with two empty parameters, into the
		// R.id.fragment container.
		if (savedInstanceState == null) {
			// Skipped on recreation because the fragment manager restores the earlier fragment
			// itself; adding one again would stack a second fragment in the same container.
			transaction=manager.beginTransaction();
			FragmentChatList fragment=FragmentChatList.newInstance("", "");
			transaction.add(R.id.fragment, fragment);
			transaction.commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Looks the fragment up again on each result rather than keeping a field, so a fragment
		// restored after recreation still receives it.
		manager.findFragmentById(R.id.fragment).onActivityResult(requestCode, resultCode, data);
	}
}
