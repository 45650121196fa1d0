/*
 * Tests TargetDetailsActivity for my own target and for another user's, switching tabs through
 * R.id.two, three and four and reading the screen's text dump. marks sets a target and posts
 * check-ins through Server on whichever account the server session holds. otherUser registers a
 * new account, which moves the server session to it, posts as that account, then restarts from
 * ActivityMainView so the saved login brings the first user back. detail builds the screen from
 * name, tid and uid extras, idles, and clears the recorded starts, so nextStarted later sees only
 * what a tap started.
 */
package com.ixdano.wkw.activity.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.ActivityCharts;
import com.ixdano.wkw.activity.login.ActivityMainView;
import com.ixdano.wkw.model.AccountBundleEO;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.util.ApplicationDataController;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every test starts from TestSupport.signedInMain and posts its data through these helpers before
 * opening the detail.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetDetailTest {


    /** Gives the user the session holds target tid and the given check-ins on book 101 for it. */
    static void marks(BaseAppCompatActivity on, long tid, int marks) {
        // A reply of any other type means the request failed.
        assertTrue(TestSupport.<JSONObject>call(on, l -> Server.setTarget(on, tid, "", 0, l)) instanceof JSONObject);
        for (int i = 0; i < marks; i++) {
            int n = i;   // the app answers a request the same as one it just sent from its cache: each mark differs
            assertTrue(TestSupport.<JSONObject>call(on, l -> Server.submitMark(on, 1, 101, tid, "", 600, "", "mark " + n, "", l)) instanceof JSONObject);
        }
    }

    /**
     * Another account, made on the server from the signed-in screen, with target tid and the given
     * check-ins; then the app starts again and its saved login signs the first user back in.
     */
    static long otherUser(BookMainActivity main, long tid, int marks) {
        // System.nanoTime in the mail name keeps each run's account new.
        Object reply = TestSupport.<AccountBundleEO>call(main, l -> Server.regMail(main, "other" + System.nanoTime() + "@example.com",
                "secret1", "Other", "", "device", l));
        long other = ((AccountBundleEO) reply).getAccount().accountId;
        // These marks go out while the server session is the new account's, so they count for that
        // user.
        marks(main, tid, marks);
        // Clearing the recorded starts keeps the restart's intent apart from earlier ones.
        TargetsTest.forgetStarted(main);
        ActivityMainView again = Robolectric.buildActivity(ActivityMainView.class).setup().get();
        // The main screen is built from the intent the start-up screen recorded, with the first
        // user's saved login.
        Robolectric.buildActivity(BookMainActivity.class, TestSupport.awaitStarted(again, BookMainActivity.class)).setup();
        return other;
    }

    /** The detail screen as a row of the target list opens it. */
    static TargetDetailsActivity detail(String name, long tid, long uid) {
        // No component is set here; buildActivity fills in TargetDetailsActivity.
        Intent intent = new Intent().putExtra("name", name).putExtra("tid", tid).putExtra("uid", uid);
        TargetDetailsActivity detail = Robolectric.buildActivity(TargetDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Whatever the screen started while loading is cleared, so later nextStarted calls see
        // only taps.
        TargetsTest.forgetStarted(detail);
        return detail;
    }

    @Test
    public void myTargetShowsEveryonesCheckInsAndTheRanking() {
        BookMainActivity main = TestSupport.signedInMain();
        marks(main, 2, 2);
        long me = TargetsTest.me();
        String nickname = ApplicationDataController.getApplicationData.userLogin.getNickname();
        // Opened with my own uid, the page should show the shared tabs and no "TA的工具" tab.
        TargetDetailsActivity detail = detail("大学英语六级", 2, me);
        TestSupport.waitFor("the target's check-ins", () -> TestSupport.screen(detail).contains("《四级词汇精讲》"));
        assertEquals("大学英语六级", String.valueOf(detail.getSupportActionBar().getTitle()));
        String screen = TestSupport.screen(detail);
        assertTrue(screen.contains("[check] 条友打卡\n[check] 打卡PK\n[check] 打卡进度\n"));
        assertFalse(screen.contains("TA的工具"));

        detail.findViewById(R.id.two).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // My ranking row shows two check-ins, the two marks posted above.
        TestSupport.waitFor("my place in the ranking", () -> TestSupport.screen(detail).contains("] " + nickname + "\n[text] 打卡 2 次"));
        // rowOf climbs from the nickname to its row, whose avatar opens the profile chart with my
        // uid and nickname.
        View row = TestSupport.rowOf(TestSupport.find(detail.getWindow().getDecorView(), nickname));
        row.findViewById(R.id.profile_imageView).performClick();
        Intent profile = TestSupport.nextStarted(detail, ActivityCharts.class);
        assertEquals(me, profile.getLongExtra("uid", 0));
        assertEquals(nickname, profile.getStringExtra("nickname"));
    }

    @Test
    public void anotherUsersTargetShowsTheirToolsFirst() {
        BookMainActivity main = TestSupport.signedInMain();
        // The other user gets target 1 and three marks on book 101.
        long other = otherUser(main, 1, 3);
        TargetDetailsActivity detail = detail("大学英语四级", 1, other);
        // Their tools tab lists book 101 with its three uses.
        TestSupport.waitFor("their tools", () -> TestSupport.screen(detail).contains("[text] 四级词汇精讲\n[text] 3次\n[text] 使用次数"));
        assertTrue(TestSupport.screen(detail).contains("[check] TA的工具\n[check] 条友打卡\n[check] 打卡PK\n[check] 打卡进度\n"));
        TestSupport.tapRow(detail, "四级词汇精讲");   // a book I don't use yet opens its detail
        Intent book = TestSupport.nextStarted(detail, BookInfoActivity.class);
        assertEquals(101L, book.getLongExtra("bookid", 0));
        assertEquals(1, book.getIntExtra("otype", 0));

        detail.findViewById(R.id.four).performClick();   // their progress is told in the third person
        shadowOf(Looper.getMainLooper()).idle();
        // Three marks on one book on the same day give 1 day, 1 book and 3 times.
        TestSupport.waitFor("their progress", () -> TestSupport.screen(detail).contains("[text] TA的打卡是平均打卡的\n[text] 1 天\n[text] 1 本\n[text] 3 次\n"));
        ListView progress = (ListView) TestSupport.rowOf(TestSupport.find(detail.getWindow().getDecorView(), "英语听力训练")).getParent();
        assertEquals("背单词", TimelineTest.text(TimelineTest.row(progress, 2), R.id.tv_search_item_title));   // the target's app, after its two books

        // a third user (the server's session; the app stays signed in as me) checks in on that app: their tools show it by name
        long third = ((AccountBundleEO) TestSupport.<AccountBundleEO>call(main, l -> Server.regMail(main, "third" + System.nanoTime() + "@example.com",
                "secret1", "Third", "", "device", l))).getAccount().accountId;
        // Registering moved the server session to the third user, so this mark on 201 under target
        // 1 is theirs.
        assertTrue(TestSupport.<JSONObject>call(main, l -> Server.submitMark(main, 1, 201, 1, "", 600, "", "app", "", l)) instanceof JSONObject);
        TargetDetailsActivity theirs = detail("大学英语四级", 1, third);
        // The app is listed by its name with one use.
        TestSupport.waitFor("their app by name", () -> TestSupport.screen(theirs).contains("[text] 背单词\n[text] 1次"));
    }

    @Test
    public void myProgressOnATargetAgainstTheAverage() {
        BookMainActivity main = TestSupport.signedInMain();
        marks(main, 3, 2);
        TargetDetailsActivity detail = detail("考研英语", 3, TargetsTest.me());
        detail.findViewById(R.id.three).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitFor("my progress", () -> TestSupport.screen(detail).contains("[text] 我的打卡是平均打卡的\n[text] 1 天\n[text] 1 本\n[text] 2 次\n"));
        // With me as the target's only user, the average is my own two check-ins.
        assertEquals(2f, detail.mUserTarget.prog, 0);   // the average of the target's only user
        TestSupport.tapRow(detail, "阅读理解 100 篇");   // one of the target's tools, not yet followed
        Intent book = TestSupport.nextStarted(detail, BookInfoActivity.class);
        // The tapped tool opens its detail with book id 103.
        assertEquals(103L, book.getLongExtra("bookid", 0));
    }
}
