/*
 * Phone-number login screen: the user types a mobile number and password, and tapping the login
 * button checks that both are non-blank before mobLogin sends them through Server.loginMobile. On
 * success the listener copies the returned account fields into the shared
 * getApplicationData.userLogin, hands the result to AppData.login, pops the ActivityMainView
 * instance from screenManager, saves the credentials with PlistUtils and opens BookMainActivity.
 * The underlined reset-password link starts ActivityMobLogin instead. init must run after
 * setContentView so that its view lookups find the inflated widgets.
 */
package com.ixdano.wkw.activity.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BookMainActivity;
import com.ixdano.wkw.enums.LoginType;
import com.ixdano.wkw.model.AccountBundleEO;
import com.ixdano.wkw.model.AppData;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.error.ErrorCatch;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.Debug;
import com.ixdano.wkw.utils.util.PlistUtils;

public class ActivityMobLoginMain extends BaseActivity implements
		ApplicationDataController, View.OnClickListener {
	ActionBar actionBar;

	private MaterialEditText etMob; // 手机号
	private MaterialEditText etPass; // 密码
	private View btnLogin; // 登录按钮
	private TextView tvRePsd; // 重设密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mob_login_main);
		// Registers this screen on screenManager's stack, which the success path later pops from
		// by class.
		screenManager.pushActivity(this);

		actionBar = getSupportActionBar();

		// common init for the all activities
		if (actionBar != null) {
			actionBar.show();
			actionBar.setDisplayShowHomeEnabled(false);
		}

		init();
	}

	private void init() {
		// 获取View
		etMob = (MaterialEditText) findViewById(R.id.et_mob_login_name);
		etPass = (MaterialEditText) findViewById(R.id.et_mob_login_pass);
		btnLogin = findViewById(R.id.btn_mob_login_login);
		tvRePsd = (TextView) findViewById(R.id.tv_mob_login_repsd);
		// Draws the reset-password text underlined, so it reads as a link next to the login
		// button.
		tvRePsd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvRePsd.setOnClickListener(this);

		// 添加监听器
		btnLogin.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mob_login_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action, so selecting it does nothing.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_mob_login_repsd: // 跳转到重设密码页面
			Intent startRepsdIntent = new Intent(this, ActivityMobLogin.class);
			startActivity(startRepsdIntent);
			break;
		case R.id.btn_mob_login_login: // 发起登录请求
			String mob = etMob.getText().toString().trim();
			String pass = etPass.getText().toString().trim();

			// The values are trimmed only for this check, so a field holding just spaces counts as
			// empty and shows the notice without sending a request.
			if ("".equals(mob) || "".equals(pass)) {
				DialogUtil.notice(this, "手机号或密码不能为空");
			} else {
				mobLogin();
			}
			break;
		default:
			break;
		}
	}

	public void mobLogin() {

		// The progress shown here is dismissed in both onSucc and onFail, so each branch must keep
		// its dismissProgress call.
		showProgress();

		// The text is read again here without trimming, so the server and the saved plist receive
		// the input exactly as typed, surrounding spaces included.
		final String mob = etMob.getText().toString();
		final String pass = etPass.getText().toString();

		Server.loginMobile(theActivity, mob, pass,
				new ResultListener<AccountBundleEO>(theActivity) {

					@Override
					public void onSucc(AccountBundleEO result) {
						getApplicationData.userLogin.mob = result.getAccountEO().mobile;
						getApplicationData.userLogin.mail = result.getAccountEO().mail;
						getApplicationData.userLogin
								.setHeadurl(result.getAccountEO()
										.getHeadImageUrl());
						getApplicationData.userLogin
								.setNickname(result.getAccountEO().getNickname());
						getApplicationData.userLogin.targets = result.targets;

						AppData.login(result);
						getApplicationData.userLogin
								.setPlatform(0);
						getApplicationData.userLogin.setUid(result
								.getAccountEO().accountId);

						getApplicationData.userLogin.type = LoginType.of(1);

						// Looks up the ActivityMainView instance through screenManager and pops
						// it, so that screen is dropped from the managed stack once login
						// succeeds.
						screenManager.popActivity(screenManager
								.getPopActivity(ActivityMainView.class));

						// A failure to store the credentials is only logged; the login still
						// completes and navigation continues.
						try {
							PlistUtils plist = new PlistUtils();
							plist.putLocalUserPlist(mob, pass, getBaseContext());
						} catch (Exception ex) {
							Debug.print(ex.toString());
						}

						dismissProgress();
						jumpToMainActivity();
					}

					@Override
					public void onFail(int code) {
						dismissProgress();
						Debug.print("moblogin fail:" + code);
						// Hands the failure code to ErrorCatch together with this activity; no
						// dialog is shown here directly.
						ErrorCatch.loginLocalErrorCatch(code, theActivity);
					}

				});

	}

	private void jumpToMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, BookMainActivity.class);
		startActivity(intent);
		// finish removes this login screen, so pressing back from BookMainActivity does not return
		// to it.
		finish();
	}

}
