/*
 * Drives the group screens under Robolectric from a signed-in main screen. A shared helper opens
 * the hot-groups list from the drawer and waits for its rows to load. Each test then clicks rows
 * and their join or leave buttons, and waits for the server round-trip to show in the lists or in
 * the extras of the activity started next. Joining or leaving in the hot list also changes the
 * main screen's own group list, so the checks have to follow the order of the actions.
 */
package com.ixdano.wkw.activity.chat;

import static com.ixdano.wkw.activity.chat.GroupScreens.find;
import static com.ixdano.wkw.activity.chat.GroupScreens.row;
import static com.ixdano.wkw.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BookInfoActivity;
import com.ixdano.wkw.activity.book.BookMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 我的情报, the hot groups and the group search. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /** A new user's 我的情报 is empty, so the app opens the hot groups (ActivityBaseGroup, blog "1"). */
    private static ActivityBaseGroup hotGroups(BookMainActivity main) {
        GroupScreens.drawer(main, "情报");
        Intent intent = TestSupport.awaitStarted(main, ActivityBaseGroup.class);
        assertEquals("1", intent.getStringExtra("blog"));
        // awaitStarted returns the intent the main screen fired, and the activity is built from it
        // by hand, because Robolectric does not launch started activities by itself.
        ActivityBaseGroup hot = Robolectric.buildActivity(ActivityBaseGroup.class, intent).setup().get();
        ListView list = (ListView) hot.findViewById(R.id.lv_search);
        // Waits for at least two hot groups, so that the tests can look up a named group by its
        // row. A smaller answer would keep this wait from succeeding.
        TestSupport.waitFor("get_hot_groups", () -> list.getAdapter().getCount() >= 2);
        return hot;
    }

    @Test
    public void joinFromHotGroupsThenOpenAndLeaveInMyGroups() {
        BookMainActivity main = TestSupport.signedInMain();
        ActivityBaseGroup hot = hotGroups(main);
        assertEquals("Get情报", hot.getSupportActionBar().getTitle());
        ListView hotList = (ListView) hot.findViewById(R.id.lv_search);
        // find gives the row index of the named group. The index is looked up again after every
        // reload because the list is rebuilt.
        int row = find(hotList, "四级冲刺小组");
        // Clicking 加入 starts follow_group asynchronously, so the next check polls instead of
        // asserting at once.
        row(hotList, row).findViewById(R.id.group_button_in).performClick();

        // follow_group; the hot list reloads with 退出, and 1017 reloads 我的情报 with the group
        TestSupport.waitFor("the joined group in the hot list",
                () -> row(hotList, find(hotList, "四级冲刺小组")).findViewById(R.id.group_button_out).getVisibility() == View.VISIBLE);
        // The main screen's list has the same id, lv_search, as the hot list, so each one is read
        // from its own activity.
        ListView mine = (ListView) main.findViewById(R.id.lv_search);
        TestSupport.waitFor("我的情报 after joining", () -> mine.getAdapter().getCount() == 1);
        assertTrue(texts(row(mine, 0)).contains("四级冲刺小组"));
        assertEquals(View.VISIBLE, row(mine, 0).findViewById(R.id.group_button_out).getVisibility());

        // a row opens the group with its detail
        mine.performItemClick(row(mine, 0), 0, 0);
        Intent detail = TestSupport.awaitStarted(main, GroupDetailActivity.class);
        // The extras carry the group's id, its name, the membership flag and position "1". The
        // same gid 501 is expected again from the preview further down.
        assertEquals(501L, detail.getLongExtra("gid", 0));
        assertEquals("四级冲刺小组", detail.getStringExtra("name"));
        assertTrue(detail.getBooleanExtra("is_m", false));
        assertEquals("1", detail.getStringExtra("position"));

        // 退出 leaves it (unfollow_group) and removes the row
        row(mine, 0).findViewById(R.id.group_button_out).performClick();
        TestSupport.waitFor("unfollow_group", () -> mine.getAdapter().getCount() == 0);

        // leaving from the hot list turns its row back to 加入
        int again = find(hotList, "四级冲刺小组");
        row(hotList, again).findViewById(R.id.group_button_out).performClick();
        TestSupport.waitFor("the left group in the hot list",
                () -> row(hotList, find(hotList, "四级冲刺小组")).findViewById(R.id.group_button_in).getVisibility() == View.VISIBLE);
        TestSupport.awaitStarted(main, ActivityBaseGroup.class);   // 1017: 我的情报 reloads empty and offers the hot groups

        // a hot group's row opens its preview
        int position = find(hotList, "四级冲刺小组");
        // Here the hot row starts BookInfoActivity rather than GroupDetailActivity, which the main
        // screen's row started. The intent carries otype 5 and the same gid.
        hotList.performItemClick(row(hotList, position), position, 0);
        Intent info = TestSupport.awaitStarted(hot, BookInfoActivity.class);
        assertEquals(5, info.getIntExtra("otype", 0));
        assertEquals(501L, info.getLongExtra("gid", 0));

        // joining from the preview opens the group as its member
        BookInfoActivity preview = Robolectric.buildActivity(BookInfoActivity.class, info).setup().get();
        View join = preview.findViewById(R.id.button_group_addbook);
        // The join button stays hidden until the preview's detail request returns, so a click
        // before that could not be relied on.
        TestSupport.waitFor("get_group_detail for the preview", () -> join.getVisibility() == View.VISIBLE);
        join.performClick();
        Intent joined = TestSupport.awaitStarted(preview, GroupDetailActivity.class);
        assertEquals(501L, joined.getLongExtra("gid", 0));
        assertTrue(joined.getBooleanExtra("is_m", false));
    }

    @Test
    public void searchFromHotGroupsFindsByNameAndJoiningClosesTheSearch() {
        ActivityBaseGroup host = hotGroups(TestSupport.signedInMain());
        // The search opens inside the same activity, so its views are looked up only after the
        // wait has seen them appear.
        shadowOf(host).clickMenuItem(R.id.action_search);   // posts 1020
        TestSupport.waitFor("the search page", () -> host.findViewById(R.id.et_search_content) != null);
        assertEquals("搜索小组", host.getSupportActionBar().getTitle());

        // Only the wait above guarantees that these views exist. The result list here reuses the
        // id lv_search.
        EditText field = (EditText) host.findViewById(R.id.et_search_content);
        View button = host.findViewById(R.id.button_searchgroup);
        ListView list = (ListView) host.findViewById(R.id.lv_search);
        View empty = host.findViewById(R.id.emptyView);

        // the search button shows only while the field holds text
        field.setText("x");
        field.setText("");
        assertEquals(View.GONE, button.getVisibility());

        field.setText("没有这个小组");
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        TestSupport.waitFor("an empty search_groups", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());

        // The second search replaces the empty result, and the empty view must hide again once a
        // row arrives.
        field.setText("考研");
        button.performClick();
        TestSupport.waitFor("search_groups", () -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
        assertTrue(texts(row(list, 0)).contains("考研英语互助"));

        row(list, 0).findViewById(R.id.group_button_in).performClick();
        // The only effect checked for the join is that the host activity finishes.
        TestSupport.waitFor("follow_group from the search", host::isFinishing);
    }
}
