/*
 * Start screen that plays a looping loading animation while it asks the server for a token,
 * sending the app version. If the server demands an upgrade, a dialog offers the store page, and
 * both of its buttons end the process. Otherwise autoLogin looks for saved credential files and
 * tries a mobile, mail or platform login. On success it fills the shared userLogin data, opens
 * BookMainActivity and finishes. Any failure, a missing file or a show-button event ends in
 * showButtons, which stops the animation and reveals the login and register buttons.
 */
package com.ixdano.wkw.activity.login;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BookMainActivity;
import com.ixdano.wkw.domain.LocalUserLogin;
import com.ixdano.wkw.domain.PlatUserLogin;
import com.ixdano.wkw.enums.AccountPlatform;
import com.ixdano.wkw.enums.LoginType;
import com.ixdano.wkw.enums.TemplateType;
import com.ixdano.wkw.model.AccountBundleEO;
import com.ixdano.wkw.model.AppData;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.template.Source;
import com.ixdano.wkw.template.TargetEO;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.error.ErrorCatch;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.util.AppUtils;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.Debug;
import com.ixdano.wkw.utils.util.FileUtils;
import com.ixdano.wkw.utils.util.PlistUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 主界面
 */
public class ActivityMainView extends BaseActivity implements ApplicationDataController, View.OnClickListener {

    /**
     * Both buttons start invisible and appear only through showButtons(), which runs when no saved
     * account file exists, the token request or an automatic login fails, or event 1008 arrives
     * with data 0.
     */
    private View loginButton;
    private View registButton;

    /**
     * root and tvTitle are read only by animation(), which takes their widths and padding to work
     * out how far the title slides.
     */
    private View root;
    private View tvTitle;
    private ImageView loading;
    private ImageView ivLoading;
    /**
     * Taken from ivLoading in initViews and started there; it is stopped by showButtons or by a
     * successful automatic login.
     */
    private AnimationDrawable animator;

    /**
     * The layout id goes to BaseActivity; initViews runs after super.onCreate, so its findViewById
     * calls depend on this layout.
     */
    public ActivityMainView() {
        super(R.layout.activity_mainview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, this.toString() + " onCreate()");

        // Registered with the screen manager here; the mobile and mail login success paths pop it
        // again before finishing.
        screenManager.pushActivity(this);
        initViews();

        // Registering before initToken means a show-button event posted while the requests run is
        // not missed; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // Starts the chain token → (upgrade dialog | autoLogin) → (BookMainActivity | buttons).
        initToken();

        //极光推送
        JPushInterface.init(this);
        JPushInterface.setDebugMode(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Push pause and resume calls are paired with the activity lifecycle so the push SDK can
        // track this screen.
        JPushInterface.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    private void initViews() {
        //最后显示的2个按钮
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        loginButton = findViewById(R.id.btn_mainview_login);
        registButton = findViewById(R.id.btn_mainview_register);
        loginButton.setVisibility(View.INVISIBLE);
        loginButton.setOnClickListener(this);
        registButton.setVisibility(View.INVISIBLE);
        registButton.setOnClickListener(this);

        root = findViewById(R.id.root);
        tvTitle = findViewById(R.id.tv_title);

        //开始启动动画，然后获取Token
        ivLoading.setVisibility(View.VISIBLE);
        ivLoading.setColorFilter(getResources().getColor(R.color.primaryColor));

        // The cast below needs anim_refresh to be an animation-list; any other drawable type would
        // throw ClassCastException here.
        ivLoading.setImageResource(R.anim.anim_refresh);
        animator = (AnimationDrawable) ivLoading.getDrawable();
        //启动动画
        animator.start();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Only the two button ids are handled; clicks from other views fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.btn_mainview_register:
                //注册
                intent = new Intent(ActivityMainView.this, ActivityRegister.class);
                startActivity(intent);
                break;
            case R.id.btn_mainview_login:
                //登录，条转过来
                intent = new Intent(ActivityMainView.this, ActivityLogin.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Wrapped in runOnUiThread because it is reached from network callbacks, catch blocks and
     * events; the visibility changes and animator.stop() can safely run again if it is called
     * twice.
     */
    private void showButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                loginButton.setVisibility(View.VISIBLE);
                registButton.setVisibility(View.VISIBLE);
                //停止动画
                animator.stop();
                ivLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Update checks run only on Wi‑Fi, and the listener ignores updateStatus, so the update
     * outcome is left to the library's own handling.
     */
    private void initUmeng() {
        MobclickAgent.updateOnlineConfig(this);

        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
            }
        });
        UmengUpdateAgent.update(this);
    }

    /**
     * Any versionResult other than MustUpgrade goes straight to autoLogin; a failed token request
     * skips auto-login and shows the buttons.
     */
    private void initToken() {
        String version = AppUtils.getVersion(this);
        Server.getToken(theActivity, version, new ResultListener<Server.TokenResult>(theActivity) {
            @Override
            public void onSucc(Server.TokenResult result) {
                if (result.versionResult == Server.VersionResult.MustUpgrade) {
                    DialogUtil.showMessage(ActivityMainView.this, "更新", "发现版本更新，快去市场更新吧！", "更新", "取消",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Uri uri = Uri
                                            .parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.ixdano.wkw");
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(it);
                                    // The store page is opened and then the process exits, so an
                                    // outdated install cannot reach the login screens.
                                    System.exit(0);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancelling also exits: with MustUpgrade there is no path
                                    // that continues.
                                    System.exit(0);
                                }
                            });
                } else {
                    autoLogin();
                }
            }

            @Override
            public void onFail(int code) {
                Log.e(TAG, "get token failed: " + code);
                login();
            }
        });
    }

    /**
     * Sends the local source's auto-update keys, merges each returned SourceData into it, saves it
     * to disk and then loads the templates; a failure only logs, so no auto-login follows from
     * this path.
     */
    private void initTemplate() {
        final Source source = Source.load(this);
        Log.w("getTemplate", source.createAutoUpdateKeys());
        Server.getTemplate(theActivity, source.createAutoUpdateKeys(),
                new ResultListener<Server.TemplateResult>(theActivity) {
                    @Override
                    public void onSucc(Server.TemplateResult result) {
                        for (Source.SourceData data : result.datas) {
                            source.putData(data);
                        }
                        source.save(ActivityMainView.this);
                        loadTemplate(source);
                    }

                    @Override
                    public void onFail(int code) {
                        Log.e(TAG, "get template failed: " + code);
                    }
                }
        );
    }

    private void loadTemplate(Source source) {
        // The TARGET template's JSON is loaded into TargetEO before autoLogin, so target data is
        // ready for the next screen.
        TargetEO.load(source.getByType(TemplateType.TARGET).getJsonData());
        autoLogin();
    }

    /**
     * 自动登陆获取
     */
    private void autoLogin() {
        // The three files are checked in this order: mobile, mail, platform. The first one that
        // exists decides the login kind, so if both the mobile and mail files exist, only mobile
        // is tried.
        File file = new File(FileUtils.getAppPath()
                + "/Messages/MyPictures/localUser.plist");
        File mailfile = new File(FileUtils.getAppPath() + "/Messages/MyPictures/mailUser.plist");
        File platfile = new File(FileUtils.getAppPath() + "/platUser.plist");
        //手机号登录标示
        if (file.exists()) {
            try {
                PlistUtils plistUtils = new PlistUtils();
                LocalUserLogin localUserLogin = plistUtils.getLocalUserPlist(getBaseContext());
                String mob = localUserLogin.getMob();
                String pass = localUserLogin.getPass();

                // The saved credentials are copied into the shared application template before the
                // request, whatever the login result.
                getApplicationData.applicationTemplate.setUserName(mob);
                getApplicationData.applicationTemplate.setPassWord(pass);

                System.out.println("PlatForm not Null!");
                Server.loginMobile(theActivity, mob, pass,
                        new ResultListener<AccountBundleEO>(this) {
                            @Override
                            public void onSucc(AccountBundleEO result) {
                                Debug.print("get login success");
                                dismissProgress();
                                //把动画停了
                                animator.stop();
                                ivLoading.setVisibility(View.GONE);
                                // Removed from the screen manager before BookMainActivity starts
                                // and this activity finishes.
                                screenManager.popActivity(ActivityMainView.this);
                                getApplicationData.userLogin.setHeadurl(result
                                        .getAccountEO().headImageUrl);
                                // Mobile login records platform 0 and LoginType.of(1); the mail
                                // branch uses platform 0 with LoginType.of(0), which is how the
                                // two are told apart later.
                                getApplicationData.userLogin.setPlatform(0);
                                getApplicationData.userLogin.setNickname(result
                                        .getAccountEO().nickname);
                                getApplicationData.userLogin.mob = result
                                        .getAccountEO().mobile;
                                getApplicationData.userLogin.mail = result
                                        .getAccountEO().mail;
                                getApplicationData.userLogin.targets = result.targets;
                                getApplicationData.userLogin.uid = result
                                        .getAccountEO().accountId;
                                getApplicationData.userLogin.type = LoginType.of(1);
                                Intent intent = new Intent(ActivityMainView.this, BookMainActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onFail(int code) {
                                Debug.print("get login failure" + code);
                                dismissProgress();
                                login();
                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
                login();
            }
        } else if (mailfile.exists()) {
            try {
                PlistUtils plistUtils = new PlistUtils();
                LocalUserLogin localUserLogin = plistUtils.getMailUserPlist(getBaseContext());
                // The mail user's name is read through getMob(), since the mail plist is parsed
                // into the same LocalUserLogin type.
                String name = localUserLogin.getMob();
                String pass = localUserLogin.getPass();

                getApplicationData.applicationTemplate.setUserName(name);
                getApplicationData.applicationTemplate.setPassWord(pass);

                System.out.println("PlatForm not Null!");

                Server.loginMail(theActivity, name, pass, new ResultListener<AccountBundleEO>(theActivity) {
                    @Override
                    public void onSucc(AccountBundleEO result) {
                        animator.stop();
                        ivLoading.setVisibility(View.GONE);
                        dismissProgress();
                        screenManager.popActivity(ActivityMainView.this);
                        getApplicationData.userLogin.setHeadurl(result.getAccountEO().headImageUrl);
                        getApplicationData.userLogin.setPlatform(0);
                        getApplicationData.userLogin.setNickname(result.getAccountEO().nickname);
                        getApplicationData.userLogin.mob = result.getAccountEO().mobile;
                        getApplicationData.userLogin.mail = result.getAccountEO().mail;
                        getApplicationData.userLogin.targets = result.targets;
                        getApplicationData.userLogin.uid = result.getAccountEO().accountId;
                        getApplicationData.userLogin.type = LoginType.of(0);
                        Intent intent = new Intent(ActivityMainView.this, BookMainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFail(int code) {
                        Debug.print("loginMail fail:" + code);
                        dismissProgress();
                        // Shows a message chosen from the failure code first, then reveals the
                        // buttons.
                        ErrorCatch.loginMailErrorCatch(code, theActivity);
                        login();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                login();
            }
        } else if (platfile.exists()) {
            try {
                PlistUtils plistUtils = new PlistUtils();
                PlatUserLogin platUserLogin = plistUtils.getPlatUserPlist(getBaseContext());
                final String openid = platUserLogin.getOpenid();
                final String nickname = platUserLogin.getNickname();
                final String headurl = platUserLogin.getHeadurl();
                final String device = platUserLogin.getDevice();
                final int platform = platUserLogin.getPlatform();
                getApplicationData.applicationTemplate.setUserName(nickname);

                System.out.println("PlatForm not Null!");
                // The stored int platform is turned into AccountPlatform.of(platform), and the
                // constant 1 is passed along with the saved openid, nickname, headurl and device.
                Server.loginPlatform(theActivity, openid, nickname, headurl, device, 1, AccountPlatform.of(platform),
                        new ResultListener<AccountBundleEO>(
                                theActivity) {
                            @Override
                            public void onSucc(AccountBundleEO result) {
                                animator.stop();
                                ivLoading.setVisibility(View.GONE);
                                // Unlike the other branches, the head image URL comes from the
                                // saved file, not from the response; AppData.login(result) also
                                // receives the full bundle.
                                getApplicationData.userLogin.setHeadurl(headurl);
                                getApplicationData.userLogin.setNickname(result
                                        .getAccountEO().nickname);
                                getApplicationData.userLogin.mob = result
                                        .getAccountEO().mobile;
                                getApplicationData.userLogin.mail = result
                                        .getAccountEO().mail;
                                getApplicationData.userLogin.targets = result.targets;
                                AppData.login(result);
                                getApplicationData.userLogin.setUid(result
                                        .getAccountEO().accountId);

                                Intent intent = new Intent(ActivityMainView.this, BookMainActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onFail(int code) {
                                Debug.print("logPlatform fail:" + code);
                                ErrorCatch
                                        .loginPlarformErrorCatch(
                                                code, theActivity);
                                login();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                login();
            }
        } else {
            login();
        }
    }

    /**
     * Does not sign in: it only reveals the login and register buttons. It is public so other
     * paths, including events, can fall back to it.
     */
    public void login() {
        showButtons();
    }

    /**
     * Called by EventBus on the main thread. Only MESSAGE_SHOW_BUTTON events whose data equals 0
     * show the buttons; equals(0) compares against a boxed Integer, so a Long 0 would not match.
     */
    public void onEventMainThread(MessageEvent event) {
        if (event.messageid == MessageEvent.MESSAGE_SHOW_BUTTON) {
            if (event.data.equals(0))
                showButtons();
        }
    }

    /**
     * Loading 动画
     */
    public void loadingAnima() {
        // 以 (50, 50) 为轴心无限旋转
        Animation ra = new RotateAnimation(0, 360, 50, 50);
        // 3000 ms per full turn; a repeat count of -1 is Animation.INFINITE, so it spins until
        // cleared.
        ra.setDuration(3000);
        ra.setRepeatCount(-1);
        loading.startAnimation(ra);
    }

    /**
     * 标题平移动画
     */
    public void animation() {
        // The title starts shifted left by the root's inner width minus its own width. Example:
        // root 1080 px with 40 px padding on each side and a 400 px title gives -(1080-400-40-40)
        // = -600, so it slides 600 px right. Before layout every width is 0, and there is no
        // movement.
        Animation animation = new TranslateAnimation(-(root.getWidth() - tvTitle.getWidth() - root.getPaddingLeft() - root.getPaddingRight()), 0, 0, 0);
        animation.setDuration(1000);//设置动画持续时间
        animation.setStartOffset(10);//执行前的等待时间
        animation.setRepeatMode(Animation.INFINITE);//动画重复模式
        // A repeat count of 0 means it plays once, so the repeat mode set above has no visible
        // effect.
        animation.setRepeatCount(0);//重复次数
        // The switch value is the constant 4, so only the overshoot interpolator is ever applied;
        // the other cases are kept as alternatives.
        switch (4) {
            case 0:
                animation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_interpolator));
                break;
            case 1:
                animation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
                break;
            case 2:
                animation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
                break;
            case 3:
                animation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_interpolator));
                break;
            case 4:
                animation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.overshoot_interpolator));
                break;
            case 5:
                animation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_overshoot_interpolator));
                break;
            case 6:
                animation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator));
                break;
        }
        tvTitle.startAnimation(animation);//通过View对象的startAnimation()安装动画
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with register in onCreate so the bus holds no reference to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
