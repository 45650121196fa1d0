/*
 * Tests how ActivityMainView starts up and holds the helpers that this package's sign-in and
 * sign-up tests share. Each test builds the activity and polls with TestSupport.waitFor until the
 * screen settles, either on visible 登录/注册 buttons or on a dialog. Some tests prepare state first:
 * a saved mail login written through PlistUtils or as a raw file, the package versionName changed
 * through the shadow package manager, or Request's private static encryptToken replaced by
 * reflection. keepToken and restoreToken wrap every test, so a replaced token does not carry into
 * the next one.
 */
package com.ixdano.wkw.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BaseAppCompatActivity;
import com.ixdano.wkw.model.AccountBundleEO;
import com.ixdano.wkw.net.Request;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.util.PlistUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start-up (ActivityMainView): handshake and version check, auto-login, else the 登录/注册 choice. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private Object savedToken;

    @Test
    public void nothingSavedEndsOnTheChoice() {
        ActivityMainView start = choice();
        // Once the choice shows, the loading image is gone.
        assertEquals(View.GONE, start.findViewById(R.id.iv_loading).getVisibility());
        // Each button is checked against the screen it starts, register first, then login.
        start.findViewById(R.id.btn_mainview_register).performClick();
        TestSupport.nextStarted(start, ActivityRegister.class);
        start.findViewById(R.id.btn_mainview_login).performClick();
        TestSupport.nextStarted(start, ActivityLogin.class);
    }

    @Test
    public void aRefusedSavedLoginShowsWhyAndEndsOnTheChoice() throws Exception {
        // A fresh, unregistered address is saved as the login, so start-up tries it, is refused,
        // and still ends on the choice that choice() waits for.
        new PlistUtils().putMailUserPlist("nobody" + System.nanoTime() + "@example.com", "secret1",
                RuntimeEnvironment.getApplication());
        choice();
        assertTrue(TestSupport.dialogText().contains("账号未注册"));
    }

    @Test
    public void anUnreadableSavedLoginEndsOnTheChoice() throws Exception {
        // Writes unparseable bytes at the saved mail login's path. The test passes if start-up
        // still reaches the choice instead of throwing.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Messages/MyPictures/mailUser.plist");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "not a plist".getBytes("UTF-8"));
        choice();
    }

    @Test
    public void mustUpgradeShowsItsDialogAndLogsNobodyIn() throws Exception {
        new PlistUtils().putMailUserPlist("nobody@example.com", "secret1", RuntimeEnvironment.getApplication());
        // An old versionName makes the version check demand an upgrade, even though a saved login
        // exists.
        appVersion("0.9");
        // The screen is built directly rather than through choice(), because its buttons never
        // become visible in this case.
        ActivityMainView start = Robolectric.buildActivity(ActivityMainView.class).setup().get();
        TestSupport.waitFor("the upgrade dialog", () -> TestSupport.dialogText().contains("发现版本更新，快去市场更新吧！"));
        // both of its buttons end the process (System.exit), so neither is pressed here
        assertEquals(View.INVISIBLE, start.findViewById(R.id.btn_mainview_login).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.iv_loading).getVisibility());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void aFailedHandshakeEndsOnTheChoice() {
        appVersion(null);   // the stand-in cannot read "版本 null.1" and refuses the handshake
        choice();
    }

    @Test
    public void anExpiredSessionSendsTheUserBackToStartUp() throws Exception {
        ActivityLogin login = loginScreen();
        // The token is replaced after the screen is open, so the handshake done during start-up
        // does not overwrite it.
        token().set(null, "0123456789abcdef".getBytes("UTF-8"));   // a key the server no longer knows
        type(login, R.id.et_login_name, "someone@example.com");
        type(login, R.id.et_login_pass, "secret1");
        login.findViewById(R.id.btn_login_login).performClick();
        // The refused session must bring the user back to ActivityMainView rather than leave them
        // on the sign-in screen.
        TestSupport.awaitStarted(login, ActivityMainView.class);
    }

    @Before
    public void keepToken() throws Exception {
        // encryptToken is static, so one test's change would otherwise stay in place for every
        // later test in the same JVM.
        savedToken = token().get(null);
    }

    @After
    public void restoreToken() throws Exception {
        token().set(null, savedToken);
    }

    /**
     * Returns the private static field with access enabled; the callers pass a null receiver
     * because the field is static.
     */
    private static Field token() throws Exception {
        Field field = Request.class.getDeclaredField("encryptToken");
        field.setAccessible(true);
        return field;
    }

    /**
     * Sets the versionName on the package info that Robolectric's package manager returns for the
     * app. Null is allowed and leaves the version unreadable.
     */
    private static void appVersion(String name) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = name;
    }

    // ---- shared by the tests of this package's sign-in and sign-up tests

    /** Start-up with nothing saved, until it shows the 登录/注册 choice. */
    static ActivityMainView choice() {
        ActivityMainView start = Robolectric.buildActivity(ActivityMainView.class).setup().get();
        // Polls until the login button is visible, then requires the register button to be visible
        // as well.
        TestSupport.waitFor("the start-up choice", () -> start.findViewById(R.id.btn_mainview_login).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, start.findViewById(R.id.btn_mainview_register).getVisibility());
        return start;
    }

    /** The sign-in screen, as the choice's 登录 opens it. */
    static ActivityLogin loginScreen() {
        ActivityMainView start = choice();
        start.findViewById(R.id.btn_mainview_login).performClick();
        return open(start, ActivityLogin.class);
    }

    /** Waits until the screen starts the given one, and starts it with that intent. */
    static <T extends Activity> T open(Activity from, Class<T> next) {
        Intent intent = TestSupport.awaitStarted(from, next);
        // Builds the next activity with the intent that was actually started, so its extras, such
        // as "data", reach the new screen.
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** A new mail account (password secret1), made with the app's reg_mail; returns the mail. */
    static String mailAccount(BaseAppCompatActivity on) {
        String mail = "login" + System.nanoTime() + "@example.com";
        // Calls reg_mail with the display name Signer, an empty fifth argument and the device
        // "device". A reply that is not an AccountBundleEO fails the test with the reply shown.
        Object reply = TestSupport.<AccountBundleEO>call(on, l -> Server.regMail(on, mail, "secret1", "Signer", "", "device", l));
        assertTrue("reg_mail failed: " + reply, reply instanceof AccountBundleEO);
        return mail;
    }

    /** The device's Android id, which a device has and Robolectric leaves unset. */
    static void deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    static void type(Activity on, int field, String text) {
        ((TextView) on.findViewById(field)).setText(text);
    }

    /**
     * Runs whatever the click posted to the paused main looper before the caller checks dialogs or
     * started activities. type does not idle, because setting text posts nothing these tests wait
     * on.
     */
    static void click(Activity on, int view) {
        on.findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog that shows the text. */
    static void awaitDialog(String text) {
        // dialogText is polled until it contains the text, so a dialog that appears later still
        // passes.
        TestSupport.waitFor("a dialog \"" + text + "\"", () -> TestSupport.dialogText().contains(text));
    }
}
