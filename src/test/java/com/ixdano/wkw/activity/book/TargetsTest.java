/*
 * Exercises the targets tab of a user's profile screen: opening it for the signed-in user or for
 * another user, adding a target through the two-level chooser, refusing a duplicate or a fourth
 * target, and removing one before opening the remaining target's detail. Each test signs in with
 * TestSupport and seeds server state directly through Server.setTarget or TargetDetailTest
 * helpers. It then builds ActivityCharts with targetsTab and drives it by menu items and row taps.
 * Robolectric only queues the intents the app starts, so each next screen is built from the queued
 * intent, and results are awaited by polling the screen text.
 */
package com.ixdano.wkw.activity.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.ActivityCharts;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.util.ApplicationDataController;

import java.util.Collections;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TargetsTest {

    /** A user's profile as an avatar tap opens it, on its "用户目标" / "TA的目标" tab. */
    static ActivityCharts targetsTab(long uid) {
        // The uid extra decides whose targets load and whether editing is offered; the nickname
        // value is arbitrary here.
        Intent intent = new Intent().putExtra("uid", uid).putExtra("nickname", "someone");
        ActivityCharts charts = Robolectric.buildActivity(ActivityCharts.class, intent).setup().get();
        // The view with id two is the targets tab; idling the main looper afterwards lets the tab
        // switch finish before the caller reads the screen.
        charts.findViewById(R.id.two).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The start queue is drained here so that a later nextStarted call in the test sees only
        // what the targets tab itself launched.
        forgetStarted(charts);
        return charts;
    }

    /** Drops the starts of earlier screens (Robolectric keeps one queue for the whole app). */
    static void forgetStarted(Activity any) {
        // Each getNextStartedActivity call removes one entry, so the empty body is enough: the
        // loop pops entries until the queue returns null.
        while (shadowOf(any).getNextStartedActivity() != null) {
        }
    }

    static long me() {
        // Reads the global login that signedInMain fills in, so it is only meaningful after
        // signing in.
        return ApplicationDataController.getApplicationData.userLogin.uid;
    }

    @Test
    public void addATargetFromTheTreeAndSeeItInMyList() {
        // The returned screen is not needed; signing in is what sets the login that me() reads.
        TestSupport.signedInMain();
        ActivityCharts mine = targetsTab(me());
        assertTrue(TestSupport.screen(mine).contains("用户目标"));
        // clickMenuItem returns true only when the item is present and handled, so this also
        // checks that the add option exists on one's own tab.
        assertTrue(shadowOf(mine).clickMenuItem(R.id.action_addtarget));
        Intent choose = TestSupport.nextStarted(mine, TargetChooseExamTypeActivity.class);
        TargetChooseExamTypeActivity kinds = Robolectric.buildActivity(TargetChooseExamTypeActivity.class, choose).setup().get();
        TestSupport.tapRow(kinds, "英语考试");
        Intent sub = TestSupport.nextStarted(kinds, TargetChooseEnglishExamTypeActivity.class);
        // The category row passes this path to the English chooser, so it pins which subtree of
        // exams is listed.
        assertEquals("/english", sub.getStringExtra("path"));
        TargetChooseEnglishExamTypeActivity exams = Robolectric.buildActivity(TargetChooseEnglishExamTypeActivity.class, sub).setup().get();
        TestSupport.tapRow(exams, "大学英语六级");
        // Choosing a leaf finishes both chooser levels at once, which returns the user to the
        // profile screen.
        assertTrue(exams.isFinishing());
        assertTrue(kinds.isFinishing());
        // The new target reaches the list only after the server replies, so the check polls
        // instead of asserting at once.
        TestSupport.waitFor("the new target in my list", () -> TestSupport.screen(mine).contains("大学英语六级"));
    }

    /** The add-target menu of my targets, then 英语考试: the English exams to choose from. */
    private static TargetChooseEnglishExamTypeActivity englishExams(ActivityCharts mine) {
        shadowOf(mine).clickMenuItem(R.id.action_addtarget);
        // Each chooser level is built from the intent its parent queued, so this chain follows the
        // same path that a user's taps would start.
        TargetChooseExamTypeActivity kinds = Robolectric.buildActivity(TargetChooseExamTypeActivity.class,
                TestSupport.nextStarted(mine, TargetChooseExamTypeActivity.class)).setup().get();
        TestSupport.tapRow(kinds, "英语考试");
        return Robolectric.buildActivity(TargetChooseEnglishExamTypeActivity.class,
                TestSupport.nextStarted(kinds, TargetChooseEnglishExamTypeActivity.class)).setup().get();
    }

    @Test
    public void aTargetAddedAgainShowsItsEarlierCheckIns() {
        BookMainActivity main = TestSupport.signedInMain();
        TargetDetailTest.marks(main, 2, 2);   // two check-ins on one book today for 大学英语六级
        // The target is set with a final argument of 1, where the other tests pass 0; unlike the
        // refusal test, the chooser then accepts the same exam again.
        assertTrue(TestSupport.<JSONObject>call(main, l -> Server.setTarget(main, 2, "", 1, l)) instanceof JSONObject);
        ActivityCharts mine = targetsTab(me());
        TargetChooseEnglishExamTypeActivity exams = englishExams(mine);
        TestSupport.tapRow(exams, "大学英语六级");
        // The whole card block is matched, so the title, the one-day streak, the one tool and the
        // two check-ins seeded above must appear together and in this order.
        TestSupport.waitFor("the target with its check-ins", () -> TestSupport.screen(mine)
                .contains("[text] 大学英语六级\n[text] 连续打卡 1 天\n[text] 使用工具 1 个\n[text] 完成打卡 2 次\n"));
    }

    @Test
    public void aTargetAlreadyChosenIsRefused() {
        BookMainActivity main = TestSupport.signedInMain();
        assertTrue(TestSupport.<JSONObject>call(main, l -> Server.setTarget(main, 2, "", 0, l)) instanceof JSONObject);
        ActivityCharts mine = targetsTab(me());
        // Waiting for the existing target first makes sure the screen knows about it before the
        // chooser is opened.
        TestSupport.waitFor("my target", () -> TestSupport.screen(mine).contains("大学英语六级"));
        TargetChooseEnglishExamTypeActivity exams = englishExams(mine);
        TestSupport.tapRow(exams, "大学英语六级");
        assertTrue(TestSupport.dialogText().contains("目标已存在"));
        // The refusal leaves the chooser open, so another exam can be picked in place without
        // reopening the menu.
        assertFalse(exams.isFinishing());
        TestSupport.tapRow(exams, "大学英语四级");
        assertTrue(exams.isFinishing());
        TestSupport.waitFor("the second target", () -> TestSupport.screen(mine).contains("大学英语四级"));
    }

    @Test
    public void atThreeTargetsTheChooserStaysShut() {
        BookMainActivity main = TestSupport.signedInMain();
        // Targets 1 to 3 are set in turn; t copies the loop variable because a lambda may only
        // capture an effectively final local.
        for (long tid = 1; tid <= 3; tid++) {
            long t = tid;
            assertTrue(TestSupport.<JSONObject>call(main, l -> Server.setTarget(main, t, "", 0, l)) instanceof JSONObject);
        }
        ActivityCharts mine = targetsTab(me());
        // The tests use 考研英语 as the title of tid 3, so its appearance means all three targets have
        // loaded.
        TestSupport.waitFor("three targets", () -> TestSupport.screen(mine).contains("考研英语"));
        shadowOf(mine).clickMenuItem(R.id.action_addtarget);
        assertTrue(TestSupport.dialogText().contains(mine.getString(R.string.error_add_target_too_much)));
        // A null here proves that the limit stops the chooser from being started, not just that a
        // dialog appeared alongside it.
        assertNull(shadowOf(mine).getNextStartedActivity());
    }

    @Test
    public void removeATargetAndOpenAnother() {
        BookMainActivity main = TestSupport.signedInMain();
        assertTrue(TestSupport.<JSONObject>call(main, l -> Server.setTarget(main, 1, "", 0, l)) instanceof JSONObject);
        assertTrue(TestSupport.<JSONObject>call(main, l -> Server.setTarget(main, 2, "", 0, l)) instanceof JSONObject);
        ActivityCharts mine = targetsTab(me());
        TestSupport.waitFor("two targets", () -> TestSupport.screen(mine).contains("大学英语六级"));
        // The delete buttons stay hidden until the delete menu item switches the list into its
        // edit mode.
        assertFalse(TestSupport.screen(mine).contains("[button] 删除"));
        shadowOf(mine).clickMenuItem(R.id.action_deletetarget);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.screen(mine).contains("[button] 删除"));
        // rowOf climbs from the matched title to its list row, so the delete button pressed
        // belongs to that target and not to another row.
        View row = TestSupport.rowOf(TestSupport.find(mine.getWindow().getDecorView(), "大学英语四级"));
        row.findViewById(R.id.delete_button).performClick();
        TestSupport.waitFor("the list without it", () -> !TestSupport.screen(mine).contains("大学英语四级") && TestSupport.screen(mine).contains("大学英语六级"));
        // Edit mode ends once the removal is done, so the buttons are hidden again without another
        // menu tap.
        assertFalse(TestSupport.screen(mine).contains("[button] 删除"));
        // the signed-in user's targets (the timeline's filter, the check-in form's choice) are the ones left
        assertEquals(Collections.singletonList("大学英语六级"), ApplicationDataController.getApplicationData.userLogin.targets
                .stream().map(t -> t.title).collect(Collectors.toList()));

        // Outside edit mode a row tap opens the detail screen; tid 2 is the target set at the
        // start of the test.
        TestSupport.tapRow(mine, "大学英语六级");
        Intent detail = TestSupport.nextStarted(mine, TargetDetailsActivity.class);
        assertEquals("大学英语六级", detail.getStringExtra("name"));
        assertEquals(2L, detail.getLongExtra("tid", 0));
        assertEquals(me(), detail.getLongExtra("uid", 0));
    }

    @Test
    public void anotherUsersTargetsCannotBeChanged() {
        long other = TargetDetailTest.otherUser(TestSupport.signedInMain(), 3, 0);
        ActivityCharts theirs = targetsTab(other);
        TestSupport.waitFor("their target", () -> TestSupport.screen(theirs).contains("考研英语"));
        String screen = TestSupport.screen(theirs);
        assertTrue(screen.contains("TA的目标"));
        // Another user's tab carries a different title and no add option, which is all this test
        // checks.
        assertFalse(screen.contains("添加目标"));
    }
}
