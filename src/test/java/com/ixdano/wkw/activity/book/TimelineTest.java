/*
 * Drives the community timeline and its cards end to end: paging, target filtering, deleting,
 * liking, photos, user pages and following a book. mainWithMarks seeds the server with a target, N
 * plain marks and one group mark with a photo, then relaunches the app so that the login carries
 * the target. The helpers row, text and find read cards by scrolling the ListView, and pull calls
 * the refresh layout's listener directly. Every screen a test starts through start is recorded in
 * the shared opened list, and closeScreens destroys those screens in reverse order after each
 * test.
 */
package com.ixdano.wkw.activity.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.ActivityCharts;
import com.ixdano.wkw.activity.login.ActivityMainView;
import com.ixdano.wkw.enums.TimelineType;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The community timeline (BookTimelineFragment) and the actions of its cards (TimeLineCard). */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    /**
     * Static and shared across the tests of this class; it holds screens only from their start
     * until the closeScreens run of the same test.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts a screen with the intent the app made, and keeps it to be closed after the test. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start, resume and visibility, as a real launch
        // does.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Destroys the screens a test started, as Android does when they are left: their fragments
     * then leave the EventBus, which is one for the whole test run.
     */
    @After
    public void closeScreens() {
        // Screens are torn down newest first, walking pause, stop and destroy, as a back stack
        // would unwind.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        opened.clear();
    }


    /**
     * A signed-in user with target 1, marks "mark 1".."mark N" on book 101 and, newest, one mark
     * "in group" on the task cell 701, with a photo; then the app started again, so that its login carries the
     * target. The timeline shows the group mark at row 0 and "mark n" at row N + 1 - n.
     */
    static BookMainActivity mainWithMarks(int marks) {
        BookMainActivity first = TestSupport.signedInMain();
        // The time is taken before any seeding, so the wait further down counts from when the
        // first screen could have cached its empty timeline.
        long firstLoad = System.currentTimeMillis();
        assertTrue(TestSupport.<JSONObject>call(first, l -> Server.setTarget(first, 1, "", 0, l)) instanceof JSONObject);
        for (int i = 1; i <= marks; i++) {
            String n = String.valueOf(i);
            // Marks are submitted oldest first, so mark N is the newest plain mark and lands just
            // below the group mark.
            assertTrue(TestSupport.<JSONObject>call(first, l -> Server.submitMark(first, 1, 101, 1, "", 600, n, "mark " + n, "", l)) instanceof JSONObject);
        }
        String iid;
        try {
            // A small file gives uploadImg a real path to read; only the returned iid is used
            // afterwards.
            File photo = File.createTempFile("photo", ".jpg");
            Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            iid = ((JSONObject) TestSupport.<JSONObject>call(first, l -> Server.uploadImg(first, photo.getPath(), l))).getJSONObject("image").getString("iid");
        } catch (Exception e) {
            // File and JSON errors are wrapped in an AssertionError, so the helper needs no throws
            // clause and the test still fails.
            throw new AssertionError(e);
        }
        // This mark is sent after all the others, which makes it the newest and so row 0 of the
        // timeline.
        assertTrue(TestSupport.<JSONObject>call(first, l -> Server.submitMark(first, 51, 701, 0, "", 600, "", "in group", iid, l)) instanceof JSONObject);
        while (shadowOf(first).getNextStartedActivity() != null) {
            // what the first start opened (the no-target case) is left aside
        }
        // the app keeps a timeline reply 10 s (Request's cache): the first screen's empty one runs out
        try {
            // The sleep ends 11 s after firstLoad, one second past the cache lifetime; for
            // example, if seeding took 4 s the wait is about 7 s, and max keeps it at zero when
            // seeding took longer.
            Thread.sleep(Math.max(0, firstLoad + 11000 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // A fresh launch screen signs in again from stored data and starts the main screen, whose
        // intent is taken from the queue.
        ActivityMainView again = Robolectric.buildActivity(ActivityMainView.class).setup().get();
        Intent main = TestSupport.awaitStarted(again, BookMainActivity.class);
        // The main screen is started through start, so it is destroyed after the test like every
        // other screen.
        return start(BookMainActivity.class, main);
    }

    /** The timeline's list, once its first page is on screen. */
    static ListView timeline(BookMainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.timeline_listView);
        // The adapter is empty until the first reply arrives, so a count above zero means the
        // first page is in.
        TestSupport.waitFor("the timeline", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** Scrolls the list to a row and returns its view. */
    static View row(ListView list, int index) {
        list.setSelection(index);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt indexes only the visible children, so the first visible position is
        // subtracted; for example, index 30 with row 26 first visible gives child 4, and a row
        // that is not laid out gives null.
        return list.getChildAt(index - list.getFirstVisiblePosition());
    }

    /** The text of a view in a row; "" while the row is not laid out. */
    static String text(View row, int id) {
        // A null row yields an empty string rather than an exception, so polling conditions simply
        // read false until the row exists.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The first of the rows that shows the mark's text, or -1. */
    static int find(ListView list, String comment) {
        // Only the first five rows, or fewer, are scanned, which is enough for the marks near the
        // top that the tests look for.
        for (int i = 0; i < Math.min(list.getAdapter().getCount(), 5); i++) {
            if (comment.equals(text(row(list, i), R.id.comment_textView))) {
                return i;
            }
        }
        return -1;
    }

    /** A pull on the list's refresh layout, as the layout reports it when the finger lifts. */
    static void pull(Activity main, SwipyRefreshLayoutDirection direction) {
        try {
            // The listener is a private field of the library, so it is read by reflection; calling
            // onRefresh skips the need to fake a touch gesture.
            Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipyRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipyrefreshlayout)))
                    .onRefresh(direction);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The mid of this user's mark with the given comment, from the server. */
    static long mid(BookMainActivity main, String comment) throws Exception {
        long uid = ApplicationDataController.getApplicationData.userLogin.getUid();
        // The marks are listed from the server with TimelineType.USER for this uid and searched by
        // comment; the first match wins, which relies on the comments in mainWithMarks being
        // unique.
        JSONArray marks = ((JSONObject) TestSupport.<JSONObject>call(main, l -> Server.listMarks(main, TimelineType.USER, uid, 0, 50, 0, l)))
                .getJSONArray("marks");
        for (int i = 0; i < marks.length(); i++) {
            if (comment.equals(marks.getJSONObject(i).getString("comment"))) {
                return marks.getJSONObject(i).getLong("mid");
            }
        }
        throw new AssertionError("no mark " + comment);
    }

    @Test
    public void timelinePagesAndFiltersByMyTarget() {
        BookMainActivity main = mainWithMarks(30);
        ListView list = timeline(main);
        // Thirty-one marks exist, thirty plain ones plus the group mark, but the first page holds
        // only 25.
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("in group", text(row(list, 0), R.id.comment_textView));
        // The group mark's title view shows 情报, while plain marks show their target at the target
        // view instead.
        assertEquals("情报", text(row(list, 0), R.id.ft_title));
        assertEquals("mark 30", text(row(list, 1), R.id.comment_textView));
        assertEquals("大学英语四级", text(row(list, 1), R.id.target_textView));

        // A bottom pull loads the next page; by the row rule N + 1 - n, mark 1 lands at row 30 + 1
        // - 1 = 30.
        pull(main, SwipyRefreshLayoutDirection.BOTTOM);
        TestSupport.waitFor("the second page", () -> list.getAdapter().getCount() > 25);
        assertEquals("mark 1", text(row(list, 30), R.id.comment_textView));
        pull(main, SwipyRefreshLayoutDirection.TOP);
        // A top pull reloads from the start, so the list shrinks back to the single first page of
        // 25.
        TestSupport.waitFor("the first page again", () -> list.getAdapter().getCount() == 25);

        // the floating menu's button for my target shows only that target's marks
        FloatingActionMenu menu = (FloatingActionMenu) main.findViewById(R.id.menu1);
        FloatingActionButton mine = null;
        // Buttons are matched by label text; with no break, the last matching button is the one
        // kept.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && "大学英语四级".equals(((FloatingActionButton) child).getLabelText())) {
                mine = (FloatingActionButton) child;
            }
        }
        mine.performClick();
        TestSupport.waitFor("the target's marks", () -> list.getAdapter().getCount() > 0
                && "mark 30".equals(text(row(list, 0), R.id.comment_textView)));
        // Filtering also sets the action bar title to the target's name.
        assertEquals("大学英语四级", String.valueOf(main.getSupportActionBar().getTitle()));

        // 动态 again shows everyone's marks
        MainScreenTest.choose(main, 0);
        // The group mark is not in the target's filtered list, so seeing it at row 0 again shows
        // the filter has been lifted.
        TestSupport.waitFor("all marks", () -> list.getAdapter().getCount() > 0
                && "in group".equals(text(row(list, 0), R.id.comment_textView)));
    }

    @Test
    public void deleteMyMarkAfterConfirmAndAFailedDeleteShowsTheError() throws Exception {
        BookMainActivity main = mainWithMarks(3);
        ListView list = timeline(main);
        // With three marks, mark 3 is at row 1 by the rule N + 1 - n.
        assertEquals("mark 3", text(row(list, 1), R.id.comment_textView));
        // On one's own card this view starts the delete, and a confirmation dialog appears before
        // anything is sent.
        row(list, 1).findViewById(R.id.type_textView).performClick();
        assertTrue(TestSupport.dialogText().contains("确定删除此打卡记录？"));
        DialogUtil.getmDialog().getButtonAccept().performClick();
        // Both parts of the condition are needed: mark 3 must be gone and mark 2 must be shown, so
        // an empty list during the reload does not pass.
        TestSupport.waitFor("the list without it", () -> find(list, "mark 3") < 0 && find(list, "mark 2") >= 0);

        // gone from the server under the card: the delete fails with the code's message
        long mid = mid(main, "mark 2");
        // The mark is removed on the server behind the app's back, so its card stays on screen and
        // the next delete through the card must fail.
        assertTrue(TestSupport.<JSONObject>call(main, l -> Server.removeMark(main, mid, l)) instanceof JSONObject);
        row(list, find(list, "mark 2")).findViewById(R.id.type_textView).performClick();
        DialogUtil.getmDialog().getButtonAccept().performClick();
        // The failure text comes from the server's reply and is shown in a dialog while the main
        // screen stays open.
        TestSupport.waitFor("the error", () -> TestSupport.dialogText().contains("打卡记录不存在!"));
        assertTrue(!main.isFinishing());
    }

    @Test
    public void likeAndUnlikeOnALaterPageAndSeeWhoLiked() throws Exception {
        BookMainActivity main = mainWithMarks(30);
        ListView list = timeline(main);
        pull(main, SwipyRefreshLayoutDirection.BOTTOM);
        TestSupport.waitFor("the second page", () -> list.getAdapter().getCount() > 25);
        assertEquals("mark 1", text(row(list, 30), R.id.comment_textView));
        row(list, 30).findViewById(R.id.like_button).performClick();
        TestSupport.waitFor("the like", () -> "赞 (1)".equals(text(row(list, 30), R.id.likecount_textView)));
        // A card that was never liked shows the bare label, while one that was liked and then
        // unliked shows an explicit zero count.
        assertEquals("赞", text(row(list, 5), R.id.likecount_textView));

        // Tapping the like count opens the list of users who liked the mark.
        row(list, 30).findViewById(R.id.likecount_textView).performClick();
        Intent likes = TestSupport.nextStarted(main, LikeListActivity.class);
        LikeListActivity who = start(LikeListActivity.class, likes);
        ListView rows = (ListView) who.findViewById(R.id.listView);
        TestSupport.waitFor("who liked", () -> rows.getAdapter().getCount() == 1);
        assertEquals(ApplicationDataController.getApplicationData.userLogin.getNickname(),
                text(row(rows, 0), R.id.nickname_textView));

        row(list, 30).findViewById(R.id.like_button).performClick();
        TestSupport.waitFor("the unlike", () -> "赞 (0)".equals(text(row(list, 30), R.id.likecount_textView)));
        // The like list does not follow later changes by itself, so a top pull is needed to reload
        // it.
        pull(who, SwipyRefreshLayoutDirection.TOP);
        TestSupport.waitFor("no one liked", () -> rows.getAdapter().getCount() == 0);

        // a like the server refuses (the mark is gone) puts the card back as it was
        long mid = mid(main, "mark 1");
        assertTrue(TestSupport.<JSONObject>call(main, l -> Server.removeMark(main, mid, l)) instanceof JSONObject);
        row(list, 30).findViewById(R.id.like_button).performClick();
        // The count rises at once, before the server answers, and falls back only when the refusal
        // arrives, hence the assert followed by the wait.
        assertEquals("赞 (1)", text(row(list, 30), R.id.likecount_textView));
        TestSupport.waitFor("the like undone", () -> "赞 (0)".equals(text(row(list, 30), R.id.likecount_textView)));
    }

    @Test
    public void photoOpensFullSizeAndOthersMarksOpenTheirTimeline() {
        BookMainActivity main = mainWithMarks(2);
        ListView list = timeline(main);
        // Row 0 is the group mark, the only one with a photo, so its preview is visible.
        View preview = row(list, 0).findViewById(R.id.comment_imagePreview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        preview.performClick();
        Intent full = TestSupport.nextStarted(main, ImageViewActivity.class);
        assertTrue(full.getStringExtra("path2").endsWith(".jpg"));
        ImageViewActivity photo = start(ImageViewActivity.class, full);
        // A tap on the full-size image closes that screen.
        photo.findViewById(R.id.iv_image_view).performClick();
        assertTrue(photo.isFinishing());

        // the avatar opens the user's page, whose first tab lists that user's marks only
        row(list, 0).findViewById(R.id.profile_imageView).performClick();
        Intent page = TestSupport.nextStarted(main, ActivityCharts.class);
        Activity charts = start(ActivityCharts.class, page);
        ListView marks = (ListView) charts.findViewById(R.id.timeline_listView);
        // The user's own page lists all of the user's marks, the two plain marks and the group
        // mark, with mark 1 as the oldest at row 2.
        TestSupport.waitFor("the user's marks", () -> marks.getAdapter().getCount() == 3);
        assertEquals("mark 1", text(row(marks, 2), R.id.comment_textView));
    }

    @Test
    public void followFromALaterPageOfAUsersTimelineStaysOnThatCard() {
        BookMainActivity main = mainWithMarks(30);
        // Row 1 is mark 30, one of the signed-in user's own marks, so its avatar opens the user's
        // own page.
        row(timeline(main), 1).findViewById(R.id.profile_imageView).performClick();
        Activity charts = start(ActivityCharts.class, TestSupport.nextStarted(main, ActivityCharts.class));
        ListView marks = (ListView) charts.findViewById(R.id.timeline_listView);
        TestSupport.waitFor("the user's marks", () -> marks.getAdapter().getCount() == 25);
        pull(charts, SwipyRefreshLayoutDirection.BOTTOM);
        // The user's page pages like the main timeline: 25 rows, then all 31 after a bottom pull.
        TestSupport.waitFor("the second page", () -> marks.getAdapter().getCount() == 31);

        row(marks, 30).findViewById(R.id.book_imageView).performClick();
        Intent detail = TestSupport.nextStarted(charts, BookInfoActivity.class);
        // A follow value of 0 is passed before the book has been added.
        assertEquals(0, detail.getIntExtra("follow", -1));
        BookInfoActivity info = start(BookInfoActivity.class, detail);
        ToolkitTest.click(info, "加入我的");
        TestSupport.waitFor("the book in use", info::isFinishing);
        row(marks, 30).findViewById(R.id.book_imageView).performClick();
        // After the book has been added from row 30, that card opens the detail with follow set to
        // 1.
        assertEquals(1, TestSupport.nextStarted(charts, BookInfoActivity.class).getIntExtra("follow", -1));
        row(marks, 5).findViewById(R.id.book_imageView).performClick();
        // Row 5 is also a mark on book 101 but still passes 0, so only the card the book was added
        // from carries the new state.
        assertEquals(0, TestSupport.nextStarted(charts, BookInfoActivity.class).getIntExtra("follow", -1));
    }
}
