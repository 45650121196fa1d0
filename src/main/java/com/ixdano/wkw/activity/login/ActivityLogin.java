/*
 * Logs a user in, either with an email and password or through a ShareSDK third-party account
 * (Weibo, QQ or WeChat). Button taps either validate the form and call Server.loginMail, or start
 * a ShareSDK user-info request. Its callbacks are posted to mainHandler and end in
 * onPlatformComplete, which fills getApplicationData.userLogin and calls Server.loginPlatform.
 * Both login paths copy the account into shared application data and AppData, save it with
 * PlistUtils, and pop ActivityMainView from screenManager. They then open BookMainActivity and
 * finish. The static platform and platforms fields carry the chosen provider from the tap to the
 * later callback.
 */
package com.ixdano.wkw.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BookMainActivity;
import com.ixdano.wkw.enums.AccountPlatform;
import com.ixdano.wkw.enums.LoginType;
import com.ixdano.wkw.model.AccountBundleEO;
import com.ixdano.wkw.model.AppData;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.StringUtil;
import com.ixdano.wkw.utils.error.ErrorCatch;
import com.ixdano.wkw.utils.mywidget.RegisterThirdPartLoginCard;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.Debug;
import com.ixdano.wkw.utils.util.PlistUtils;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.HashMap;

public class ActivityLogin extends BaseActivity implements
        ApplicationDataController, PlatformActionListener, View.OnClickListener {

    /**
     * These views are held in static fields, so they are shared by every instance of this
     * activity.
     */
    private static MaterialEditText name;
    private static MaterialEditText pass;
    private static TextView tvElderUser;

    private ImageView ivQQ;
    private ImageView ivWeiBo;
    private ImageView ivWeChat;

    private View btnLogin;

    /**
     * Provider code set on tap: 1 Weibo, 3 QQ, 4 WeChat. Mail login records 0 through setPlatform
     * instead. onPlatformComplete and loginPlatform read this value.
     */
    private static int platform = 0;


    /**
     * The ShareSDK platform last tapped. After authorization its getDb() supplies the user id,
     * name and icon used in onPlatformComplete.
     */
    private static Platform platforms = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registers this activity with screenManager. The login success paths later pop
        // ActivityMainView through the same manager.
        screenManager.pushActivity(this);

        // The device id is stored before any login. onPlatformComplete only contacts the server
        // when it is non-null.
        getApplicationData.userLogin
                .setDevice(getDeviceID());

        RegisterThirdPartLoginCard loginCard = new RegisterThirdPartLoginCard(
                getBaseContext(), R.layout.activity_thirdpartlogin);
        loginCard.thirdPartLogin = getResources().getString(
                R.string.tv_register_logplatform);
        CardViewNative cardViewNative = (CardViewNative) findViewById(R.id.card_login);
        cardViewNative.setCard(loginCard);

        init();

    }


    private void init() {
        name = (MaterialEditText) findViewById(R.id.et_login_name);
        pass = (MaterialEditText) findViewById(R.id.et_login_pass);
        tvElderUser = (TextView) findViewById(R.id.tv_login_olduser);
        tvElderUser.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        ivQQ = (ImageView) findViewById(R.id.iv_third_qq);
        ivWeiBo = (ImageView) findViewById(R.id.iv_third_weibo);
        ivWeChat = (ImageView) findViewById(R.id.iv_third_wechat);

        btnLogin = findViewById(R.id.btn_login_login);

        ivQQ.setOnClickListener(this);
        ivWeiBo.setOnClickListener(this);
        ivWeChat.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvElderUser.setOnClickListener(this);


        // ShareSDK is initialised here, before the ShareSDK.getPlatform calls in onClick.
        // onDestroy stops it.
        initSDK(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_olduser:
                loginIntent();
                break;
            case R.id.btn_login_login:
                if (StringUtil.isEmail(name.getText().toString().trim())) {
                    if (!pass.getText().toString().trim().equals("")) {
                        loginMail(name.getText().toString().trim(), pass
                                .getText().toString().trim());

                    } else {
                        pass.setError("密码不能为空!");

                    }
                } else {
                    name.setError("邮箱格式有误！");

                }
                break;
            case R.id.iv_third_weibo:
                // Each provider branch starts authorization, then records its code and platform
                // object for the callbacks.
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                authorize(sina);
                platform = 1;
                platforms = sina;
                break;
            case R.id.iv_third_qq:
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                authorize(qq);
                platform = 3;
                platforms = qq;
                break;
            case R.id.iv_third_wechat:
                // Only the WeChat lookup passes a context.
                Platform wechat = ShareSDK.getPlatform(getBaseContext(), Wechat.NAME);
                authorize(wechat);
                platform = 4;
                platforms = wechat;
                break;
        }
    }

    /**
     * 授权
     * @param plat
     */
    public void authorize(Platform plat) {
        // Registers this activity for the results, enables SSO, and asks for the authorized user's
        // own profile. The outcome arrives later in onComplete, onError or onCancel.
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);
        plat.showUser(null);
    }


    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        // Only the user-info action continues the login. Completion of any other action is
        // ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            // The work is posted to mainHandler, so the toast and the login steps run on that
            // handler's thread instead of the callback's.
            mainHandler.post(new Runnable() {
                public void run() {
                    onPlatformComplete();
                }
            });
        }

    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(theActivity, R.string.auth_error,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The stack trace is printed for every action, not only user-info failures.
        t.printStackTrace();

    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(theActivity, R.string.auth_cancel,
                            Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    private void onPlatformComplete() {
        Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();

        try {
            // Saving the third-party user locally is best effort. A failure is printed and the
            // login still goes on.
            PlistUtils plistUtils = new PlistUtils();
            plistUtils.putUserIntoPlist(platforms.getDb().getUserId(),
                    platforms.getDb().getUserName(), platforms.getDb()
                            .getUserIcon(), platform, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For QQ the icon URL goes through StringUtil.changeIconUrl, and a null result falls back
        // to the raw URL. Other providers always use the raw URL.
        if (platform == 3) {
            String icon = StringUtil.changeIconUrl(platforms.getDb().getUserIcon());
            if (icon != null) {
                getApplicationData.userLogin.setHeadurl(icon);
            } else {
                getApplicationData.userLogin.setHeadurl(platforms.getDb()
                        .getUserIcon());
            }
        } else {
            getApplicationData.userLogin.setHeadurl(platforms.getDb()
                    .getUserIcon());
        }
        getApplicationData.userLogin.setNickname(platforms.getDb()
                .getUserName());
        getApplicationData.userLogin.setOpenid(platforms.getDb().getUserId());
        // Source 2 and the provider code mark this session as a third-party login.
        getApplicationData.userLogin.setSource(2);
        getApplicationData.userLogin.setPlatform(platform);

        getApplicationData.applicationTemplate.setUserName(platforms.getDb()
                .getUserName());
        /*空字符串*/
        getApplicationData.applicationTemplate.setPassWord("");

        // Without a device id the flow stops after the success toast, and no server login happens.
        if (getApplicationData.userLogin.getDevice() != null) {
            loginPlatform(platforms.getDb().getUserId(), platforms.getDb()
                            .getUserName(), platforms.getDb().getUserIcon(),
                    getApplicationData.userLogin.getDevice(), platform);
        }

    }

    private void initSDK(Context context) {
        ShareSDK.initSDK(context);

    }

    private void loginPlatform(final String openid, final String nickname, final String headurl,
                               final String device, final int platform) {

        // The provider code is converted with AccountPlatform.of. The value 1 is passed through as
        // given.
        Server.loginPlatform(theActivity, openid, nickname, headurl, device, 1,
                AccountPlatform.of(platform),
                new ResultListener<AccountBundleEO>(theActivity) {
                    @Override
                    public void onSucc(AccountBundleEO result) {
                        // Account fields, AppData.login, targets and uid are all set before
                        // leaving this screen, so the next activity sees a complete session.
                        getApplicationData.userLogin.mob = result.getAccountEO().mobile;
                        getApplicationData.userLogin.mail = result.getAccountEO().mail;
                        AppData.login(result);
                        getApplicationData.userLogin.targets = result.targets;
                        getApplicationData.userLogin.setUid(result
                                .getAccountEO().accountId);
                        // Removes ActivityMainView from the activity stack, so Back cannot return
                        // to it after login.
                        screenManager
                                .popActivity(screenManager
                                        .getPopActivity(ActivityMainView.class));

                        // The main screen is opened before the local save. A failed save is only
                        // logged and does not undo the login.
                        jumpToMainActivity();
                        try {
                            PlistUtils plistUtils = new PlistUtils();
                            plistUtils.putPlatUserPlist(openid,
                                    nickname, headurl, device, platform,
                                    getBaseContext());
                        } catch (Exception e) {
                            Debug.print(e.toString());
                        }

                    }

                    @Override
                    public void onFail(int code) {
                        Debug.print("logPlatform fail:" + code);
                        // Failure codes go to ErrorCatch, which receives this activity.
                        ErrorCatch.loginPlarformErrorCatch(code,
                                ActivityLogin.this);

                    }
                });

    }

    private void loginMail(final String name, final String pass) {
        // Every outcome calls dismissProgress, on failure, on success and again in
        // jumpToMainActivity.
        showProgress();
        Server.loginMail(theActivity, name, pass,
                new ResultListener<AccountBundleEO>(theActivity) {
                    @Override
                    public void onSucc(AccountBundleEO result) {
                        dismissProgress();
                        getApplicationData.userLogin.mob = result.getAccountEO().mobile;
                        getApplicationData.userLogin.mail = result.getAccountEO().mail;
                        getApplicationData.userLogin.setHeadurl(result
                                .getAccountEO().getHeadImageUrl());
                        getApplicationData.userLogin.setNickname(result
                                .getAccountEO().getNickname());

                        getApplicationData.userLogin.targets = result.targets;

                        AppData.login(result);
                        // Platform 0 and LoginType.of(0) mark this session as an email login.
                        getApplicationData.userLogin.setPlatform(0);
                        getApplicationData.userLogin.setUid(result
                                .getAccountEO().accountId);

                        getApplicationData.userLogin.type = LoginType.of(0);

                        screenManager
                                .popActivity(screenManager
                                        .getPopActivity(ActivityMainView.class));
                        try {
                            PlistUtils plistUtils = new PlistUtils();
                            // Stores the trimmed email and password exactly as they were sent to
                            // the server.
                            plistUtils.putMailUserPlist(name, pass,
                                    getBaseContext());
                        } catch (Exception e) {
                            Debug.print(e.toString());
                        }

                        dismissProgress();
                        jumpToMainActivity();
                    }

                    @Override
                    public void onFail(int code) {
                        dismissProgress();
                        Debug.print("loginMail fail:" + code);
                        ErrorCatch.loginMailErrorCatch(code, ActivityLogin.this.theActivity);
                    }
                });

    }


    /**
     * finish() removes the login screen, so Back from BookMainActivity does not return here.
     */
    private void jumpToMainActivity() {
        dismissProgress();
        Intent intent = new Intent();
        intent.setClass(this, BookMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * ActivityMobLoginMain is opened on top without finishing, so Back comes back to this screen.
     */
    private void loginIntent() {
        dismissProgress();
        Intent intent = new Intent(this, ActivityMobLoginMain.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Matches the initSDK call made in init.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }
}
