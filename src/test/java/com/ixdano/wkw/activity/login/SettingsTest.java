/*
 * Checks the settings section at drawer row 4: changing the nickname, the mail and the avatar.
 * After each change the test waits until the shared signed-in user object shows the server's
 * answer. That object is captured once in a static field and read again after every change, so the
 * tests depend on the app updating the same object in place.
 */
package com.ixdano.wkw.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BookMainActivity;
import com.ixdano.wkw.domain.user.UserLogin;
import com.ixdano.wkw.model.AccountBundleEO;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.util.ApplicationDataController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 我的 (SettingFragment, the drawer's last row): my nickname, mail and avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Read once when the class loads, so later reads see only changes made to this same object.
     */
    private static final UserLogin me = ApplicationDataController.getApplicationData.userLogin;

    @Test
    public void aNewNicknameShowsOnMyScreenAndOnMyCards() {
        BookMainActivity main = TestSupport.signedInMain();
        long loaded = System.currentTimeMillis();
        // Posts a check-in first, so the timeline has a card of this user whose name can change.
        ProfileTest.mark(main, 101, 600);
        ProfileTest.section(main, 4);
        String nickname = "新名字" + me.uid;
        field(main, R.id.et_setting_nickname).setText(nickname);
        main.findViewById(R.id.btn_setting_nickname).performClick();
        // The wait ends only when the local user's nickname equals the typed one, which means the
        // server's reply has been applied.
        TestSupport.waitFor("update_nickname", () -> nickname.equals(me.getNickname()));
        assertEquals(nickname, field(main, R.id.et_setting_nickname).getText().toString());

        TestSupport.waitFor("the timeline's 10 s cache", () -> System.currentTimeMillis() > loaded + 10500);
        ProfileTest.section(main, 0);
        TestSupport.waitFor("my card with the new nickname", () -> ProfileTest.card(main.getWindow().getDecorView(), nickname) != null);
    }

    @Test
    public void aNewMailShowsAndAMailOfAnotherAccountIsRefused() {
        BookMainActivity main = TestSupport.signedInMain();
        // mine is taken before any change, so the session can be restored with it.
        String mine = me.mail, taken = "other" + me.uid + "@example.com";
        // another account takes a mail; then the app's session is mine again
        TestSupport.<AccountBundleEO>call(main, l -> Server.regMail(main, taken, "secret1", "Other", "", "device", l));
        assertTrue(TestSupport.<AccountBundleEO>call(main, l -> Server.loginMail(main, mine, "secret1", l)) instanceof AccountBundleEO);
        ProfileTest.section(main, 4);
        String mail = "New" + me.uid + "@Example.com";
        field(main, R.id.et_setting_mail).setText(mail);
        main.findViewById(R.id.btn_setting_mail).performClick();
        // The mail comes back in lower case, so New…@Example.com is expected as new…@example.com,
        // both in the user object and in the field.
        TestSupport.waitFor("update_mail", () -> mail.toLowerCase().equals(me.mail));
        assertEquals(mail.toLowerCase(), field(main, R.id.et_setting_mail).getText().toString());

        field(main, R.id.et_setting_mail).setText(taken);
        main.findViewById(R.id.btn_setting_mail).performClick();
        TestSupport.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已被使用的邮箱地址"));
        // The refused change leaves the mail that was accepted earlier in place.
        assertEquals(mail.toLowerCase(), me.mail);
        // A fresh start-up must still reach the main screen, which shows the session survived the
        // refusal.
        TestSupport.awaitStarted(Robolectric.buildActivity(ActivityMainView.class).setup().get(), BookMainActivity.class);
    }

    @Test
    public void aPhotoFromTheGalleryBecomesMyAvatar() {
        BookMainActivity main = TestSupport.signedInMain();
        ProfileTest.section(main, 4);
        main.findViewById(R.id.iv_setting_head).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The content URI is registered with the shadow resolver, so opening it yields a generated
        // 1200×900 blue JPEG as the picked photo.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // Delivers the pick result the way onActivityResult receives it, with the photo's URI as
        // its data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // Success is judged by the head URL turning into an http address.
        TestSupport.waitFor("upload_head", () -> me.getHeadurl() != null && me.getHeadurl().startsWith("http"));
    }

    private static EditText field(BookMainActivity main, int id) {
        return (EditText) main.findViewById(id);
    }
}
