/*
 * Registers an account either with mail and password or through third-party sign-in with Weibo, QQ
 * or WeChat via ShareSDK. On the mail path, onClick validates the form and regMail creates the
 * account. regMail then posts the invite code on EventBus so useRegCode can redeem it and finish
 * the screen, and loginMail signs in and opens target selection. On the third-party path,
 * authorize requests the user profile, and onComplete posts onPlatformComplete to mainHandler,
 * which copies the profile into the shared application data and calls loginPlatform. loginPlatform
 * tries mode 0 and, on failure, loginPlatform01 with mode 1; the static platform and platforms
 * carry the chosen platform from the click to that callback.
 */
package com.ixdano.wkw.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.RegexpValidator;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BookMainActivity;
import com.ixdano.wkw.enums.AccountPlatform;
import com.ixdano.wkw.enums.LoginType;
import com.ixdano.wkw.model.AccountBundleEO;
import com.ixdano.wkw.model.AppData;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.StringUtil;
import com.ixdano.wkw.utils.error.ErrorCatch;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.mywidget.RegisterThirdPartLoginCard;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.Debug;
import com.ixdano.wkw.utils.util.PlistUtils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityRegister extends BaseActivity implements View.OnClickListener, PlatformActionListener, ApplicationDataController {

    ActionBar actionBar;
    /**
     * These view fields are static, so they belong to the class rather than to one screen; init
     * reassigns them on each onCreate.
     */
    private static MaterialEditText name;
    private static MaterialEditText mailOrMob;
    private static MaterialEditText pass;
    private static MaterialEditText repass;
    private static TextView tvProtocol;
    private CheckBox cbProtocol;
    private CircleImageView ivQQ;
    private CircleImageView ivWeiBo;
    private CircleImageView ivWeChat;
    private View btnRegister;
    /**
     * Numeric code of the last chosen platform, set in onClick: 1 for Weibo, 3 for QQ, 4 for
     * WeChat. It is stored on userLogin, saved with the user and mapped through AccountPlatform.of
     * for the server.
     */
    private static int platform = 0;
    /**
     * Platform object from the last third-party click; onPlatformComplete reads the authorized
     * user's id, name and icon from its getDb().
     */
    private static Platform platforms = null;
    /**
     * Invite code from the "data" extra that ActivityRegisterCode sets; regMail posts it so
     * useRegCode can redeem it.
     */
    private static String data;
    private View root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        screenManager.pushActivity(this);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayShowHomeEnabled(false);
        }
        // The device id is stored first because onPlatformComplete logs in only when this stored
        // value is non-null.
        ApplicationDataController.getApplicationData.userLogin.setDevice(getDeviceID());
        // The shared third-party login card gets the register-screen caption before it is attached
        // to card_register.
        RegisterThirdPartLoginCard thirdPartLoginCard = new RegisterThirdPartLoginCard(getBaseContext(), R.layout.activity_thirdpartlogin);
        thirdPartLoginCard.thirdPartLogin = getResources().getString(R.string.tv_register_regplatform);
        CardViewNative cardView = (CardViewNative) findViewById(R.id.card_register);
        cardView.setCard(thirdPartLoginCard);
        init();
        // Paired with the unregister in onDestroy. onEventMainThread takes the 1009 event that a
        // mail registration posts with the invite code, and uses the code up (useRegCode).
        EventBus.getDefault().register(this);
        // Null when the screen is started without the extra; the value is posted unchanged as the
        // event data.
        data = getIntent().getStringExtra("data");
        // root is assigned inside init, so init has to run before this call.
        setInsets(root);
    }

    private void init() {
        name = (MaterialEditText) findViewById(R.id.et_register_name);
        mailOrMob = (MaterialEditText) findViewById(R.id.et_register_mail_mob);
        pass = (MaterialEditText) findViewById(R.id.et_register_pass);
        repass = (MaterialEditText) findViewById(R.id.et_register_repass);
        tvProtocol = (TextView) findViewById(R.id.tv_register_protocol);
        tvProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvProtocol.setOnClickListener(this);
        cbProtocol = (CheckBox) findViewById(R.id.cb_register_protocol);
        ivQQ = (CircleImageView) findViewById(R.id.iv_third_qq);
        ivWeiBo = (CircleImageView) findViewById(R.id.iv_third_weibo);
        ivWeChat = (CircleImageView) findViewById(R.id.iv_third_wechat);
        btnRegister = findViewById(R.id.btn_register_register);
        ivQQ.setOnClickListener(this);
        ivWeiBo.setOnClickListener(this);
        ivWeChat.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        root = findViewById(R.id.root);
        // ShareSDK is initialized here in onCreate, before onClick can call ShareSDK.getPlatform
        // for any icon.
        initSDK(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_register, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register_protocol:
                pushActivity(ProtocolActivity.class);
                break;
            case R.id.btn_register_register:
                // The passwords are compared first; on a mismatch the confirm field is cleared and
                // the break skips every other check.
                if (!repass.getText().toString().equals(pass.getText().toString())) {
                    DialogUtil.showMessage(this, "发生错误啦", "两次密码不一致请重新输入！", "确认", "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.getmDialog().dismiss();
                        }
                    }, null);
                    repass.setText("");
                    break;
                }

                // The name must be 1 to 20 non-whitespace characters, for example "reader_01".
                // validateWith sets the field's error when the pattern fails, and the combined
                // check below reads that error.
                name.validateWith(new RegexpValidator("用户名格式错误！", "^[\\S]{1,20}$"));
                // The address is checked after trimming, and the same trimmed text is what regMail
                // receives.
                if (!StringUtil.isEmail(mailOrMob.getText().toString().trim())) {
                    mailOrMob.setError("邮箱格式有误！");
                }
                if (!StringUtil.isPass(pass.getText().toString())) {
                    pass.setError("密码格式有误！");
                }

                // Registration starts only when none of the three fields has an error and the
                // protocol box is checked; an unchecked box shows an error dialog instead.
                if (name.getError() == null && mailOrMob.getError() == null &&
                        pass.getError() == null) {
                    if (cbProtocol.isChecked()) {
                        // The mail and password are sent trimmed, the nickname as typed, and the
                        // head URL as an empty string.
                        regMail(mailOrMob.getText().toString().trim(), pass.getText().toString().trim(), name.getText().toString(), "", getDeviceID());
                    } else {
                        DialogUtil.error(theActivity, "请选择用户协议！");
                    }
                }
                break;
            case R.id.iv_third_weibo:
                // Each third-party button also requires the protocol box. platform and platforms
                // are set after authorize returns; onPlatformComplete reads them only from a task
                // posted to mainHandler.
                if (cbProtocol.isChecked()) {
                    Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                    authorize(sina);
                    platform = 1;
                    platforms = sina;

                } else {
                    DialogUtil.error(theActivity, "请选择用户协议！");
                }
                break;
            case R.id.iv_third_qq:
                if (cbProtocol.isChecked()) {
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    authorize(qq);
                    platform = 3;
                    platforms = qq;
                } else {
                    DialogUtil.error(theActivity, "请选择用户协议！");
                }
                break;
            case R.id.iv_third_wechat:
                if (cbProtocol.isChecked()) {
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    authorize(wechat);
                    platform = 4;
                    platforms = wechat;
                } else {
                    DialogUtil.error(theActivity, "请选择用户协议！");
                }
                break;
        }
    }

    /**
     * Makes this screen the platform's listener and asks for the user profile with showUser. The
     * outcome arrives in onComplete, onError or onCancel with the action ACTION_USER_INFOR.
     */
    public void authorize(Platform plat) {
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
        // Only the user-info action leads on to login. The data map is ignored because
        // onPlatformComplete reads the profile from platforms.getDb(), and the work is posted to
        // mainHandler for the UI calls it makes.
        if (action == Platform.ACTION_USER_INFOR) {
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
                public void run() {
                    Toast.makeText(theActivity, R.string.auth_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
        // The stack trace is printed for every action, not only for user info.
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            mainHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(theActivity, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Fills the shared userLogin from the platform profile with source 2 and the numeric platform
     * code. It also stores the nickname with an empty password in applicationTemplate, then starts
     * loginPlatform with the stored device id.
     */
    private void onPlatformComplete() {
        Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
        // A failure while saving to the plist is only printed; the profile is still copied and
        // login still runs.
        try {
            PlistUtils plistUtils = new PlistUtils();
            plistUtils.putUserIntoPlist(platforms.getDb().getUserId(), platforms.getDb().getUserName(),
                    platforms.getDb().getUserIcon(), platform, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ApplicationDataController.getApplicationData.userLogin.setHeadurl(platforms.getDb().getUserIcon());
        ApplicationDataController.getApplicationData.userLogin.setNickname(platforms.getDb().getUserName());
        ApplicationDataController.getApplicationData.userLogin.setOpenid(platforms.getDb().getUserId());
        ApplicationDataController.getApplicationData.userLogin.setSource(2);
        ApplicationDataController.getApplicationData.userLogin.setPlatform(platform);
        ApplicationDataController.getApplicationData.applicationTemplate.setUserName(platforms.getDb().getUserName());
        ApplicationDataController.getApplicationData.applicationTemplate.setPassWord("");
        // Without a device id, no login request is made and the screen stays as it is.
        if (ApplicationDataController.getApplicationData.userLogin.getDevice() != null) {
            loginPlatform(platforms.getDb().getUserId(), platforms.getDb().getUserName(),
                    platforms.getDb().getUserIcon(), ApplicationDataController.getApplicationData.userLogin.getDevice(),
                    platform);

        }
    }

    private void initSDK(Context context) {
        ShareSDK.initSDK(context);

    }

    /**
     * Mode 0 request to the server. On success it copies the account's mobile, mail, targets and
     * uid, calls AppData.login, saves the platform user to the plist and opens BookMainActivity.
     */
    private void loginPlatform(final String openid, final String nickname, final String headurl, String device, int platform) {
        // For a QQ click, platform is 3, and AccountPlatform.of(3) gives the value sent to the
        // server.
        Server.loginPlatform(theActivity, openid, nickname, headurl, device, 0, AccountPlatform.of(platform
        ), new ResultListener<AccountBundleEO>(theActivity) {
            @Override
            public void onSucc(AccountBundleEO result) {
                getApplicationData.userLogin.mob = result.getAccountEO().mobile;
                getApplicationData.userLogin.mail = result.getAccountEO().mail;
                getApplicationData.userLogin.targets = result.targets;
                AppData.login(result);
                getApplicationData.userLogin.setUid(result.getAccountEO().accountId);
                try {
                    PlistUtils plistUtils = new PlistUtils();
                    plistUtils.putPlatUserPlist(openid, nickname, headurl, device, platform, getBaseContext());
                } catch (Exception ex) {
                    Debug.print(ex.toString());
                }
                jumpToMainActivity();
            }

            @Override
            public void onFail(int code) {
                // retry with the second login mode
                loginPlatform01(openid, nickname, headurl, device, platform);
            }
        });
    }

    /**
     * Same request as loginPlatform but with mode 1. Success opens target selection instead of the
     * main screen, and a failure here goes to ErrorCatch without any further retry.
     */
    private void loginPlatform01(final String openid, final String nickname, final String headurl, String device, int platform) {
        Server.loginPlatform(theActivity, openid, nickname, headurl, device, 1, AccountPlatform.of(platform
        ), new ResultListener<AccountBundleEO>(theActivity) {
            @Override
            public void onSucc(AccountBundleEO result) {
                getApplicationData.userLogin.mob = result.getAccountEO().mobile;
                getApplicationData.userLogin.mail = result.getAccountEO().mail;
                getApplicationData.userLogin.targets = result.targets;
                AppData.login(result);
                getApplicationData.userLogin.setUid(result.getAccountEO().accountId);
                try {
                    PlistUtils plistUtils = new PlistUtils();
                    plistUtils.putPlatUserPlist(openid, nickname, headurl, device, platform, getBaseContext());
                } catch (Exception ex) {
                    Debug.print(ex.toString());
                }
                jumpToTargetSelect();
            }

            @Override
            public void onFail(int code) {
                ErrorCatch.loginPlarformErrorCatch(code, ActivityRegister.this);
            }
        });
    }

    /**
     * Reached only from the register button after every check passes; the progress dialog stays up
     * until the server answers.
     */
    private void regMail(String mail, String pass, String nickname, String headurl, String device) {
        showProgress();
        Server.regMail(theActivity, mail, pass, nickname, headurl, device, new ResultListener<AccountBundleEO>(theActivity) {
            @Override
            public void onSucc(AccountBundleEO result) {
                getApplicationData.userLogin.mob = result.getAccountEO().mobile;
                getApplicationData.userLogin.mail = result.getAccountEO().mail;
                getApplicationData.userLogin.targets = result.targets;
                getApplicationData.userLogin.setUid(result.getAccountEO().accountId);
                // With useRegCode's finish, this posted event ends the screen even while loginMail
                // below is still running.
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_REGCODE, data));
                // Type 0 is the same login type that loginMail sets after it succeeds.
                getApplicationData.userLogin.type = LoginType.of(0);
                AppData.login(result);
                dismissProgress();
                // Signs in right away with the same mail and password. loginMail is then what
                // saves the mail plist and opens target selection.
                loginMail(mail, pass);

            }

            @Override
            public void onFail(int code) {
                dismissProgress();
                ErrorCatch.regMailErrorCatch(code, theActivity);
                // ErrorCatch handles the message for the code, and the code is also logged.
                Debug.print("regMail fail:" + code);
            }
        });
    }


    /**
     * The register screen is finished so that going back from the main screen does not return to
     * it.
     */
    private void jumpToMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, BookMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * This screen is not finished here; after a mail registration useRegCode finishes it.
     */
    private void jumpToTargetSelect() {
        Intent intent = new Intent();
        intent.setClass(this, ActivityTargetSelect.class);
        startActivity(intent);
    }

    /**
     * Events with any other message id are ignored here.
     */
    public void onEventMainThread(MessageEvent messageEvent) {
        if (messageEvent.messageid == MessageEvent.MESSAGE_REGCODE) {
            useRegCode((String) messageEvent.data);
        }
    }

    /**
     * Finishes the screen whether the code is redeemed or not; either result is only logged.
     */
    private void useRegCode(String data) {
        Server.useRegCode(this, data, new ResultListener<JSONObject>(theActivity) {
            @Override
            public void onSucc(JSONObject result) {
                Debug.print("get useRegCode success:" + result);
                finish();
            }

            @Override
            public void onFail(int code) {
                Debug.print("get useRegCode fail:" + code);
                finish();
            }
        });
    }

    /**
     * Inside this method, name and pass are the parameters holding the mail and password, not the
     * static fields of the same names. On success it stores the profile with platform 0, saves the
     * mail credentials in the plist and opens target selection.
     */
    private void loginMail(String name, String pass) {
        showProgress();
        Server.loginMail(theActivity, name, pass, new ResultListener<AccountBundleEO>(theActivity) {
            @Override
            public void onSucc(AccountBundleEO result) {
                getApplicationData.userLogin.mob = result.getAccountEO().mobile;
                getApplicationData.userLogin.mail = result.getAccountEO().mail;
                getApplicationData.userLogin.setHeadurl(result.getAccountEO().getHeadImageUrl());
                getApplicationData.userLogin.setNickname(result.getAccountEO().getNickname());
                getApplicationData.userLogin.targets = result.targets;
                AppData.login(result);
                getApplicationData.userLogin.setPlatform(0);
                getApplicationData.userLogin.setUid(result.getAccountEO().accountId);
                getApplicationData.userLogin.type = LoginType.of(0);
                try {
                    PlistUtils plistUtils = new PlistUtils();
                    plistUtils.putMailUserPlist(name, pass, getBaseContext());

                } catch (Exception ex) {
                    Debug.print(ex.toString());
                }
                dismissProgress();

                jumpToTargetSelect();
            }

            @Override
            public void onFail(int code) {
                dismissProgress();
                Debug.print("loginMail fail:" + code);
                // A failure leaves the user on this screen, with the message left to ErrorCatch.
                ErrorCatch.loginMailErrorCatch(code, theActivity);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from EventBus so that no registration event is delivered to it once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
