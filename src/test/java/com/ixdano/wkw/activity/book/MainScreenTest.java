/*
 * Tests BookMainActivity's drawer sections and titles, leaving with back twice, and how a push
 * notification's extras choose the next screen. choose opens the drawer, clicks a row through the
 * ListView shadow and idles the main looper, so the fragment change commits before section reads
 * the fragment in the container. push builds the intent a notification delivers, with a JSON
 * string in JPush's extras. The push test gives the first one at creation and the rest to the same
 * activity through newIntent.
 */
package com.ixdano.wkw.activity.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.widget.ListView;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.chat.FragmentMyGroup;
import com.ixdano.wkw.activity.chat.GroupDetailActivity;
import com.ixdano.wkw.activity.login.SettingFragment;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Every test here starts from TestSupport.signedInMain and shares TimelineTest's teardown.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void closeScreens() {
        new TimelineTest().closeScreens();
    }

    /** Chooses a drawer row as the user does (open, tap) and returns the section shown once the drawer has closed. */
    static Fragment choose(BookMainActivity main, int row) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // Idling lets the drawer finish opening before its row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) main.findViewById(R.id.navigation_drawer);
        shadowOf(rows).performItemClick(row);
        // A second idle runs the section change and the drawer close.
        shadowOf(Looper.getMainLooper()).idle();
        return section(main);
    }

    static Fragment section(BookMainActivity main) {
        // Idling first runs any pending fragment transaction, so the container holds the current
        // section.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static String title(BookMainActivity main) {
        // String.valueOf turns a null title into "null", so a missing title fails the comparison
        // instead of throwing.
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    @Test
    public void drawerOpensEachSectionWithItsTitleAndBackTwiceExits() {
        BookMainActivity main = TestSupport.signedInMain();
        // a first start without targets lands on the target list, where targets are added
        assertTrue(section(main) instanceof TargetListFragment);
        main.invalidateOptionsMenu();
        assertEquals("我的目标", title(main));

        // Rows 0 to 4 each put a different section class in the container and give it its own
        // title.
        assertTrue(choose(main, 0) instanceof BookTimelineFragment);
        assertEquals("动态", title(main));
        assertTrue(choose(main, 1) instanceof FragmentMyGroup);
        assertEquals("情报", title(main));
        assertTrue(choose(main, 2) instanceof BookCheckInMainFragments);
        assertEquals("工具包", title(main));
        // (leaving it before its list has come crashes: BookCheckInMainFragment02 takes 1034 with no list yet)
        TestSupport.waitFor("the toolkit", () -> TestSupport.screen(main).contains("四级词汇精讲"));
        assertTrue(choose(main, 3) instanceof AppCheckInMainFragments);
        assertEquals("资料包", title(main));
        assertTrue(choose(main, 4) instanceof SettingFragment);
        assertEquals("我的", title(main));

        // "+" on the timeline opens the target list too
        choose(main, 0);
        // The assertion needs the activity to report the add item as handled.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_add));
        assertTrue(section(main) instanceof TargetListFragment);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only warns and keeps the activity; the second finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    static Intent push(String json) {
        // The intent targets BookMainActivity with the push payload as JPush's extra string.
        return new Intent(RuntimeEnvironment.getApplication(), BookMainActivity.class)
                .putExtra(JPushInterface.EXTRA_EXTRA, json);
    }

    @Test
    public void pushOpensTheScreenItNamesAndThePushIdIsBound() {
        BookMainActivity signedIn = TestSupport.signedInMain();
        // The bind request shows in the "Request" log tag; the id must be non-empty and end the
        // logged bind_jpush command.
        String regId = JPushInterface.getRegistrationID(signedIn);
        // the main screen binds this install's push id (what the app sent, from its request log)
        assertTrue(!regId.isEmpty() && ShadowLog.getLogsForTag("Request").stream()
                .anyMatch(l -> l.msg.endsWith("cmd=bind_jpush source=2 device=" + regId)));
        // Robolectric records started intents for the whole application, so the loop drains the
        // signed-in screen's starts before the push screen's are read.
        while (shadowOf(signedIn).getNextStartedActivity() != null) {
            // the no-target start
        }

        // setup runs create, start and resume with the like push as the launch intent.
        ActivityController<BookMainActivity> opened = Robolectric.buildActivity(BookMainActivity.class,
                push("{\"action\":\"like\",\"mid\":42}")).setup();
        TimelineTest.opened.add(opened);
        assertEquals(42, TestSupport.nextStarted(opened.get(), LikeListActivity.class).getLongExtra("mid", 0));
        // newIntent delivers each further push to the same running activity.
        opened.newIntent(push("{\"action\":\"comments\",\"mid\":43}"));
        assertEquals(43, TestSupport.nextStarted(opened.get(), CommentsListActivity.class).getLongExtra("mid", 0));
        // The group id arrives as a JSON string yet comes out as the long extra 501.
        opened.newIntent(push("{\"action\":\"groupmsg\",\"gid\":\"501\"}"));
        // The group's name is not in the push, so the test waits for the detail to start after the
        // group is looked up.
        Intent group = TestSupport.awaitStarted(opened.get(), GroupDetailActivity.class);
        assertEquals(501, group.getLongExtra("gid", 0));
        assertEquals("四级冲刺小组", group.getStringExtra("name"));
        // The push extra tells the group detail it was opened from a notification.
        assertTrue(group.getBooleanExtra("push", false));

        // a push without its mark or group opens nothing
        opened.newIntent(push("{\"action\":\"like\"}"));
        opened.newIntent(push("{\"action\":\"groupmsg\"}"));
        // Idling first runs anything the two pushes posted, so an empty queue means nothing was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(opened.get()).getNextStartedActivity());
    }
}
