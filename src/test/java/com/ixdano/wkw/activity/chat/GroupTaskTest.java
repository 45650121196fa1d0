/*
 * Robolectric tests for the task list on the group detail screen's second tab and for the cells
 * inside one task. Each test opens a group through GroupScreens, either as a member or from a
 * notification, and waits for the task list to load. It then clicks rows and checks three things:
 * which views are visible, the latest toast, and the extras of any activity that was started.
 * Membership, check-ins made through GroupScreens and sharing through the share sheet decide which
 * tasks and cells are open. One test also reads the static GroupDetailEO.groupList model that the
 * loaded screen fills in.
 */
package com.ixdano.wkw.activity.chat;

import static com.ixdano.wkw.activity.chat.GroupScreens.find;
import static com.ixdano.wkw.activity.chat.GroupScreens.row;
import static com.ixdano.wkw.activity.chat.GroupScreens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BookCheckInActivity;
import com.ixdano.wkw.activity.book.BookInfoActivity;
import com.ixdano.wkw.activity.book.BookMainActivity;
import com.ixdano.wkw.model.Book;
import com.ixdano.wkw.model.GroupDetailEO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The group's tasks (情报解锁), unlocked by sharing, and a task's cells. */
@RunWith(RobolectricTestRunner.class)
public class GroupTaskTest {

    /**
     * Tab index 1 holds the tasks. The call blocks until the adapter has at least one row, so
     * callers never look up rows before get_group_detail has answered.
     */
    private static ListView tasks() {
        ListView list = (ListView) tab(1).getView().findViewById(R.id.listView);
        TestSupport.waitFor("get_group_detail for the tasks", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * A task counts as locked when its row shows tv_locked_desc. find gives the row position for
     * the title and row gives the view at that position.
     */
    private static boolean locked(ListView list, String task) {
        return row(list, find(list, task)).findViewById(R.id.tv_locked_desc).getVisibility() == View.VISIBLE;
    }

    @Test
    public void sharingTheGroupUnlocksItsNextTaskAlsoAfterReopening() {
        GroupDetailActivity group = GroupScreens.openAsMember(502, "考研英语互助");
        ListView list = tasks();
        // Before any share, three tasks load and only the first is open.
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(locked(list, "情报1"));
        assertTrue(locked(list, "情报2"));
        assertTrue(locked(list, "情报3"));
        assertTrue(TestSupport.texts(row(list, 1)).contains("将条条分享给好友，立即get完整情报！"));

        // the share action of the tab, through 微信
        group.findViewById(R.id.two).performClick();
        // The tab is selected first because the share menu item belongs to that tab.
        shadowOf(group).clickMenuItem(R.id.action_share);
        GroupScreens.sheet(group, "微信");
        TestSupport.waitFor("the share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // The list captured before the share is polled here, so the reload has to update the list
        // already on screen.
        TestSupport.waitFor("the tasks reloaded", () -> !locked(list, "情报2") && !locked(list, "情报3"));

        // the unlock is kept: the group opened again shows it too
        GroupDetailActivity reopened = Robolectric.buildActivity(GroupDetailActivity.class, group.getIntent()).setup().get();
        ListView again = tasks();
        assertFalse(locked(again, "情报2"));
        // Row 1 is 情报2. Its intent names the task before it, 情报1, in tskName.
        row(again, 1).findViewById(R.id.ll_task_click).performClick();
        Intent detail = TestSupport.nextStarted(reopened, TaskDetailActivity.class);
        assertEquals(603L, detail.getLongExtra("taskid", 0));
        // The default passed here is true, so the assertion passes only if the activity puts
        // isStart false into the intent.
        assertFalse(detail.getBooleanExtra("isStart", true));   // 情报1 is not finished
        assertEquals("情报1", detail.getStringExtra("tskName"));

        // so its cells cannot be checked in yet
        TaskDetailActivity task = Robolectric.buildActivity(TaskDetailActivity.class, detail).setup().get();
        ListView cells = (ListView) task.findViewById(R.id.listView);
        TestSupport.waitFor("get_task_detail", () -> cells.getAdapter().getCount() > 1);
        // In a task that is not yet started, the locked cell's check-in only shows a toast that
        // names the unfinished task. The assertNull then confirms nothing was opened.
        row(cells, find(cells, "打卡上一条线索，立即解锁！")).findViewById(R.id.tv_chick).performClick();
        assertEquals("请先完成情报1", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(task).getNextStartedActivity());
    }

    @Test
    public void sharingThroughTheInviteButtonUnlocksTheTasksToo() {
        GroupDetailActivity group = GroupScreens.openAsMember(502, "考研英语互助");
        ListView list = tasks();
        // The invite button on the tab leads to the same share sheet as the menu action.
        tab(1).getView().findViewById(R.id.btn_invate).performClick();
        GroupScreens.sheet(group, "微信");
        TestSupport.waitFor("the share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor("the tasks reloaded", () -> !locked(list, "情报2"));
    }

    @Test
    public void aTaskCheckedInUpToItsCountIsFinishedAndOpensTheNext() {
        BookMainActivity main = TestSupport.signedInMain();
        GroupScreens.join(main, 502);
        GroupScreens.checkIn(main, 705);   // 1 of 1 for 情报2
        GroupDetailActivity group = GroupScreens.openAsMember(main, 502, "考研英语互助");
        ListView list = tasks();
        // Index 1 of tasksList is 情报2. One check-in out of a count of one gives 100.
        assertEquals(100, GroupDetailEO.groupList.tasksList.get(1).getPercent());
        assertEquals(View.VISIBLE, row(list, find(list, "情报2")).findViewById(R.id.iv_finish).getVisibility());
        assertFalse(locked(list, "情报3"));

        // a cell of the open task checked in up to its count shows as done too
        GroupScreens.checkIn(main, 706);   // 1 of 1
        // Clicking 情报3 opens its detail, which is built from the intent the group activity
        // started.
        row(list, find(list, "情报3")).findViewById(R.id.ll_task_click).performClick();
        TaskDetailActivity task = Robolectric.buildActivity(TaskDetailActivity.class,
                TestSupport.nextStarted(group, TaskDetailActivity.class)).setup().get();
        ListView cells = (ListView) task.findViewById(R.id.listView);
        TestSupport.waitFor("get_task_detail", () -> cells.getAdapter().getCount() > 0);
        View cell = row(cells, find(cells, "模考一套"));
        // A cell that has reached its count shows the done mark and hides its progress text.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_done).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.tv_task_process).getVisibility());
    }

    @Test
    public void aNonMemberGetsANoticeInsteadOfATask() {
        GroupDetailActivity group = GroupScreens.openFromNotification(502);
        ListView list = tasks();
        // Every intent started earlier is drained here, so the assertNull below reflects only the
        // row click.
        while (shadowOf(group).getNextStartedActivity() != null) {
            // what the app opened before
        }
        row(list, 0).findViewById(R.id.ll_task_click).performClick();
        // A non-member who taps a task gets this toast and no task screen.
        assertEquals("请先get情报！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(group).getNextStartedActivity());
    }

    @Test
    public void aTaskShowsItsCellsEachOpenOnceTheOneBeforeHasACheckIn() {
        BookMainActivity main = TestSupport.signedInMain();
        GroupScreens.join(main, 501);
        GroupScreens.checkIn(main, 702);   // set-up: a check-in on the second cell opens the third
        GroupDetailActivity group = GroupScreens.openAsMember(main, 501, "四级冲刺小组");
        ListView list = tasks();
        row(list, 0).findViewById(R.id.ll_task_click).performClick();
        Intent intent = TestSupport.nextStarted(group, TaskDetailActivity.class);
        // Task 601 is the group's first task. Its default is false here, so isStart must be set
        // true explicitly.
        assertEquals(601L, intent.getLongExtra("taskid", 0));
        assertTrue(intent.getBooleanExtra("isStart", false));

        TaskDetailActivity task = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        ListView cells = (ListView) task.findViewById(R.id.listView);
        // More than three rows are awaited, so the third cell is already bound before it is looked
        // up.
        TestSupport.waitFor("get_task_detail", () -> cells.getAdapter().getCount() > 3);
        assertEquals("30 天单词计划", task.getSupportActionBar().getTitle());
        View first = row(cells, find(cells, "第一阶段：词汇"));
        View second = row(cells, find(cells, "打卡上一条线索，立即解锁！"));
        View third = row(cells, find(cells, "自由练习"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.rl_unlocked).getVisibility());
        // The second cell hides rl_unlocked while the third shows it. The check-in 702 on the
        // second cell opened the third, but nothing opens the second itself.
        assertEquals(View.GONE, second.findViewById(R.id.rl_unlocked).getVisibility());
        assertEquals(View.VISIBLE, third.findViewById(R.id.rl_unlocked).getVisibility());

        // an open cell's object and its check-in
        first.findViewById(R.id.tv_name).performClick();
        // The cell's name opens its catalogue object, book 101 with otype 1.
        Intent object = TestSupport.nextStarted(task, BookInfoActivity.class);
        assertEquals(101L, object.getLongExtra("bookid", 0));
        assertEquals(1, object.getIntExtra("otype", 0));
        first.findViewById(R.id.tv_chick).performClick();
        // The check-in intent carries the cell id 701 as tskid, the group 501 and otype 51, along
        // with the cell's Book.
        Intent checkIn = TestSupport.nextStarted(task, BookCheckInActivity.class);
        assertEquals(701L, checkIn.getLongExtra("tskid", 0));
        assertEquals(501L, checkIn.getLongExtra("gid", 0));
        assertEquals(51, checkIn.getIntExtra("otype", 0));
        assertEquals("四级词汇精讲", ((Book) checkIn.getParcelableExtra("book")).getTitle());

        // a cell with no catalogue object is checked in under its own title
        third.findViewById(R.id.tv_chick).performClick();
        // Cell 703 has no catalogue object, so its Book carries only the cell's own title.
        Intent free = TestSupport.nextStarted(task, BookCheckInActivity.class);
        assertEquals(703L, free.getLongExtra("tskid", 0));
        assertEquals("自由练习", ((Book) free.getParcelableExtra("book")).getTitle());

        // the locked cell asks for the one before it
        second.findViewById(R.id.tv_chick).performClick();
        // A locked cell's check-in shows this toast and starts no activity.
        assertEquals("打卡上条线索，立即解锁", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(task).getNextStartedActivity());
    }
}
