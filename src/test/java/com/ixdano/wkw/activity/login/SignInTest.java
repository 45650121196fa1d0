/*
 * Walks the login flows through ActivityLogin and the mobile screens, using StartUpTest's helpers
 * to open screens, type and click, and then checks the shared signed-in user. Accounts are created
 * through Server calls first, and mobile numbers are built from the clock so that each run uses a
 * new one. startUpLogsIn wipes the in-memory user and relaunches ActivityMainView, so reaching the
 * main screen again proves the login was saved and reused. The class implements
 * ApplicationDataController to reach getApplicationData without qualifying it.
 */
package com.ixdano.wkw.activity.login;

import static com.ixdano.wkw.activity.login.StartUpTest.awaitDialog;
import static com.ixdano.wkw.activity.login.StartUpTest.click;
import static com.ixdano.wkw.activity.login.StartUpTest.loginScreen;
import static com.ixdano.wkw.activity.login.StartUpTest.open;
import static com.ixdano.wkw.activity.login.StartUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Log;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BaseAppCompatActivity;
import com.ixdano.wkw.activity.book.BookMainActivity;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.ProgressDialog;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Signing in with mail, mobile or a platform, and resetting the password by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest implements ApplicationDataController {

    @Test
    public void mailLoginOpensTheMainScreenAndStartUpLogsInAgain() {
        ActivityLogin login = loginScreen();
        String mail = StartUpTest.mailAccount(login);
        type(login, R.id.et_login_name, mail);
        type(login, R.id.et_login_pass, "secret1");
        click(login, R.id.btn_login_login);
        TestSupport.awaitStarted(login, BookMainActivity.class);
        assertTrue(login.isFinishing());
        startUpLogsIn();
        assertEquals(mail, getApplicationData.userLogin.mail);
    }

    @Test
    public void mailLoginTellsAnEmptyPasswordAndAWrongOne() {
        ActivityLogin login = loginScreen();
        String mail = StartUpTest.mailAccount(login);
        type(login, R.id.et_login_name, mail);
        click(login, R.id.btn_login_login);
        // An empty password is reported on the field itself as its error. A wrong one is reported
        // only through a dialog.
        assertEquals("密码不能为空!", ((MaterialEditText) login.findViewById(R.id.et_login_pass)).getError().toString());
        type(login, R.id.et_login_pass, "wrong77");
        click(login, R.id.btn_login_login);
        awaitDialog("密码错误");
    }

    @Test
    public void mobileLoginOpensTheMainScreenAndStartUpLogsInAgain() {
        ActivityLogin login = loginScreen();
        // The account is created before the mobile screen opens, so the number already exists when
        // it is typed.
        String mob = mobileAccount(login, "secret1");
        click(login, R.id.tv_login_olduser);
        ActivityMobLoginMain mobLogin = open(login, ActivityMobLoginMain.class);
        type(mobLogin, R.id.et_mob_login_name, mob);
        type(mobLogin, R.id.et_mob_login_pass, "secret1");
        click(mobLogin, R.id.btn_mob_login_login);
        TestSupport.awaitStarted(mobLogin, BookMainActivity.class);
        startUpLogsIn();
        assertEquals(mob, getApplicationData.userLogin.mob);
    }

    @Test
    public void resetThePasswordWithAnSmsCode() {
        ActivityLogin login = loginScreen();
        click(login, R.id.tv_login_olduser);
        ActivityMobLoginMain mobLogin = open(login, ActivityMobLoginMain.class);
        click(mobLogin, R.id.tv_mob_login_repsd);
        ActivityMobLogin step1 = open(mobLogin, ActivityMobLogin.class);
        String mob = newMobile();
        type(step1, R.id.et_mob_login_mob, mob);
        // Clearing the log first means smsCode can only find a code logged by this request.
        ShadowLog.clear();
        click(step1, R.id.tv_mob_login_code);
        awaitDialog("验证码发送成功");
        type(step1, R.id.et_mob_login_code, smsCode());
        click(step1, R.id.btn_moblogin_login);
        ActivityMobResetPass step2 = open(step1, ActivityMobResetPass.class);
        type(step2, R.id.et_mob_resetpass_pass, "newpass1");
        type(step2, R.id.et_mob_resetpass_repass, "newpass1");
        click(step2, R.id.btn_resetpass_next);
        TestSupport.awaitStarted(step2, BookMainActivity.class);
        assertEquals(mob, getApplicationData.userLogin.mob);
    }

    @Test
    public void resetTellsAMismatchAndAnExpiredCode() {
        StartUpTest.choice();   // the handshake, as on the way to this screen
        String mob = newMobile();
        Intent intent = new Intent().putExtra("mob", mob).putExtra("code", "000000");
        ActivityMobResetPass reset = Robolectric.buildActivity(ActivityMobResetPass.class, intent).setup().get();
        type(reset, R.id.et_mob_resetpass_pass, "newpass1");
        type(reset, R.id.et_mob_resetpass_repass, "newpass2");
        click(reset, R.id.btn_resetpass_next);
        awaitDialog("两次输入密码不一致!");

        // The finally restores the default even if the request fails, so later requests do not get
        // codes that expire at once.
        System.setProperty("wkw.server.codeSeconds", "0");   // the code expires at once
        try {
            intent.putExtra("code", smsCodeFor(reset, mob));
        } finally {
            System.clearProperty("wkw.server.codeSeconds");
        }
        reset = Robolectric.buildActivity(ActivityMobResetPass.class, intent).setup().get();
        type(reset, R.id.et_mob_resetpass_pass, "newpass1");
        type(reset, R.id.et_mob_resetpass_repass, "newpass1");
        click(reset, R.id.btn_resetpass_next);
        awaitDialog("手机动态码失效");
        // Accepting the dialog must also close the progress dialog, and the assertion checks this
        // across every dialog shown.
        DialogUtil.getmDialog().getButtonAccept().performClick();
        assertTrue("加载中... still shows", ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void platformLoginOpensTheMainScreenAndStartUpLogsInAgain() {
        StartUpTest.deviceId();
        ActivityLogin login = loginScreen();
        click(login, R.id.iv_third_qq);
        TestSupport.awaitStarted(login, BookMainActivity.class);
        // uid and nickname are kept because startUpLogsIn clears them. The relaunch has to bring
        // back the same account, not a new one.
        long uid = getApplicationData.userLogin.uid;
        String nickname = getApplicationData.userLogin.getNickname();
        startUpLogsIn();
        assertEquals(uid, getApplicationData.userLogin.uid);
        assertEquals(nickname, getApplicationData.userLogin.getNickname());
    }

    /** A new start-up finds the saved login and opens the main screen. */
    private void startUpLogsIn() {
        // Clearing the in-memory user makes the later asserts prove that the relaunch read the
        // saved login.
        getApplicationData.userLogin.uid = 0;
        getApplicationData.userLogin.mail = getApplicationData.userLogin.mob = null;
        getApplicationData.userLogin.setNickname(null);
        ActivityMainView again = Robolectric.buildActivity(ActivityMainView.class).setup().get();
        TestSupport.awaitStarted(again, BookMainActivity.class);
    }

    private static String newMobile() {
        // A 13 prefix plus the last nine digits of nanoTime, zero-padded, gives an eleven-digit
        // number: 12345 becomes 13000012345.
        return "13" + String.format("%09d", System.nanoTime() % 1_000_000_000L);
    }

    /** A mobile account with the password, made as the app's reset does (req_code, reset_password). */
    private static String mobileAccount(BaseAppCompatActivity on, String pass) {
        String mob = newMobile();
        String code = smsCodeFor(on, mob);
        // A reply that is not a JSONObject is whatever the failure returned, and the message shows
        // it.
        Object reply = TestSupport.<Void>call(on, l -> Server.resetPassword(on, mob, code, pass, l));
        assertTrue("reset_password failed with " + reply, reply instanceof JSONObject);
        return mob;
    }

    private static String smsCodeFor(BaseAppCompatActivity on, String mob) {
        Object reply = TestSupport.<Server.MobileCodeResult>call(on, l -> Server.requestMobileCode(on, mob, l));
        // Any reply other than a MobileCodeResult gives null, and the assertion turns that into a
        // failure that shows the reply.
        String code = reply instanceof Server.MobileCodeResult ? ((Server.MobileCodeResult) reply).code : null;
        assertNotNull("req_code failed: " + reply, code);
        return code;
    }

    /** The SMS the stand-in sent: the code in its last req_code reply, as the client logged it. */
    private static String smsCode() {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The pattern takes a six-digit code field out of a logged JSON line. Every INFO match
            // overwrites the previous one, so the latest request's code wins.
            Matcher m = Pattern.compile("\"code\":\"(\\d{6})\"").matcher(item.msg);
            if (item.type == Log.INFO && m.find()) {
                code = m.group(1);
            }
        }
        assertTrue("no SMS code sent", code != null);
        return code;
    }
}
