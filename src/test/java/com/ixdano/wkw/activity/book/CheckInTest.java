/*
 * Drives the check-in form the way a user reaches it, then looks for the posted mark where the app
 * reads it back. The static helpers build that path in order: signedInWithTargetAndBook puts a
 * target and a book on the account and restarts through the login screen, and openForm goes
 * through the toolkit to the book. The book test then fills the form, picks and edits a photo, and
 * submits it from the add menu item. The task test posts the earlier step's mark itself, opens the
 * task detail and follows its step button to the form. Robolectric only records started
 * activities, so each next screen is built from the recorded intent.
 */
package com.ixdano.wkw.activity.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.chat.TaskDetailActivity;
import com.ixdano.wkw.activity.login.ActivityMainView;
import com.ixdano.wkw.enums.NewObjectType;
import com.ixdano.wkw.enums.TimelineType;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.util.ApplicationDataController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import de.greenrobot.event.EventBus;

import us.pinguo.edit.sdk.PGEditActivity;

/** Posting a check-in from the form, for a book in use and for a group task step. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CheckInTest {

    /** A book in use, text, a target and a gallery photo through the editor; the mark shows on the target's timeline. */
    @Test
    public void bookCheckInWithPhotoShowsOnTheTargetTimeline() {
        // The account has to carry target 1 and book 101 on its login, because openForm looks for
        // that book among the books in use.
        BookMainActivity main = signedInWithTargetAndBook();
        BookCheckInActivity form = openForm(main);
        ((TextView) form.findViewById(R.id.tv_content)).setText("第三章读完了");
        // The test expects spinner row 1 to be target 1, whose timeline is opened by its label
        // further down; with another row the mark would not show there.
        chooseTarget(form);
        // imageView9 offers the photo sources, and the next click takes the gallery entry; the
        // ACTION_PICK check confirms the form went the gallery way and not to the camera.
        form.findViewById(R.id.imageView9).performClick();
        click(form, "从已有照片选择");
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked file goes back as the result's data URI with RESULT_OK, and the form is
        // expected to start the image editor next, which edit then consumes, so these two steps
        // cannot be swapped.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(form, "picked.jpg"))));
        edit(form);
        // The test takes a visible imageView11 as the sign that the edited photo reached the form.
        assertEquals(View.VISIBLE, form.findViewById(R.id.imageView11).getVisibility());

        shadowOf(form).clickMenuItem(R.id.action_add);
        TestSupport.waitFor("the form to close", form::isFinishing);
        // menu1 belongs to main's timeline section, so its presence shows main is back on the
        // timeline after the form closed.
        TestSupport.waitFor("the timeline", () -> main.findViewById(R.id.menu1) != null);
        // The main timeline may still answer from the app's 10 s cache; the target's own timeline is asked afresh.
        FloatingActionMenu menu = (FloatingActionMenu) main.findViewById(R.id.menu1);
        // Opening without animation lets the buttons be clicked at once.
        menu.open(false);
        // Every child is checked and only the button labelled with the target's name is clicked;
        // if none matches, nothing is clicked and the wait below times out.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View b = menu.getChildAt(i);
            if (b instanceof FloatingActionButton && "大学英语四级".equals(((FloatingActionButton) b).getLabelText())) {
                b.performClick();
            }
        }
        TestSupport.waitFor("the mark on the timeline", () -> TestSupport.screen(main).contains("第三章读完了"));
        // The preview being visible shows the photo was posted with the mark.
        assertEquals(View.VISIBLE, main.findViewById(R.id.comment_imagePreview).getVisibility());
    }

    /** The app step of a group task (its book step done), checked in from the task detail, then shown as done there. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void taskCheckInForAnAppStepUnlocksTheNextStep() {
        // The test posts this mark first as the task's done book step; the locked hint asserted
        // below shows the step after the app step is still closed.
        BookMainActivity main = TestSupport.signedInMain();
        call(main, r -> Server.submitMark(main, 51, 701, 0, "", 0, "", "词汇第一天", "", r));
        Intent task = new Intent(main, TaskDetailActivity.class).putExtra("name", "30 天单词计划").putExtra("taskid", 601L)
                .putExtra("isStart", true).putExtra("position", 0).putExtra("gid", 501L);
        TaskDetailActivity detail = TimelineTest.start(TaskDetailActivity.class, task);
        TestSupport.waitFor("the steps", () -> TestSupport.screen(detail).contains("第二阶段：应用背词"));
        assertTrue(TestSupport.screen(detail).contains("打卡上一条线索，立即解锁！"));
        ListView steps = (ListView) detail.findViewById(R.id.listView);
        // ListView.getChildAt only reaches rows that are laid out, which is why this test runs on
        // an h2000dp screen; child 2 is the app step, and its tv_chick button starts the form.
        steps.getChildAt(2).findViewById(R.id.tv_chick).performClick();

        Intent started = TestSupport.nextStarted(detail, BookCheckInActivity.class);
        // The test pins the type extra that the step button sends to the form.
        assertEquals(4, started.getIntExtra("type", 0));
        BookCheckInActivity form = TimelineTest.start(BookCheckInActivity.class, started);
        ((TextView) form.findViewById(R.id.tv_content)).setText("应用里复习了 50 个词");
        shadowOf(form).clickMenuItem(R.id.action_add);
        TestSupport.waitFor("the form to close", form::isFinishing);
        long uid = ApplicationDataController.getApplicationData.userLogin.uid;   // the mark keeps the task's target 大学英语四级
        // The user's marks are listed through the server, and the first one must have tid 1 even
        // though the form's target spinner was never touched.
        assertEquals(1L, call(form, r -> Server.listMarks(form, TimelineType.USER, uid, 0L, 26, 0, r)).optJSONArray("marks").optJSONObject(0).optLong("tid"));
        // The detail is expected to drop the locked hint once the mark is in, which shows the next
        // step opened.
        TestSupport.waitFor("the third step unlocked", () -> !TestSupport.screen(detail).contains("打卡上一条线索，立即解锁！"));
    }

    @After
    public void closeScreens() {
        // Uses TimelineTest's teardown so this class closes its screens the same way TimelineTest
        // does.
        new TimelineTest().closeScreens();
    }

    // --- the screens before the form, as the app joins them

    /** A new account with target 1 and book 101 in use, logged in again by the app's start-up so its login carries them. */
    static BookMainActivity signedInWithTargetAndBook() {
        BookMainActivity first = TestSupport.signedInMain();
        // These two requests change the account on the server; the restart below is what brings
        // them into the app's login.
        call(first, r -> Server.setTarget(first, 1L, "", 0, r));
        call(first, r -> Server.followBook(first, NewObjectType.BOOK, 101L, r));
        // ActivityMainView is started fresh and is expected to start BookMainActivity; that
        // recorded intent builds the main screen the tests use.
        Intent again = TestSupport.awaitStarted(TimelineTest.start(ActivityMainView.class, null), BookMainActivity.class);
        return TimelineTest.start(BookMainActivity.class, again);
    }

    /** "工具包", then a tap on the book in use. */
    static BookCheckInActivity openForm(BookMainActivity main) {
        // The drawer callback is called directly with index 3 instead of going through the drawer
        // list.
        main.onNavigationDrawerItemSelected(3);
        // The in-use list loads from the server, so the click waits for the book's title to be on
        // screen.
        TestSupport.waitFor("the books in use", () -> TestSupport.screen(main).contains("四级词汇精讲"));
        click(main, "四级词汇精讲");
        Intent form = TestSupport.awaitStarted(main, BookCheckInActivity.class);
        return TimelineTest.start(BookCheckInActivity.class, form);
    }

    static void chooseTarget(BookCheckInActivity form) {
        ((com.rey.material.widget.Spinner) form.findViewById(R.id.spinner)).setSelection(1);
    }

    /** A photo file, as the gallery or the camera leaves it. */
    static File photo(Activity on, String name) {
        File file = new File(on.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds a real 40 by 30 JPEG at quality 90, so any code that decodes the
            // picked file gets a valid image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // An IOException becomes an AssertionError so the test fails at once and callers need
            // no throws clause.
            throw new AssertionError(e);
        }
        return file;
    }

    /** Runs the image editor the form started and hands its answer back to the form's screen. */
    static void edit(BookCheckInActivity form) {
        ShadowActivity.IntentForResult edit = shadowOf(form).getNextStartedActivityForResult();
        assertNotNull("the editor was not started", edit);
        // The request code is pinned, so the form's result handling for the editor must keep using
        // 50016.
        assertEquals(50016, edit.requestCode);
        // The editor is only created, not resumed; whatever result it sets there is what goes back
        // to the form.
        PGEditActivity editor = Robolectric.buildActivity(PGEditActivity.class, edit.intent).create().get();
        // The result is delivered under the editor's own recorded intent, so it lands on the
        // request that started it.
        shadowOf(form).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Clicks the first shown view with the text, or the nearest parent (or list row) that takes clicks. */
    static void click(Activity on, String text) {
        // Idling the main looper first runs pending posts such as dialogs and list layouts, so
        // freshly shown text can be found.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View v = TestSupport.find(on.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " on\n" + TestSupport.screen(on), v);
        // The walk climbs from the text's view until it finds a click listener or reaches a direct
        // child of an AdapterView, which is a list row.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            // A row is clicked through its AdapterView at its own position, so the list's item
            // listener runs as on a tap; the id passed is 0.
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        }
    }

    /** A request that a screen before this one makes; fails unless it succeeds, and returns its reply. */
    static JSONObject call(BaseAppCompatActivity on, Consumer<ResultListener<JSONObject>> request) {
        Object reply = TestSupport.call(on, request);
        // Any reply that is not a JSONObject counts as a failure, and the message prints it.
        assertTrue("failed with " + reply, reply instanceof JSONObject);
        return (JSONObject) reply;
    }
}
