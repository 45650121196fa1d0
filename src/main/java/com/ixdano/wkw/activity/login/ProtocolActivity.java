/*
 * Shows the agreement layout, which the constructor hands to BaseActivity, and titles the action
 * bar once the base onCreate has set the screen up.
 */
package com.ixdano.wkw.activity.login;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.ixdano.wkw.R;

/**
 * The user agreement, opened from the register screen's tv_register_protocol. Up and Back return
 * to the register screen.
 */
public class ProtocolActivity extends BaseActivity {

    public ProtocolActivity() {
        super(R.layout.activity_protocol);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // The support action bar is null when the theme has none, so the title is set only if one
        // exists.
        if (actionBar != null) {
            actionBar.setTitle("用户协议");
        }
    }
}
