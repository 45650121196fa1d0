/*
 * Drives the sign-up screens from end to end under Robolectric. Each test reaches ActivityRegister
 * through StartUpTest.choice and its 注册 button, fills the form with the package's shared helpers,
 * and then follows the activities that each click starts. Mail addresses carry System.nanoTime, so
 * every run signs up an account the backend has not seen. The class implements
 * ApplicationDataController only to read getApplicationData once the target is chosen.
 */
package com.ixdano.wkw.activity.login;

import static com.ixdano.wkw.activity.login.StartUpTest.awaitDialog;
import static com.ixdano.wkw.activity.login.StartUpTest.click;
import static com.ixdano.wkw.activity.login.StartUpTest.open;
import static com.ixdano.wkw.TestSupport.tapRow;
import static com.ixdano.wkw.activity.login.StartUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BookMainActivity;
import com.ixdano.wkw.activity.book.TargetChooseEnglishExamTypeActivity;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.util.ApplicationDataController;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Signing up with mail (then the target choice), with a platform, and with an invitation code. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest implements ApplicationDataController {

    @Test
    public void mailSignUpNeedsTheAgreementThenChoosesATargetAndOpensTheMainScreen() {
        ActivityRegister register = registerScreen();
        // The agreement link is checked first, while the form is still empty, and it must start
        // ProtocolActivity.
        click(register, R.id.tv_register_protocol);
        TestSupport.nextStarted(register, ProtocolActivity.class);
        // The nanoTime suffix makes the address new on every run, so the backend accepts it
        // instead of answering that the mail is taken.
        fill(register, "new" + System.nanoTime() + "@example.com", "secret1");
        // With the box unticked, the register press stops at the agreement dialog. Ticking it and
        // pressing again lets the sign-up go through.
        agree(register, false);
        click(register, R.id.btn_register_register);
        awaitDialog("请选择用户协议！");
        agree(register, true);
        click(register, R.id.btn_register_register);
        // chooseATargetFrom waits for the ActivityTargetSelect that this register press starts.
        chooseATargetFrom(register);
    }

    @Test
    public void mailSignUpTellsAMismatchAndATakenMail() {
        ActivityRegister register = registerScreen();
        // The address is registered beforehand through reg_mail, so the second attempt below must
        // hit the taken-mail case.
        String mail = StartUpTest.mailAccount(register);
        fill(register, mail, "secret1");
        // Only the repeat field is overwritten, so the two password fields differ for the first
        // press.
        type(register, R.id.et_register_repass, "secret2");
        click(register, R.id.btn_register_register);
        awaitDialog("两次密码不一致请重新输入！");
        // The mismatch empties the repeat field, so it has to be typed again before the next
        // attempt.
        assertEquals("", text(register, R.id.et_register_repass));
        type(register, R.id.et_register_repass, "secret1");
        agree(register, true);
        click(register, R.id.btn_register_register);
        awaitDialog("邮箱已注册");
    }

    @Test
    public void platformSignUpChoosesATargetAndSignsInTheNextTime() {
        // The device id is set before the screen opens, so the platform sign-up runs with one.
        StartUpTest.deviceId();
        ActivityRegister register = registerScreen();
        agree(register, true);
        click(register, R.id.iv_third_weibo);
        TestSupport.awaitStarted(register, ActivityTargetSelect.class);   // unknown to the server: a new account

        register = Robolectric.buildActivity(ActivityRegister.class).setup().get();   // as the choice's 注册 opens it
        agree(register, true);
        click(register, R.id.iv_third_weibo);
        // The same platform account is now known to the backend, so this second press signs in and
        // opens BookMainActivity instead of the target choice.
        TestSupport.awaitStarted(register, BookMainActivity.class);
    }

    @Test
    public void anInvitationCodeLeadsToSignUpAndIsUsedUp() {
        // The code is fetched through a separately signed-in main screen before any sign-up screen
        // opens.
        String code = invitationCode();
        ActivityRegisterCode enter = Robolectric.buildActivity(ActivityRegisterCode.class).setup().get();
        type(enter, R.id.et_register_code, code);
        click(enter, R.id.btn_register_code_next);
        ActivityRegister register = open(enter, ActivityRegister.class);
        // The code screen hands the code on as the "data" extra of the intent it starts, and open
        // passes that intent to ActivityRegister.
        assertEquals(code, register.getIntent().getStringExtra("data"));
        fill(register, "invited" + System.nanoTime() + "@example.com", "secret1");
        agree(register, true);
        click(register, R.id.btn_register_register);
        TestSupport.awaitStarted(register, ActivityTargetSelect.class);
        // The register screen finishes only after the code has been spent, so waiting here keeps
        // the second entry from racing the first.
        TestSupport.waitFor("use_reg_code", register::isFinishing);

        // A fresh code screen with the same code must now get 邀请码失效, which proves the code was
        // used up.
        enter = Robolectric.buildActivity(ActivityRegisterCode.class).setup().get();
        type(enter, R.id.et_register_code, code);
        click(enter, R.id.btn_register_code_next);
        awaitDialog("邀请码失效");
    }

    /**
     * Waits for the start-up choice, presses 注册, and builds ActivityRegister from the intent that
     * press started.
     */
    private static ActivityRegister registerScreen() {
        ActivityMainView start = StartUpTest.choice();
        click(start, R.id.btn_mainview_register);
        return open(start, ActivityRegister.class);
    }

    /**
     * Types the same password into both fields, so the pair matches. A test that needs a mismatch
     * overwrites the repeat field afterwards.
     */
    private static void fill(ActivityRegister register, String mail, String pass) {
        type(register, R.id.et_register_name, "Newcomer");
        type(register, R.id.et_register_mail_mob, mail);
        type(register, R.id.et_register_pass, pass);
        type(register, R.id.et_register_repass, pass);
    }

    /** Ticks or unticks the agreement box (the screen shows it ticked). */
    private static void agree(ActivityRegister register, boolean yes) {
        ((CheckBox) register.findViewById(R.id.cb_register_protocol)).setChecked(yes);
    }

    private static String text(ActivityRegister register, int field) {
        return ((TextView) register.findViewById(field)).getText().toString();
    }

    /** The target choice after signing up: a folder, then a target in it, then the main screen. */
    private void chooseATargetFrom(ActivityRegister register) {
        // Taps the 英语考试 folder row, then the 大学英语四级 row on the sub-screen it opens. The main
        // screen is awaited from select, not from sub, and the signed-in user's first target must
        // carry the tapped title.
        ActivityTargetSelect select = open(register, ActivityTargetSelect.class);
        tapRow(select, "英语考试");
        TargetChooseEnglishExamTypeActivity sub = open(select, TargetChooseEnglishExamTypeActivity.class);
        tapRow(sub, "大学英语四级");
        TestSupport.awaitStarted(select, BookMainActivity.class);
        assertEquals("大学英语四级", getApplicationData.userLogin.targets.get(0).getTitle());
    }

    /** An unused invitation code: one of those a new account is given (list_reg_codes). */
    private static String invitationCode() {
        // Asks list_reg_codes through a signed-in main screen and takes the code of the first
        // entry. Any reply that is not a JSONObject, such as a failure code, fails the assertion
        // and shows the reply.
        BookMainActivity main = TestSupport.signedInMain();
        Object reply = TestSupport.<JSONObject>call(main, l -> Server.listRegCodes(main, l));
        assertTrue("list_reg_codes failed: " + reply, reply instanceof JSONObject);
        return ((JSONObject) reply).optJSONArray("codes").optJSONObject(0).optString("code");
    }
}
