/*
 * Static helpers shared by the group tests; the class cannot be instantiated. Navigation mirrors
 * the user: the drawer's section, the "my groups" list, a row tap, then the started intent is
 * caught and the group activity is built from it. Set-up calls go through the app's Server client
 * via TestSupport.call, and answer() fails the test unless the reply is a JSONObject. tab()
 * depends on the static GroupDetailFragment.viewPager, so it always refers to the group screen
 * built most recently. The reading helpers find, row, sheet and notice work whether or not a list
 * has been laid out.
 */
package com.ixdano.wkw.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BookMainActivity;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;


import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

/** What the group tests share: reaching the group screens the way the app does, and reading them. */
final class GroupScreens {

    private GroupScreens() {
    }

    /** Picks a section of the main screen's drawer, as the user's tap on its row does. */
    static void drawer(BookMainActivity main, String section) {
        // The drawer fragment's root view is the ListView itself.
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        int position = find(drawer, section);
        // Row view, position and item id are passed as a real tap supplies them, so the drawer's
        // item listener gets the same arguments.
        drawer.performItemClick(row(drawer, position), position, drawer.getItemIdAtPosition(position));
        TestSupport.waitFor("the " + section + " section", () -> true);
    }

    /** Joins a group through the app's own client call, as set-up for the tests that need a member. */
    static void join(BookMainActivity main, long gid) {
        // The group is followed through the app's client call; a failed call stops the test here.
        answer("follow_group", listener -> Server.followGroup(main, gid, listener), main);
    }

    /** A check-in on a group task's cell, as BookCheckInFragment posts it (type 51), as set-up. */
    static void checkIn(BookMainActivity main, long cid) {
        // Type 51 and the text "打卡 " followed by the cell id; tests search for that text later.
        answer("submit_mark", listener -> Server.submitMark(main, 51, cid, 0, "", 0, "", "打卡 " + cid, "", listener), main);
    }

    private static void answer(String command, java.util.function.Consumer<ResultListener<JSONObject>> call, BookMainActivity main) {
        // The listener's result, whatever it is, is what gets checked here.
        Object reply = TestSupport.call(main, call);
        assertTrue(command + " failed with " + reply, reply instanceof JSONObject);
    }

    /** A new member of the group opens it from 我的情报 (FragmentMyGroup) and the group screen is built. */
    static GroupDetailActivity openAsMember(long gid, String name) {
        // A fresh signed-in main screen for every call; the three-argument overload reuses one
        // instead.
        BookMainActivity main = TestSupport.signedInMain();
        join(main, gid);
        return openAsMember(main, gid, name);
    }

    /** The signed-in member opens the group from 我的情报. */
    static GroupDetailActivity openAsMember(BookMainActivity main, long gid, String name) {
        drawer(main, "情报");
        ListView list = (ListView) main.findViewById(R.id.lv_search);
        // The list fills asynchronously; finding a row before this would fail.
        TestSupport.waitFor("my groups", () -> list.getAdapter().getCount() > 0);
        int position = find(list, name);
        list.performItemClick(row(list, position), position, 0);
        Intent intent = TestSupport.awaitStarted(main, GroupDetailActivity.class);
        // The started intent must carry the id of the group that was joined.
        assertEquals(gid, intent.getLongExtra("gid", 0));
        return Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
    }

    /** A signed-in user who is not a member opens the group from a "groupmsg" notification (BookMainActivity.getPush). */
    static GroupDetailActivity openFromNotification(long gid) {
        // This first screen only provides a context for the push intent.
        BookMainActivity signedIn = TestSupport.signedInMain();
        Intent push = new Intent(signedIn, BookMainActivity.class);
        // The push extra is a JSON string with action "groupmsg" and the gid quoted as a string.
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"action\":\"groupmsg\",\"gid\":\"" + gid + "\"}");
        // Building main with this intent makes it open the group screen on its own.
        BookMainActivity main = Robolectric.buildActivity(BookMainActivity.class, push).setup().get();
        Intent intent = TestSupport.awaitStarted(main, GroupDetailActivity.class);
        return Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
    }

    /** The page fragment of a group tab: 0 情报简介, 1 情报解锁, 2 打卡PK, 3 有问必答. */
    static Fragment tab(int index) {
        // Index 0 to 3 in pager order; the adapter comes from the static pager, so this reads the
        // screen built last.
        return ((GroupDetailFragment.myPagerAdapter) GroupDetailFragment.viewPager.getAdapter()).getFragment(index);
    }

    /** The position of the first row of a list that shows the text, or fails. */
    static int find(AbsListView list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (TestSupport.texts(row(list, i)).contains(text)) {
                return i;
            }
        }
        // fail throws an AssertionError, so the -1 below is never returned; the compiler needs the
        // return.
        fail("no row shows " + text);
        return -1;
    }

    /** The shown view of a list row, or the adapter's view of it while the list is not laid out. */
    static View row(AbsListView list, int position) {
        // Child views are indexed from the first visible row: with first visible 5, position 7 is
        // child 2.
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        // When the list has no children, the adapter builds a fresh view with no convertView; its
        // click listeners are the adapter's own.
        return shown != null && list.getChildCount() > 0 ? shown : list.getAdapter().getView(position, null, list);
    }

    /** Taps the entry of a bottom sheet (DialogPlus, in the activity's window) that shows the text. */
    static void sheet(Activity activity, String entry) {
        // The whole window's view tree is searched depth first, so the sheet is found wherever it
        // was added.
        AbsListView list = sheetList(activity.getWindow().getDecorView(), entry);
        if (list == null) {
            // The failure message lists the screen's text to show what was open instead.
            fail("no sheet shows " + entry + "; the screen shows:\n" + TestSupport.screen(activity));
        }
        int position = find(list, entry);
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        TestSupport.waitFor("the sheet entry " + entry, () -> true);
    }

    private static AbsListView sheetList(View view, String entry) {
        // Only visible lists that hold a matching row qualify; a non-matching list's children are
        // still searched below.
        if (view instanceof AbsListView && view.getVisibility() == View.VISIBLE) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (TestSupport.texts(row(list, i)).contains(entry)) {
                    return list;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = sheetList(((ViewGroup) view).getChildAt(i), entry);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the notice dialog last shown (DialogUtil.notice), or "" when none is showing. */
    static String notice() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // null or dismissed both give "", so a contains check on the result fails cleanly.
        return dialog == null || !dialog.isShowing() ? "" : TestSupport.texts(dialog.getWindow().getDecorView());
    }
}
