/*
 * Robolectric tests that walk the add-object catalogue from a signed-in main screen. In the first,
 * a book is reached level by level, added, and then shown as followed. In the second, the app tree
 * opens folders as list levels and apps at their detail. In the third, a category's promotion list
 * leads to a book's detail. Each step checks the intent the previous screen started, opens it with
 * ToolkitTest.open, and uses TestSupport.waitFor to let the backend's replies reach the views.
 */
package com.ixdano.wkw.activity.book;

import static com.ixdano.wkw.activity.book.ToolkitTest.click;
import static com.ixdano.wkw.activity.book.ToolkitTest.drawer;
import static com.ixdano.wkw.activity.book.ToolkitTest.open;
import static com.ixdano.wkw.activity.book.ToolkitTest.page;
import static com.ixdano.wkw.activity.book.ToolkitTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.model.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The catalogue the add action opens (book and app trees, level by level) and the recommended books of a category. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Before
    public void freshStart() throws ReflectiveOperationException {
        // Reuses ToolkitTest's reset, so both classes start from the same static state.
        new ToolkitTest().freshStart();
    }

    @Test
    public void bookFromTheCatalogueIsAddedToInUse() {
        BookMainActivity main = TestSupport.signedInMain();
        // A drawer entry is chosen before the menu click, so the add action is taken from the
        // section that entry shows.
        drawer(main, "工具包");
        shadowOf(main).clickMenuItem(R.id.action_checkin);
        AddObjectActivity add = open(TestSupport.nextStarted(main, AddObjectActivity.class), AddObjectActivity.class);
        click(add, "英语考试");
        Intent level = TestSupport.nextStarted(add, AddBookListActivity.class);
        // The chosen category passes its tree path as the "path" extra, and the next level lists
        // what lies under that path.
        assertEquals("/english", level.getStringExtra("path"));
        AddBookListActivity english = open(level, AddBookListActivity.class);
        click(english, "英语听力训练");
        BookInfoActivity info = open(TestSupport.nextStarted(english, BookInfoActivity.class), BookInfoActivity.class);
        TestSupport.waitFor("the book's detail", () -> TestSupport.screen(info).contains("分级听力练习，附录音文本。"));
        click(info, "加入我的");
        // waitFor is used rather than an immediate check because the closing and the list update
        // follow the server's reply.
        TestSupport.waitFor("the catalogue closing", () -> info.isFinishing() && english.isFinishing() && add.isFinishing());
        TestSupport.waitFor("the book in use", () -> text(page(main, BookCheckInMainFragment01.class)).contains("英语听力训练"));

        // opened from the catalogue again, the followed book offers its removal
        AddBookListActivity again = open(level, AddBookListActivity.class);
        click(again, "英语听力训练");
        BookInfoActivity followed = open(TestSupport.nextStarted(again, BookInfoActivity.class), BookInfoActivity.class);
        TestSupport.waitFor("the book's detail", () -> TestSupport.screen(followed).contains("分级听力练习，附录音文本。"));
        // Both parts must hold: the removal label shows, and the add label is gone.
        assertTrue(TestSupport.screen(followed).contains("取消关注") && !TestSupport.screen(followed).contains("加入我的"));
    }

    @Test
    public void appTreeOpensFoldersLevelByLevelAndAppsAtTheirDetail() {
        BookMainActivity main = TestSupport.signedInMain();
        drawer(main, "资料包");
        shadowOf(main).clickMenuItem(R.id.action_checkin);
        AddObjectActivity add = open(TestSupport.nextStarted(main, AddObjectActivity.class), AddObjectActivity.class);
        // The book tree shows first, so app rows are absent until the APP tab is chosen.
        TestSupport.waitFor("the book tree", () -> TestSupport.screen(add).contains("The Elements of Style"));
        assertFalse(TestSupport.screen(add).contains("听力宝"));
        click(add, "APP");
        // Waiting for both conditions shows that the list was replaced, not extended.
        TestSupport.waitFor("the app tree", () -> TestSupport.screen(add).contains("听力宝") && !TestSupport.screen(add).contains("The Elements of Style"));

        click(add, "听力宝");
        // An app leaf goes straight to the detail screen with otype 4, where the book in the last
        // test gets 1.
        Intent app = TestSupport.nextStarted(add, BookInfoActivity.class);
        assertEquals(4, app.getIntExtra("otype", 0));
        BookInfoActivity info = open(app, BookInfoActivity.class);
        TestSupport.waitFor("the app's detail", () -> TestSupport.screen(info).contains("真题听力逐句练习。"));

        // The add screen stays open after starting the detail, so the next row is tapped on it.
        click(add, "背单词");
        // A folder row opens another list level with its own path instead of a detail screen.
        Intent level = TestSupport.nextStarted(add, AppListDetailActivity.class);
        assertEquals("/words", level.getStringExtra("path"));
        AppListDetailActivity words = open(level, AppListDetailActivity.class);
        click(words, "背单词");
        // The app travels whole as a Parcelable extra, and its oid shows which entry was opened.
        App opened = TestSupport.nextStarted(words, BookInfoActivity.class).getParcelableExtra("app");
        assertEquals(201L, (long) opened.oid);
    }

    @Test
    public void recommendedBooksOfACategoryOpenTheirDetail() {
        TestSupport.signedInMain();
        // nothing in the app starts it; the manifest registers it, so it is started as the system would
        PromotionListActivity list = open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PromotionListActivity.class)
                .putExtra("category", 10002).putExtra("title", "写作"), PromotionListActivity.class);
        TestSupport.waitFor("the category's books", () -> TestSupport.screen(list).contains("The Elements of Style"));
        assertEquals("写作", list.getSupportActionBar().getTitle());
        // A book from another category must not appear, which shows the list follows the category
        // extra.
        assertFalse(TestSupport.screen(list).contains("四级词汇精讲"));
        click(list, "The Elements of Style");
        Intent detail = TestSupport.nextStarted(list, BookInfoActivity.class);
        // The detail is opened by book id, with otype 1 for a book.
        assertEquals(104L, detail.getLongExtra("bookid", 0));
        assertEquals(1, detail.getIntExtra("otype", 0));
    }
}
