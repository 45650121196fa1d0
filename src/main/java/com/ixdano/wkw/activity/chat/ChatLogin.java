/*
 * Activity that only runs the base class's creation and adds nothing of its own.
 */
package com.ixdano.wkw.activity.chat;

import android.os.Bundle;

import com.ixdano.wkw.activity.login.BaseActivity;

public class ChatLogin extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
