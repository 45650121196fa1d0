/*
 * Robolectric tests of the check-in form. Each starts from CheckInTest's signed-in user with a
 * target and a book, and CheckInTest closes the screens afterwards. Two tests show the form
 * refusing input and staying open, for text that is too long and for a missing target. The third
 * takes a camera photo, removes it, submits, and reads the user's marks back from the server to
 * confirm no image went with the mark.
 */
package com.ixdano.wkw.activity.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.enums.TimelineType;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.util.ApplicationDataController;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The check-in form's rules: what it refuses before sending, and what it sends. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CheckInFormTest {

    @After
    public void closeScreens() {
        new CheckInTest().closeScreens();
    }

    @Test
    public void textOver140CharactersIsRefused() {
        BookCheckInActivity form = CheckInTest.openForm(CheckInTest.signedInWithTargetAndBook());
        CheckInTest.chooseTarget(form);
        TextView text = (TextView) form.findViewById(R.id.tv_content);
        // new char[141] holds 141 NUL characters; replacing them gives a text one character over
        // the limit.
        text.setText(new String(new char[141]).replace('\0', '读'));
        shadowOf(form).clickMenuItem(R.id.action_add);
        // Idling lets anything posted by the menu click run before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("输入内容太长了", String.valueOf(text.getError()));
        // The form staying open shows that nothing was sent.
        assertFalse(form.isFinishing());
    }

    @Test
    public void aMarkOutsideATaskNeedsATarget() {
        BookCheckInActivity form = CheckInTest.openForm(CheckInTest.signedInWithTargetAndBook());
        ((TextView) form.findViewById(R.id.tv_content)).setText("没选目标");
        shadowOf(form).clickMenuItem(R.id.action_add);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // This refusal is shown as a toast, not as an error on the text field.
        assertEquals("请选择目标", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /** A camera photo reaches the editor and the preview; removed again, the mark goes without it. */
    @Test
    public void aRemovedCameraPhotoIsNotSent() throws Exception {
        BookCheckInActivity form = CheckInTest.openForm(CheckInTest.signedInWithTargetAndBook());
        ((TextView) form.findViewById(R.id.tv_content)).setText("拍了一页");
        CheckInTest.chooseTarget(form);
        // The image control opens a chooser, and its camera entry starts the capture for a result.
        form.findViewById(R.id.imageView9).performClick();
        CheckInTest.click(form, "打开照相机");
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The form chooses the output file; the test writes a picture there, as the camera would.
        File shot = new File(((android.net.Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(CheckInTest.photo(form, "shot.jpg").toPath(), shot.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // No data intent is passed, since with EXTRA_OUTPUT the picture is read from the file.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        CheckInTest.edit(form);
        View remove = form.findViewById(R.id.imageView11);
        // A visible remove control shows that the photo reached the preview.
        assertEquals(View.VISIBLE, remove.getVisibility());

        remove.performClick();
        assertEquals(View.GONE, remove.getVisibility());
        shadowOf(form).clickMenuItem(R.id.action_add);
        TestSupport.waitFor("the form to close", form::isFinishing);
        // The signed-in user's id selects that user's own timeline.
        long uid = ApplicationDataController.getApplicationData.userLogin.uid;
        JSONArray marks = CheckInTest.call(form, r -> Server.listMarks(form, TimelineType.USER, uid, 0L, 26, 0, r)).getJSONArray("marks");
        // A new user has only this mark, so exactly one is expected.
        assertEquals(1, marks.length());
        assertEquals("拍了一页", marks.getJSONObject(0).getString("comment"));
        // An empty imgs array shows the removed photo was not uploaded with the mark.
        assertEquals(0, marks.getJSONObject(0).getJSONArray("imgs").length());
    }
}
