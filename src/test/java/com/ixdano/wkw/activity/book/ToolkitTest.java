/*
 * Covers the 工具包 and 资料包 sections of the main screen: recommended items are added to the in-use
 * page through their detail screen, removed again by a long press, and shown as a grid or a list.
 * freshStart clears the client's static request cache and its on-disk cache before each test, so
 * replies from an earlier test cannot leak in. The helpers find pager pages by fragment class,
 * searching nested fragment managers, and tap texts the way a user would, walking up from the text
 * to whichever ancestor handles the tap. ToolkitTest.click is also used by other test classes.
 */
package com.ixdano.wkw.activity.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.ActivityMainView;
import com.ixdano.wkw.net.Request;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** 工具包 (books and apps) and 资料包 (web resources and courses): recommended, in use, grid or list. */
@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {

    @Test
    public void toolkitAddsARecommendedBookToInUseAndRemovesItAgain() {
        BookMainActivity main = TestSupport.signedInMain();
        drawer(main, "工具包");
        // Page 01 is the in-use list and page 02 the recommended list; the in-use view is kept and
        // reread throughout the test.
        View inUse = page(main, BookCheckInMainFragment01.class);
        TestSupport.waitFor("the recommended books", () -> text(page(main, BookCheckInMainFragment02.class)).contains("四级词汇精讲"));
        TestSupport.waitFor("the empty in-use page", () -> text(inUse).contains("还没有添加，点右上角添加吧"));

        click(page(main, BookCheckInMainFragment02.class), "四级词汇精讲");
        BookInfoActivity info = open(TestSupport.nextStarted(main, BookInfoActivity.class), BookInfoActivity.class);
        TestSupport.waitFor("the book's detail", () -> TestSupport.screen(info).contains("示例出版社"));
        // Adding the book closes the detail screen, and the in-use page then reloads to show it.
        click(info, "加入我的");
        TestSupport.waitFor("the detail closing", info::isFinishing);
        TestSupport.waitFor("the book in use", () -> text(inUse).contains("四级词汇精讲") && !text(inUse).contains("还没有添加"));

        // A long press on an in-use entry opens a menu whose remove entry is then tapped on the
        // main screen.
        longClick(inUse, "四级词汇精讲");
        click(main, "删除图书");
        TestSupport.waitFor("the empty in-use page", () -> text(inUse).contains("还没有添加，点右上角添加吧"));
        // A followed book opens the check-in; once removed, it opens its detail again.
        click(page(main, BookCheckInMainFragment02.class), "四级词汇精讲");
        // Once removed, the recommended book opens its detail again, carrying bookid 101.
        assertEquals(101L, TestSupport.nextStarted(main, BookInfoActivity.class).getLongExtra("bookid", 0));

        // left on 正在使用, the 工具包 of a new main screen (the app started again) opens there and rests
        click(main, "正在使用");
        drawer(main, "资料包");
        ActivityMainView start = Robolectric.buildActivity(ActivityMainView.class).setup().get();
        BookMainActivity again = open(TestSupport.awaitStarted(start, BookMainActivity.class), BookMainActivity.class);
        ListView rows = (ListView) again.findViewById(R.id.navigation_drawer);
        // The drawer row at position 2 is tapped by position on the new main screen instead of
        // through the drawer helper.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int tasks = 0;
        // Tasks are run one at a time with a cap of 1000, so a looper that never goes idle ends
        // the loop instead of hanging the test.
        while (tasks < 1000 && !looper.isIdle()) {
            looper.runOneTask();
            tasks++;
        }
        assertTrue("the tabs flip for ever", tasks < 1000);
    }

    @Test
    public void toolkitSwitchesBetweenGridAndList() {
        BookMainActivity main = TestSupport.signedInMain();
        drawer(main, "工具包");
        // switched to the list at once, before the lists have come
        shadowOf(main).clickMenuItem(R.id.action_change);
        // The list layout shows tv_search_item_title and the grid shows ll_btn, so the presence of
        // each view tells which layout is on screen.
        TestSupport.waitFor("the list", () -> find(page(main, BookCheckInMainFragment02.class), R.id.tv_search_item_title) != null);
        click(page(main, BookCheckInMainFragment02.class), "背单词");
        BookInfoActivity info = open(TestSupport.nextStarted(main, BookInfoActivity.class), BookInfoActivity.class);
        click(info, "加入我的");
        TestSupport.waitFor("the app in use", () -> info.isFinishing() && text(page(main, BookCheckInMainFragment01.class)).contains("背单词"));
        // now followed, the recommended app opens the check-in
        click(page(main, BookCheckInMainFragment02.class), "背单词");
        // The returned intent is not needed; the call itself checks that the check-in screen was
        // started.
        TestSupport.nextStarted(main, BookCheckInActivity.class);

        shadowOf(main).clickMenuItem(R.id.action_change);
        TestSupport.waitFor("the grid again", () -> find(page(main, BookCheckInMainFragment02.class), R.id.ll_btn) != null);
    }

    @Test
    public void materialsAddACourseToInUseAndRemoveItAfterReopening() throws InterruptedException {
        BookMainActivity main = TestSupport.signedInMain();
        drawer(main, "资料包");
        View inUse = page(main, AppCheckInMainFragment01.class);
        TestSupport.waitFor("the recommended materials", () -> text(page(main, AppCheckInMainFragment02.class)).contains("写作公开课"));
        assertTrue(text(page(main, AppCheckInMainFragment02.class)).contains("考研英语真题库"));
        TestSupport.waitFor("the empty in-use page", () -> text(inUse).contains("还没有添加，点右上角添加吧"));

        click(page(main, AppCheckInMainFragment02.class), "写作公开课");
        BookInfoActivity info = open(TestSupport.nextStarted(main, BookInfoActivity.class), BookInfoActivity.class);
        TestSupport.waitFor("the course's detail", () -> TestSupport.screen(info).contains("示例大学"));
        click(info, "加入我的");
        TestSupport.waitFor("the course in use", () -> text(inUse).contains("写作公开课"));

        Thread.sleep(15500); // past the 15 s the client keeps a get_hot_books answer
        drawer(main, "资料包");
        // After the cache has expired, reopening the section fetches fresh data, which must still
        // include the course.
        TestSupport.waitFor("the reload", () -> text(inUse).contains("写作公开课"));
        longClick(inUse, "写作公开课");
        click(main, "删除课程");
        TestSupport.waitFor("the empty in-use page", () -> text(inUse).contains("还没有添加，点右上角添加吧"));
        // no longer followed, the recommended course opens its detail again
        click(page(main, AppCheckInMainFragment02.class), "写作公开课");
        // The new detail intent carries otype 7 for this course.
        assertEquals(7, TestSupport.nextStarted(main, BookInfoActivity.class).getIntExtra("otype", 0));
    }

    // --- what the tests of this area share

    /**
     * Each test is a fresh start of the app: no server answers kept from an earlier test (the
     * client keeps get_hot_books for 15 s whoever is signed in, in a static cache that outlives a
     * Robolectric test).
     */
    @Before
    public void freshStart() throws ReflectiveOperationException {
        // Request keeps a static cache field, so it is read by reflection and set to null.
        Field kept = Request.class.getDeclaredField("mCache");
        kept.setAccessible(true);
        kept.set(null, null);
        // listFiles returns null when the ACache folder does not exist yet, so an empty array is
        // used in that case.
        File[] files = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ACache").listFiles();
        for (File f : files == null ? new File[0] : files) {
            f.delete();
        }
    }

    /** Chooses a section in the main screen's navigation drawer. */
    static void drawer(BookMainActivity main, String section) {
        // The drawer fragment's view is itself the ListView, and each row's text is in
        // android.R.id.text1.
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (section.equals(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                TestSupport.waitFor(section, () -> true);
                return;
            }
        }
        // Reached only when no visible row matched the section name.
        fail("no drawer row " + section);
    }

    /** The view of the main screen's fragment of that class (a page of a pager). */
    static View page(BookMainActivity main, Class<? extends Fragment> type) {
        // The public form turns a missing page into a test failure that names the fragment class.
        View page = page(main.getSupportFragmentManager(), type);
        if (page == null) {
            throw new AssertionError("no " + type.getSimpleName() + " shown");
        }
        return page;
    }

    /** Pages live in their pager fragment's own manager. */
    private static View page(FragmentManager manager, Class<? extends Fragment> type) {
        // The manager's list and its entries are both checked for null before use.
        for (Fragment f : manager.getFragments() == null ? new ArrayList<Fragment>() : manager.getFragments()) {
            // A fragment of the right type without a view is skipped, and its children are still
            // searched.
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
            // Only added fragments have a usable child manager, so the search descends into nested
            // pagers through those alone.
            View inner = f != null && f.isAdded() ? page(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    static <T extends Activity> T open(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The visible texts under a view, one a line. */
    static String text(View view) {
        return TestSupport.texts(view);
    }

    static View find(View root, int id) {
        View v = root.findViewById(id);
        // A view that exists but is not shown counts as missing, so a hidden grid or list does not
        // match.
        return v != null && v.isShown() ? v : null;
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Taps the text as a user would: the row or button that holds it takes the tap. */
    static void click(View root, String text) {
        // The wait comes first because content often arrives after the tap that requested it.
        TestSupport.waitFor(text + " shown", () -> TestSupport.find(root, text) != null);
        TextView target = TestSupport.find(root, text);
        for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // Ancestors are checked from the text upward: a click listener wins first, then a row
            // of an AdapterView, then a plain clickable view.
            if (v.hasOnClickListeners()) {
                // The tap is re-enabled for ButterKnife before every listener click, so taps that
                // follow each other quickly all get through.
                tapsEnabled();
                v.performClick();
                // Idling after a listener click lets the posted work run before the caller reads
                // the screen.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                // The item click is given the position and id that the adapter reports for this
                // row view.
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        fail(text + " takes no tap");
    }

    /**
     * A user's taps come a while apart: ButterKnife takes its taps again (after one, it waits for a
     * posted runnable, which an earlier test may have left unrun when the looper was reset).
     */
    private static void tapsEnabled() {
        try {
            // The enabled flag is static, so one write affects every ButterKnife listener.
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void longClick(View root, String text) {
        TextView target = TestSupport.find(root, text);
        // On a miss the message includes every visible text under the root, to show what was on
        // screen.
        assertNotNull("no " + text + " shown in:\n" + text(root), target);
        for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isLongClickable()) {
                // performLongClick must report the press as handled, so an unhandled press fails
                // here.
                assertTrue(v.performLongClick());
                return;
            }
        }
        fail(text + " takes no long press");
    }
}
