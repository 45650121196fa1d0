/*
 * Sets a new password for a mobile account and then logs in with it straight away. The mobile
 * number and verification code arrive as the "mob" and "code" intent extras read in init; the next
 * button checks that both password fields are non-blank and equal and that both extras exist.
 * callResetPassword sends them to Server.resetPassword and only on success chains callLoginLocal,
 * which calls Server.loginMobile with the same number and the new password. A successful login
 * fills the shared userLogin and applicationTemplate, stores the credentials via PlistUtils and
 * moves to BookMainActivity, trimming screenManager's stack back to it.
 */
package com.ixdano.wkw.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BookMainActivity;
import com.ixdano.wkw.enums.LoginType;
import com.ixdano.wkw.model.AccountBundleEO;
import com.ixdano.wkw.model.AppData;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.net.ServerError;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.util.ACache;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.Debug;
import com.ixdano.wkw.utils.util.PlistUtils;

public class ActivityMobResetPass extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Held statically, so these fields point at the views of the most recently created instance of
	 * this screen.
	 */
	private static MaterialEditText pass;
	private static MaterialEditText rePass;
	private View btnNext;
	private ACache mCache;

	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobresetpass);
		screenManager.pushActivity(this);

		actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.show();
			actionBar.setDisplayShowHomeEnabled(false);
		}

		mCache = ACache.get(this);
		init();

	}

	private void init() {
		pass = (MaterialEditText) findViewById(R.id.et_mob_resetpass_pass);
		rePass = (MaterialEditText) findViewById(R.id.et_mob_resetpass_repass);
		btnNext = findViewById(R.id.btn_resetpass_next);
		btnNext.setOnClickListener(this);

		Intent intent = getIntent();
		// Either value is null when the starting intent omits that extra; onClick then refuses to
		// send a reset.
		mobile = intent.getStringExtra("mob");
		mobileCode = intent.getStringExtra("code");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mobresetpass, menu);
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
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private String mobile;
	private String mobileCode;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_resetpass_next:
			String strPass = pass.getText().toString().trim();
			String strRePass = rePass.getText().toString().trim();

			if ("".equals(strPass) || "".equals(strRePass)) {
				DialogUtil.error(theActivity, "密码不能为空!");
			} else {
				// Mismatched passwords and a missing mob or code extra are both rejected here,
				// before any request is sent.
				if (!strPass.equals(strRePass) || mobile == null
						|| mobileCode == null) {
					DialogUtil.error(theActivity, "两次输入密码不一致!");
				} else {
					startLoginLocal();
				}
			}

			break;
		default:
			break;
		}
	}

	private void startLoginLocal() {
		callResetPassword(mobile, mobileCode);
	}

	private void callResetPassword(final String mobile, final String mobileCode) {
		showProgress();

		// The trimmed password is used for both the reset and the following login, e.g. " abc1 "
		// is sent as "abc1" both times, so the login uses exactly what was set.
		final String password = pass.getText().toString().trim();

		Server.resetPassword(theActivity, mobile, mobileCode, password,
				new ResultListener<Void>(theActivity) {

					@Override
					public void onSucc(Void result) {

						// The progress stays visible across the chained login; callLoginLocal's
						// callbacks are the ones that dismiss it.
						callLoginLocal(mobile, password);

					}

					@Override
					public void onFail(int code) {
						dismissProgress();

						// Only these codes produce a dialog; any other failure code just hides the
						// progress and leaves the user on this screen.
						if (code == ServerError.ACCOUNT_NOT_FOUND) {
							DialogUtil.error(theActivity, "账号未注册");
						} else if (code == ServerError.MOBILECODE_ILLEGAL || code == ServerError.MOBILECODE_COOLING) {
							DialogUtil.error(theActivity, "手机动态码失效");
						}

					}

				});

	}

	private void callLoginLocal(final String mobile, final String password) {
		Server.loginMobile(theActivity, mobile, password,
				new ResultListener<AccountBundleEO>(theActivity) {

					@Override
					public void onSucc(AccountBundleEO result) {

						AppData.login(result);
						ApplicationDataController.getApplicationData.userLogin
								.setHeadurl(result.getAccountEO().headImageUrl);
						ApplicationDataController.getApplicationData.userLogin
								.setPlatform(0);
						// Falls back to the mobile number as the nickname when the account has
						// none, so the nickname is never set to null.
						if (result.getAccountEO().nickname != null) {
							ApplicationDataController.getApplicationData.userLogin
									.setNickname(result.getAccountEO().nickname);
						} else {
							ApplicationDataController.getApplicationData.userLogin.setNickname(mobile);
						}

						try {
							PlistUtils plist = new PlistUtils();

							plist.putLocalUserPlist(mobile, password,
									getBaseContext());
						} catch (Exception ex) {
							Debug.print(ex.toString());
						}

						// Number and password are also kept in applicationTemplate, which the
						// phone login screen's success path does not set.
						ApplicationDataController.getApplicationData.applicationTemplate
								.setUserName(mobile);
						ApplicationDataController.getApplicationData.applicationTemplate
								.setPassWord(password);

						ApplicationDataController.getApplicationData.userLogin.mob = result
								.getAccountEO().mobile;
						ApplicationDataController.getApplicationData.userLogin.mail = result
								.getAccountEO().mail;
						ApplicationDataController.getApplicationData.userLogin.targets = result.targets;

						ApplicationDataController.getApplicationData.userLogin.setUid(result
								.getAccountEO().accountId);
						ApplicationDataController.getApplicationData.userLogin
								.setPlatform(0);
						// Platform 0 and LoginType.of(1) match the values the phone login screen
						// sets after its own login.
						ApplicationDataController.getApplicationData.userLogin.type = LoginType.of(1);

						jumpToMainActivity();
						dismissProgress();

					}

					@Override
					public void onFail(int code) {
						// A login failure after a successful reset is only logged; no dialog is
						// shown and the screen stays open.
						dismissProgress();
						Debug.print("login local:" + code);
					}

				});
	}

	private void jumpToMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, BookMainActivity.class);
		startActivity(intent);
		// After starting BookMainActivity, screenManager pops its stack back to the
		// BookMainActivity entry, and finish then removes this screen as well.
		screenManager.popToTheDesignatedActivity(BookMainActivity.class);
		finish();
	}

}
