/*
 * Tests BookInfoActivity, the detail page for a book, app, resource, course, group or task, each
 * opened with the intent its caller builds. The tests reach it through ToolkitTest's helpers
 * (drawer, page, click, longClick, text) or with a hand-built intent from isbn or detail, and open
 * builds the page from that intent. Following or removing an object finishes the page, and the
 * test then checks the in-use page on main. ToolkitTest's freshStart runs before each test.
 */
package com.ixdano.wkw.activity.book;

import static com.ixdano.wkw.activity.book.ToolkitTest.click;
import static com.ixdano.wkw.activity.book.ToolkitTest.drawer;
import static com.ixdano.wkw.activity.book.ToolkitTest.longClick;
import static com.ixdano.wkw.activity.book.ToolkitTest.open;
import static com.ixdano.wkw.activity.book.ToolkitTest.page;
import static com.ixdano.wkw.activity.book.ToolkitTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.chat.GroupDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An object's detail page: following and removing it, its link, a book looked up by ISBN, a 情报 (group or task). */
@RunWith(RobolectricTestRunner.class)
public class ObjectDetailTest {

    @Before
    public void freshStart() throws ReflectiveOperationException {
        new ToolkitTest().freshStart();
    }

    @Test
    public void appIsAddedFromItsDetailAndRemovedFromItsDetail() {
        BookMainActivity main = TestSupport.signedInMain();
        drawer(main, "工具包");
        // The in-use page is held before the detail opens so its text can be read after the detail
        // has closed.
        View inUse = page(main, BookCheckInMainFragment01.class);
        click(page(main, BookCheckInMainFragment02.class), "背单词");
        BookInfoActivity info = open(TestSupport.nextStarted(main, BookInfoActivity.class), BookInfoActivity.class);
        TestSupport.waitFor("the app's detail", () -> TestSupport.screen(info).contains("每天 50 个单词，间隔复习。"));
        assertTrue(TestSupport.screen(info).contains("前往下载"));
        click(info, "加入我的");
        // Both must hold: the detail finished itself and the in-use page lists the app.
        TestSupport.waitFor("the app in use", () -> info.isFinishing() && text(inUse).contains("背单词"));

        // A long press on an in-use row offers a menu on main, whose entry reopens the detail.
        longClick(inUse, "背单词");
        click(main, "查看APP");
        BookInfoActivity again = open(TestSupport.nextStarted(main, BookInfoActivity.class), BookInfoActivity.class);
        click(again, "取消关注");
        // Removing the only app in use leaves the page showing its empty hint.
        TestSupport.waitFor("the empty in-use page", () -> again.isFinishing() && text(inUse).contains("还没有添加，点右上角添加吧"));
    }

    @Test
    public void resourceAndCourseDetailsOpenTheirLinks() {
        BookMainActivity main = TestSupport.signedInMain();
        drawer(main, "资料包");
        View recommended = page(main, AppCheckInMainFragment02.class);
        click(recommended, "考研英语真题库");
        BookInfoActivity resource = open(TestSupport.nextStarted(main, BookInfoActivity.class), BookInfoActivity.class);
        TestSupport.waitFor("the resource's detail", () -> TestSupport.screen(resource).contains("资源站"));
        click(resource, "查看详情");
        // The link opens as the next started activity and is compared by its data string.
        assertEquals("http://res.example/exam", shadowOf(resource).getNextStartedActivity().getDataString());

        click(recommended, "写作公开课");
        BookInfoActivity course = open(TestSupport.nextStarted(main, BookInfoActivity.class), BookInfoActivity.class);
        TestSupport.waitFor("the course's detail", () -> TestSupport.screen(course).contains("免费"));
        assertEquals("课程信息", course.getSupportActionBar().getTitle());
        click(course, "查看详情");
        assertEquals("http://course.example/401", shadowOf(course).getNextStartedActivity().getDataString());
    }

    @Test
    public void bookMissingFromTheCatalogueIsFoundInTheBookDatabaseAndAdded() {
        BookMainActivity main = TestSupport.signedInMain();
        drawer(main, "工具包");
        // Only the ISBN is given, so the page has to look the book up itself.
        BookInfoActivity info = open(isbn("9787200000010"), BookInfoActivity.class);
        TestSupport.waitFor("the book database's answer", () -> TestSupport.screen(info).contains("英语语法新思维"));
        // The page count comes with the book database's answer.
        assertTrue(TestSupport.screen(info).contains("268页"));
        click(info, "加入我的");
        // Adding finishes the page, and the book then shows on the in-use page.
        TestSupport.waitFor("the book in use", () -> info.isFinishing()
                && text(page(main, BookCheckInMainFragment01.class)).contains("英语语法新思维"));
    }

    @Test
    public void isbnLookupAsksTheCatalogueFirstAndReportsAnUnknownBook() {
        TestSupport.signedInMain();
        BookInfoActivity known = open(isbn("9787100000028"), BookInfoActivity.class);
        TestSupport.waitFor("the catalogue's answer", () -> TestSupport.screen(known).contains("英语听力训练"));
        assertFalse(TestSupport.screen(known).contains("示例出版社")); // the catalogue's short answer names no publisher
        assertEquals("暂无信息", ((TextView) known.findViewById(R.id.tv_author)).getText().toString()); // nor an author

        BookInfoActivity unknown = open(isbn("9780000000000"), BookInfoActivity.class);
        // An ISBN unknown to both sources closes the page and shows a toast.
        TestSupport.waitFor("the lookup failing", unknown::isFinishing);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taskOfAGroupIsOpenedAndTheGroupJoined() {
        TestSupport.signedInMain();
        // as a timeline card's 情报 label opens it: otype 0, the task cell under both gid and cid
        BookInfoActivity task = open(detail().putExtra("otype", 0).putExtra("gid", 701L).putExtra("cid", 701L), BookInfoActivity.class);
        TestSupport.waitFor("the task's group", () -> TestSupport.screen(task).contains("30 天单词计划"));
        assertTrue(TestSupport.screen(task).contains("四级冲刺小组"));
        click(task, "加入小组");
        // Joining from a task opens the detail of the task's group, 501, not the 701 the page was
        // opened with.
        assertEquals(501L, TestSupport.awaitStarted(task, GroupDetailActivity.class).getLongExtra("gid", 0));

        // as a group list opens it: otype 5 and the group id
        BookInfoActivity group = open(detail().putExtra("otype", 5).putExtra("gid", 502L), BookInfoActivity.class);
        TestSupport.waitFor("the group", () -> TestSupport.screen(group).contains("考研英语互助"));
        click(group, "加入小组");
        // Opened by group, the join goes to that same group id.
        assertEquals(502L, TestSupport.awaitStarted(group, GroupDetailActivity.class).getLongExtra("gid", 0));
    }

    /** The detail page as a book card of a search opens it for an ISBN (otype 1, no book id). */
    private static Intent isbn(String isbn) {
        return detail().putExtra("otype", 1).putExtra("detail", "1").putExtra("isbn", isbn);
    }

    private static Intent detail() {
        // Built on the application context with no extras; callers add the ones that choose what
        // the page shows.
        return new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class);
    }
}
