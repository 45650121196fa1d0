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

import com.ixdano.wkw.Jobs;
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
        Intent intent = new Intent().putExtra("uid", uid).putExtra("nickname", "someone");
        ActivityCharts charts = Robolectric.buildActivity(ActivityCharts.class, intent).setup().get();
        charts.findViewById(R.id.two).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        forgetStarted(charts);
        return charts;
    }

    /** Drops the starts of earlier screens (Robolectric keeps one queue for the whole app). */
    static void forgetStarted(Activity any) {
        while (shadowOf(any).getNextStartedActivity() != null) {
        }
    }

    static long me() {
        return ApplicationDataController.getApplicationData.userLogin.uid;
    }

    @Test
    public void addATargetFromTheTreeAndSeeItInMyList() {
        Jobs.signedInMain();
        ActivityCharts mine = targetsTab(me());
        assertTrue(Jobs.screen(mine).contains("用户目标"));
        assertTrue(shadowOf(mine).clickMenuItem(R.id.action_addtarget));
        Intent choose = Jobs.nextStarted(mine, TargetChooseExamTypeActivity.class);
        TargetChooseExamTypeActivity kinds = Robolectric.buildActivity(TargetChooseExamTypeActivity.class, choose).setup().get();
        Jobs.tapRow(kinds, "英语考试");
        Intent sub = Jobs.nextStarted(kinds, TargetChooseEnglishExamTypeActivity.class);
        assertEquals("/english", sub.getStringExtra("path"));
        TargetChooseEnglishExamTypeActivity exams = Robolectric.buildActivity(TargetChooseEnglishExamTypeActivity.class, sub).setup().get();
        Jobs.tapRow(exams, "大学英语六级");
        assertTrue(exams.isFinishing());
        assertTrue(kinds.isFinishing());
        Jobs.waitFor("the new target in my list", () -> Jobs.screen(mine).contains("大学英语六级"));
    }

    @Test
    public void aTargetAddedAgainShowsItsEarlierCheckIns() {
        BookMainActivity main = Jobs.signedInMain();
        TargetDetailTest.marks(main, 2, 2);   // two check-ins on one book today for 大学英语六级
        assertTrue(Jobs.<JSONObject>call(main, l -> Server.setTarget(main, 2, "", 1, l)) instanceof JSONObject);
        ActivityCharts mine = targetsTab(me());
        shadowOf(mine).clickMenuItem(R.id.action_addtarget);
        TargetChooseExamTypeActivity kinds = Robolectric.buildActivity(TargetChooseExamTypeActivity.class,
                Jobs.nextStarted(mine, TargetChooseExamTypeActivity.class)).setup().get();
        Jobs.tapRow(kinds, "英语考试");
        TargetChooseEnglishExamTypeActivity exams = Robolectric.buildActivity(TargetChooseEnglishExamTypeActivity.class,
                Jobs.nextStarted(kinds, TargetChooseEnglishExamTypeActivity.class)).setup().get();
        Jobs.tapRow(exams, "大学英语六级");
        Jobs.waitFor("the target with its check-ins", () -> Jobs.screen(mine)
                .contains("[text] 大学英语六级\n[text] 连续打卡 1 天\n[text] 使用工具 1 个\n[text] 完成打卡 2 次\n"));
    }

    @Test
    public void aTargetAlreadyChosenIsRefused() {
        BookMainActivity main = Jobs.signedInMain();
        assertTrue(Jobs.<JSONObject>call(main, l -> Server.setTarget(main, 2, "", 0, l)) instanceof JSONObject);
        ActivityCharts mine = targetsTab(me());
        Jobs.waitFor("my target", () -> Jobs.screen(mine).contains("大学英语六级"));
        shadowOf(mine).clickMenuItem(R.id.action_addtarget);
        TargetChooseExamTypeActivity kinds = Robolectric.buildActivity(TargetChooseExamTypeActivity.class,
                Jobs.nextStarted(mine, TargetChooseExamTypeActivity.class)).setup().get();
        Jobs.tapRow(kinds, "英语考试");
        TargetChooseEnglishExamTypeActivity exams = Robolectric.buildActivity(TargetChooseEnglishExamTypeActivity.class,
                Jobs.nextStarted(kinds, TargetChooseEnglishExamTypeActivity.class)).setup().get();
        Jobs.tapRow(exams, "大学英语六级");
        assertTrue(Jobs.dialogText().contains("目标已存在"));
        assertFalse(exams.isFinishing());
        Jobs.tapRow(exams, "大学英语四级");
        assertTrue(exams.isFinishing());
        Jobs.waitFor("the second target", () -> Jobs.screen(mine).contains("大学英语四级"));
    }

    @Test
    public void atThreeTargetsTheChooserStaysShut() {
        BookMainActivity main = Jobs.signedInMain();
        for (long tid = 1; tid <= 3; tid++) {
            long t = tid;
            assertTrue(Jobs.<JSONObject>call(main, l -> Server.setTarget(main, t, "", 0, l)) instanceof JSONObject);
        }
        ActivityCharts mine = targetsTab(me());
        Jobs.waitFor("three targets", () -> Jobs.screen(mine).contains("考研英语"));
        shadowOf(mine).clickMenuItem(R.id.action_addtarget);
        assertTrue(Jobs.dialogText().contains(mine.getString(R.string.error_add_target_too_much)));
        assertNull(shadowOf(mine).getNextStartedActivity());
    }

    @Test
    public void removeATargetAndOpenAnother() {
        BookMainActivity main = Jobs.signedInMain();
        assertTrue(Jobs.<JSONObject>call(main, l -> Server.setTarget(main, 1, "", 0, l)) instanceof JSONObject);
        assertTrue(Jobs.<JSONObject>call(main, l -> Server.setTarget(main, 2, "", 0, l)) instanceof JSONObject);
        ActivityCharts mine = targetsTab(me());
        Jobs.waitFor("two targets", () -> Jobs.screen(mine).contains("大学英语六级"));
        assertFalse(Jobs.screen(mine).contains("[button] 删除"));
        shadowOf(mine).clickMenuItem(R.id.action_deletetarget);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Jobs.screen(mine).contains("[button] 删除"));
        View row = Jobs.rowOf(Jobs.find(mine.getWindow().getDecorView(), "大学英语四级"));
        row.findViewById(R.id.delete_button).performClick();
        Jobs.waitFor("the list without it", () -> !Jobs.screen(mine).contains("大学英语四级") && Jobs.screen(mine).contains("大学英语六级"));
        assertFalse(Jobs.screen(mine).contains("[button] 删除"));
        // the signed-in user's targets (the timeline's filter, the check-in form's choice) are the ones left
        assertEquals(Collections.singletonList("大学英语六级"), ApplicationDataController.getApplicationData.userLogin.targets
                .stream().map(t -> t.title).collect(Collectors.toList()));

        Jobs.tapRow(mine, "大学英语六级");
        Intent detail = Jobs.nextStarted(mine, TargetDetailsActivity.class);
        assertEquals("大学英语六级", detail.getStringExtra("name"));
        assertEquals(2L, detail.getLongExtra("tid", 0));
        assertEquals(me(), detail.getLongExtra("uid", 0));
    }

    @Test
    public void anotherUsersTargetsCannotBeChanged() {
        long other = TargetDetailTest.otherUser(Jobs.signedInMain(), 3, 0);
        ActivityCharts theirs = targetsTab(other);
        Jobs.waitFor("their target", () -> Jobs.screen(theirs).contains("考研英语"));
        String screen = Jobs.screen(theirs);
        assertTrue(screen.contains("TA的目标"));
        assertFalse(screen.contains("添加目标"));
    }
}
