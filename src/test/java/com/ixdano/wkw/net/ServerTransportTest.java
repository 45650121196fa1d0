/*
 * Calls net.Server directly, without screens, and collects each asynchronous reply in an Outcome
 * whose await drives Robolectric's main looper. Every test starts with handshake, which fetches
 * the token and checks the version result and the server clock. signUp chains requestMobileCode,
 * resetPassword and loginMobile, so later calls run on a logged-in session. Random mobile numbers
 * keep each test's account apart from earlier runs.
 */
package com.ixdano.wkw.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixdano.wkw.activity.book.BaseAppCompatActivity;
import com.ixdano.wkw.model.AccountBundleEO;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The app's own net.Server and Request against the loopback stand-in backend: the RSA token
 * handshake, AES-encrypted calls that the backend decrypts and answers, and error codes the
 * screens handle.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTransportTest {

    static {
        // Under surefire the listener standin.StartStandIn has done this already; run alone (from
        // an IDE) the test starts the stand-in itself, before Request and KeyStore read wkw.server.
        StandInServer.ensureStarted();
    }

    /**
     * The activity is only built, not set up, and serves as the owner the ResultListeners are
     * created with.
     */
    private BaseAppCompatActivity target;

    /** What a ResultListener was handed: a result, or a failure code. */
    private static final class Outcome<T> {
        /**
         * Stays null until a reply arrives. A success is wrapped in a one-element array, so a null
         * result differs both from no reply and from an Integer failure code.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        ResultListener<T> listener(BaseAppCompatActivity target) {
            return new ResultListener<T>(target) {
                @Override
                public void onSucc(T result) {
                    value.set(new Object[] {result});
                }

                @Override
                public void onFail(int code) {
                    value.set(code);
                }
            };
        }

        /** Runs the main looper until the reply arrives; the result (which may be null), or fails with the code. */
        @SuppressWarnings("unchecked")
        T result() throws InterruptedException {
            Object v = await();
            // A failure code turns into an assertion error naming the code, so a test expecting
            // success fails with a clear message.
            if (v instanceof Integer) throw new AssertionError("request failed with code " + v);
            return (T) ((Object[]) v)[0];
        }

        int failure() throws InterruptedException {
            Object v = await();
            // The opposite check to result: a success here is the error, and the message shows the
            // unexpected result.
            if (!(v instanceof Integer)) throw new AssertionError("request succeeded: " + ((Object[]) v)[0]);
            return (Integer) v;
        }

        private Object await() throws InterruptedException {
            // The deadline is 20000 ms. Each pass runs the callbacks posted to the main looper,
            // then sleeps 10 ms so the network threads can get on.
            long end = System.currentTimeMillis() + 20000;
            while (value.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull("no reply within 20 s", value.get());
            return value.get();
        }
    }

    @Before
    public void handshake() throws Exception {
        // Built but not set up, so no lifecycle code runs before the handshake.
        target = Robolectric.buildActivity(BaseAppCompatActivity.class).get();
        Outcome<Server.TokenResult> token = new Outcome<>();
        // The version sent is "1.0", and the backend must answer OK for it.
        Server.getToken(target, "1.0", token.listener(target));
        Server.TokenResult result = token.result();
        assertEquals(Server.VersionResult.OK, result.versionResult);
        // The server clock has to be within 60000 ms of this machine's clock.
        assertTrue("server time is now", Math.abs(result.serverTime.getMillis() - System.currentTimeMillis()) < 60000);
    }

    private static String newMobile() {
        // Appends eight zero-padded digits to 139. For example, nextInt giving 42 becomes
        // 13900000042, always 11 digits long.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    private String requestCode(String mobile) throws Exception {
        Outcome<Server.MobileCodeResult> code = new Outcome<>();
        Server.requestMobileCode(target, mobile, code.listener(target));
        String c = code.result().code;
        assertNotNull(c);
        return c;
    }

    private void login(String mobile, String password, Outcome<AccountBundleEO> out) {
        Server.loginMobile(target, mobile, password, out.listener(target));
    }

    /** The screens' mobile sign-up: a code, a password set with it, then the login. */
    private AccountBundleEO signUp(String mobile, String password) throws Exception {
        Outcome<Void> reset = new Outcome<>();
        // Setting the password with a fresh code is what creates the account on a new number. The
        // reply carries no value, so the result must be null.
        Server.resetPassword(target, mobile, requestCode(mobile), password, reset.listener(target));
        assertNull(reset.result());
        Outcome<AccountBundleEO> login = new Outcome<>();
        login(mobile, password, login);
        return login.result();
    }

    @Test
    public void encryptedCallsSignUpAndLogIn() throws Exception {
        String mobile = newMobile();
        AccountBundleEO bundle = signUp(mobile, "secret-1");
        assertEquals(mobile, bundle.getAccount().mobile);
        assertTrue(bundle.getAccount().accountId > 0);
        assertNotNull(bundle.getLoginTime());
    }

    @Test
    public void aCallWithoutATokenIsSentOnceTheHandshakeAnswers() throws Exception {
        // As after a failed handshake: the next call fetches a token first, then goes out.
        Request.setEncryptToken(null);
        requestCode(newMobile());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String mobile = newMobile();
        signUp(mobile, "secret-2");

        Outcome<AccountBundleEO> login = new Outcome<>();
        login(mobile, "secret-3", login);
        // The failure code must be exactly ServerError.PASSWORD_ERROR, not just any refusal.
        assertEquals(ServerError.PASSWORD_ERROR, login.failure());
    }

    @Test
    public void uploadedImageIsServedBack() throws Exception {
        // Uploading needs a logged-in session, so the test signs up a new number first.
        signUp(newMobile(), "secret-5");
        byte[] data = new byte[5000];
        new Random().nextBytes(data);
        File file = File.createTempFile("upload", ".jpg");
        file.deleteOnExit();
        Files.write(file.toPath(), data);

        Outcome<JSONObject> upload = new Outcome<>();
        Server.uploadImg(target, file.getPath(), upload.listener(target));
        JSONObject image = upload.result().getJSONObject("image");
        // The backend returns the image id as a string, which must parse to a positive number. The
        // bytes downloaded from large_url must equal the 5000 random bytes that were sent.
        assertTrue(Long.parseLong(image.getString("iid_str")) > 0);
        try (InputStream in = new URL(image.getString("large_url")).openStream()) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }

    @Test
    public void expiredCodeIsRefused() throws Exception {
        // The code lifetime is shortened through a system property: only a stand-in in this JVM sees it.
        assumeTrue(Boolean.getBoolean("wkw.server.inProcess"));
        String mobile = newMobile();
        // The property is set only around the code request and cleared in finally, so later
        // requests get the normal lifetime even if this one fails.
        System.setProperty("wkw.server.codeSeconds", "1");
        String code;
        try {
            code = requestCode(mobile);
        } finally {
            System.clearProperty("wkw.server.codeSeconds");
        }
        // 1200 ms is longer than the one-second lifetime, so the code has expired when it is used.
        Thread.sleep(1200);

        Outcome<Void> reset = new Outcome<>();
        Server.resetPassword(target, mobile, code, "secret-4", reset.listener(target));
        assertEquals(ServerError.MOBILECODE_ILLEGAL, reset.failure());
    }
}
