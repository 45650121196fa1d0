/*
 * Tests of a group's screen: its four tab labels, the introduction tab's WebView and its
 * JavaScript bridge, the member grid activity and the PK timeline. The page is simulated:
 * onPageFinished is called by hand on the shadow's WebViewClient, and messages from the page are
 * injected by calling the bridge object's send method reflectively. What the app sends back is
 * read only through getLastEvaluatedJavascript, so each check must follow the step that produced
 * it. Launches are checked by taking the next started intent and building the target activity from
 * it.
 */
package com.ixdano.wkw.activity.chat;

import static com.ixdano.wkw.activity.chat.GroupScreens.tab;
import static com.ixdano.wkw.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BookMainActivity;
import com.ixdano.wkw.activity.login.ActivityCharts;
import com.ixdano.wkw.utils.util.ApplicationDataController;

import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** A group's screen: its four tabs, the introduction page with its members, the member grid and the PK timeline. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailTest {

    /** What the page would send over the bridge (BridgeWebView's WKWBridgeNative.send). */
    private static void pageSends(WebView web, String json) throws Exception {
        // The object the app registered with addJavascriptInterface under "WKWBridgeNative"; its
        // send method is reached reflectively and made accessible so it can be called outside its
        // class.
        Object bridge = shadowOf(web).getJavascriptInterface("WKWBridgeNative");
        Method send = bridge.getClass().getDeclaredMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(bridge, json);
    }

    @Test
    public void introductionPageShowsTheGroupAndItsMembersAndLinksToTheMemberGrid() throws Exception {
        GroupDetailActivity group = GroupScreens.openAsMember(501, "四级冲刺小组");
        assertEquals("四级冲刺小组", group.getSupportActionBar().getTitle());
        String tabs = TestSupport.screen(group);
        // The four tab labels only need to appear somewhere in the screen's text.
        for (String name : new String[] {"情报简介", "情报解锁", "打卡PK", "有问必答"}) {
            assertTrue(tabs, tabs.contains(name));
        }
        assertEquals(0, GroupDetailFragment.viewPager.getCurrentItem());

        // the page loads; the bridge hands it the group, then the page asks for the members
        WebView web = (WebView) ((ViewGroup) tab(0).getView().findViewById(R.id.ll_web)).getChildAt(0);
        // The WebView is the first child of the ll_web container.
        ShadowWebView page = shadowOf(web);
        // Calling onPageFinished by hand is what makes the screen push the group into the page.
        page.getWebViewClient().onPageFinished(web, "file:///android_asset/");
        // getLastEvaluatedJavascript holds only the most recent script, so this must run before
        // anything else is evaluated.
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("setupContent"));
        assertTrue(page.getLastEvaluatedJavascript().contains("四级冲刺小组"));
        // The JSON gives the handler name, its data and a callback id, in the shape the page's
        // bridge uses.
        pageSends(web, "{\"handlerName\":\"loadGroupMembers\",\"data\":\"\",\"callbackId\":\"js_1\"}");
        // The member list is ready once the last script names the owner's avatar file.
        TestSupport.waitFor("list_groupmember", () -> page.getLastEvaluatedJavascript().contains("helper.png"));   // the owner's avatar
        // The loading placeholder must not be the last script once the members have arrived.
        assertFalse(page.getLastEvaluatedJavascript().contains("loadUserIconsLoading"));

        // the page's member link opens the member grid with the group
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "tiaotiao://groupmembers/open"));
        Intent grid = TestSupport.nextStarted(group, WebViewActivity.class);
        // The grid gets the group id as a long extra; the default of 0 would fail the check if it
        // were missing.
        assertEquals(501L, grid.getLongExtra("gid", 0));
        WebViewActivity members = Robolectric.buildActivity(WebViewActivity.class, grid).setup().get();
        assertEquals("四级冲刺小组", members.getSupportActionBar().getTitle());
        assertEquals("一起备考四级，每天打卡。", ((TextView) members.findViewById(R.id.tv_group_desc)).getText().toString());
        RecyclerView list = (RecyclerView) members.findViewById(R.id.recyclerView);
        // The grid fills asynchronously; this waits until at least two members are in its adapter.
        TestSupport.waitFor("list_groupmember for the grid", () -> list.getAdapter().getItemCount() >= 2);
        assertEquals("学习小助手", ((TextView) members.findViewById(R.id.tv_group_master)).getText().toString());
        // The size label must equal the "mbnum" extra; a missing extra gives -1 and fails.
        assertEquals(String.valueOf(grid.getIntExtra("mbnum", -1)), ((TextView) members.findViewById(R.id.tv_group_size)).getText().toString());

        // an avatar opens that member's profile
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, 0);
        // Creating and binding a holder for position 0 directly gives a clickable member view
        // without relying on layout.
        list.getAdapter().bindViewHolder(first, 0);
        first.itemView.findViewById(R.id.profile_imageView).performClick();
        Intent profile = TestSupport.nextStarted(members, ActivityCharts.class);
        assertEquals(1L, profile.getLongExtra("uid", 0));
    }

    @Test
    public void pkTabShowsTheGroupMembersCheckIns() {
        BookMainActivity main = TestSupport.signedInMain();
        GroupScreens.join(main, 502);
        // The check-in text is "打卡 704", which the timeline row is later found by.
        GroupScreens.checkIn(main, 704);   // set-up: a check-in on the group's cell
        String me = ApplicationDataController.getApplicationData.userLogin.getNickname();

        GroupDetailActivity group = GroupScreens.openAsMember(main, 502, "考研英语互助");
        // The third button selects pager page 2.
        group.findViewById(R.id.three).performClick();
        assertEquals(2, GroupDetailFragment.viewPager.getCurrentItem());
        ListView timeline = (ListView) tab(2).getView().findViewById(R.id.timeline_listView);
        TestSupport.waitFor("the group timeline", () -> timeline.getAdapter().getCount() > 0);
        // find fails the test if no row shows that check-in.
        String shown = texts(GroupScreens.row(timeline, GroupScreens.find(timeline, "打卡 704")));
        assertTrue(shown, shown.contains(me));
    }
}
