/*
 * Robolectric tests of a group's chat tab (pager page 3), driven with the same taps a user makes:
 * open the group, type into the input, press send, then poll the message list until the server's
 * copy appears. The helpers messages(), input() and send() look the tab up on every call through
 * GroupScreens.tab, so they follow whichever group screen was built last, including one rebuilt in
 * the middle of a test. awaitRow tells a server row from the local echo by a nonzero mid field.
 * The photo tests walk the picker or camera result into the editor activity and feed each result
 * back by hand with ShadowActivity.receiveResult.
 */
package com.ixdano.wkw.activity.chat;

import static com.ixdano.wkw.activity.chat.GroupScreens.find;
import static com.ixdano.wkw.activity.chat.GroupScreens.row;
import static com.ixdano.wkw.activity.chat.GroupScreens.tab;
import static com.ixdano.wkw.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BookMainActivity;
import com.ixdano.wkw.activity.book.ImageViewActivity;
import com.ixdano.wkw.net.Server;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ixdano.wkw.utils.util.ApplicationDataController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import us.pinguo.edit.sdk.PGEditActivity;
import us.pinguo.edit.sdk.base.PGEditSDK;

/** Group chat, the tab 有问必答 (FragmentChatList). */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /**
     * Not cached, because tab(3) reads the static GroupDetailFragment.viewPager, which changes
     * when a group screen is built again.
     */
    private static ListView messages() {
        return (ListView) tab(3).getView().findViewById(R.id.listView);
    }

    private static EditText input() {
        return (EditText) tab(3).getView().findViewById(R.id.input_editText);
    }

    /** Types a message and presses 发送. */
    private static void send(String text) {
        // The text must be in the field before the click, since sending reads it at click time.
        input().setText(text);
        tab(3).getView().findViewById(R.id.send_button).performClick();
    }

    /** Waits until a message from the server (not the local echo) shows the text; returns its row. */
    private static int awaitRow(String text) {
        // A one-element array because the lambda cannot assign a local; it stays -1 until a
        // matching row is seen.
        int[] found = {-1};
        TestSupport.waitFor("a row from the server showing " + text, () -> {
            // The adapter is rescanned on every poll because rows arrive while waiting; the first
            // matching server row wins.
            for (int i = 0; i < messages().getAdapter().getCount(); i++) {
                // Without the server check, the local echo of the same text would match at once,
                // before the server has stored the message.
                if (fromServer(messages().getAdapter().getItem(i)) && texts(row(messages(), i)).contains(text)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Whether a shown message came from list_groupmessage (it has a message id) rather than the local echo. */
    private static boolean fromServer(Object message) {
        try {
            // getDeclaredField sees only fields declared on the message's own class; if there is
            // none, the AssertionError below fails the test.
            java.lang.reflect.Field mid = message.getClass().getDeclaredField("mid");
            mid.setAccessible(true);
            // A mid of 0 marks a row that has no server id yet.
            return mid.getLong(message) != 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The dialog is dismissed so that notice(), which ignores dialogs that are not showing, cannot
     * return this text for a later send.
     */
    private static String refusal(String text) {
        send(text);
        String notice = GroupScreens.notice();
        ShadowDialog.getLatestDialog().dismiss();
        return notice;
    }

    @Test
    public void aMemberSendsAndRepliesAndTooShortOrEmptyTextIsRefused() {
        GroupDetailActivity group = GroupScreens.openAsMember(501, "四级冲刺小组");
        // The fourth tab button selects pager page 3, which tab(3) reads.
        group.findViewById(R.id.four).performClick();
        String me = ApplicationDataController.getApplicationData.userLogin.getNickname();

        // Two characters fall below the three-character minimum the notice names; whitespace alone
        // counts as empty input.
        assertTrue(refusal("hi").contains("内容太短啦，至少三个字符"));
        assertTrue(refusal("   ").contains("输入不能为空！"));

        send("大家好，一起备考");
        int mine = awaitRow("大家好，一起备考");

        // 回复 on my own message: the hint names me, and the reply reaches the server with rp_uid
        row(messages(), mine).findViewById(R.id.reSend_textView).performClick();
        // Tapping reply on a row puts the app into reply mode; the hint is "回复 " plus that row's
        // author nickname plus ": ".
        assertEquals("回复 " + me + ": ", input().getHint().toString());
        send("同意楼上的计划");
        // The server row for a reply is shown with "@nickname: " before its text.
        awaitRow("@" + me + ": 同意楼上的计划");
        send("下一条不是回复");
        // The send after a reply carries no "@", so reply mode ends once a reply is sent.
        assertFalse(texts(row(messages(), awaitRow("下一条不是回复"))).contains("@"));

        // the group opened again: a new message is no reply
        Robolectric.buildActivity(GroupDetailActivity.class, group.getIntent()).setup();
        // The rebuilt screen replaced the static pager, so messages() now reads its list; this
        // waits for the history to load before sending.
        TestSupport.waitFor("list_groupmessage", () -> messages().getAdapter().getCount() >= 2);
        send("新的一条消息");
        // Reply mode does not carry over to a newly built screen.
        assertFalse(texts(row(messages(), awaitRow("新的一条消息"))).contains("@"));
    }

    @Test
    public void aMemberSendsAPhotoFromTheGalleryThroughTheEditorAndOpensItFullSize() throws Exception {
        GroupDetailActivity group = GroupScreens.openAsMember(502, "考研英语互助");
        group.findViewById(R.id.four).performClick();
        // A real 64×48 JPEG in the cache dir gives the gallery result a file that actually exists.
        File photo = new File(group.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        tab(3).getView().findViewById(R.id.iv_take_photo).performClick();
        GroupScreens.sheet(group, "打开相册");
        ShadowActivity screen = shadowOf(group);
        // Each getNextStartedActivityForResult call takes the oldest pending launch, so launches
        // are read in the order the app made them.
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with a file Uri in the result's data, as a picker does.
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // the image-edit stand-in hands the photo back
        Intent edit = screen.getNextStartedActivityForResult().intent;
        assertEquals(PGEditActivity.class.getName(), edit.getComponent().getClassName());
        // Building the editor runs it; its result code and intent are then handed back to the
        // group screen exactly as produced.
        PGEditActivity editor = Robolectric.buildActivity(PGEditActivity.class, edit).setup().get();
        screen.receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The preview in the input area shows that a photo is attached to the next message.
        assertEquals(View.VISIBLE, tab(3).getView().findViewById(R.id.photo).getVisibility());

        send("这张图是今天的笔记");
        View photoRow = row(messages(), awaitRow("这张图是今天的笔记"));
        assertEquals(View.VISIBLE, photoRow.findViewById(R.id.comment_imagePreview).getVisibility());
        photoRow.findViewById(R.id.comment_imagePreview).performClick();
        Intent full = TestSupport.nextStarted(group, ImageViewActivity.class);
        // The full-size screen gets a path containing "/img/", so it is given the stored copy of
        // the photo, not the local file.
        assertTrue(full.getStringExtra("path2").contains("/img/"));

        // the photo went with that message only
        send("这条只有文字");
        // GONE on the next row shows the attachment was cleared after the photo message was sent.
        assertEquals(View.GONE, row(messages(), awaitRow("这条只有文字")).findViewById(R.id.comment_imagePreview).getVisibility());
    }

    @Test
    public void theStandAloneChatListHandsAPickedPhotoToTheEditor() {
        BookMainActivity main = TestSupport.signedInMain();
        GroupScreens.join(main, 502);
        // The chat list activity takes the group id as a long "gid" and "is_m" true; its fragment
        // is found under R.id.fragment.
        Intent open = new Intent(main, ActivityGroupChatList.class).putExtra("gid", 502L).putExtra("is_m", true);
        ActivityGroupChatList chat = Robolectric.buildActivity(ActivityGroupChatList.class, open).setup().get();
        View page = chat.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        page.findViewById(R.id.iv_take_photo).performClick();
        GroupScreens.sheet(chat, "打开相册");
        ShadowActivity screen = shadowOf(chat);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        // Only the launch of the editor is checked here; unlike the gallery test above, no image
        // is written to this path first.
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(chat.getCacheDir(), "gallery.jpg"))));
        assertEquals(PGEditActivity.class.getName(), screen.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aCameraPhotoGoesToTheEditor() throws Exception {
        GroupDetailActivity group = GroupScreens.openAsMember(501, "四级冲刺小组");
        group.findViewById(R.id.four).performClick();
        tab(3).getView().findViewById(R.id.iv_take_photo).performClick();
        GroupScreens.sheet(group, "打开照相机");
        ShadowActivity screen = shadowOf(group);
        Intent capture = screen.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera is told where to write through EXTRA_OUTPUT; the test writes the image there
        // itself.
        File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(shot)) {   // what the camera writes
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // With EXTRA_OUTPUT the camera returns no data intent, hence null.
        screen.receiveResult(capture, Activity.RESULT_OK, null);
        Intent edit = screen.getNextStartedActivityForResult().intent;
        assertEquals(PGEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the very path the camera wrote to.
        assertEquals(shot.getPath(), edit.getStringExtra(PGEditSDK.EXTRA_INPUT_PATH));
    }

    @Test
    public void pullingAtTheBottomLoadsTheNextPageOfOlderMessages() throws Exception {
        BookMainActivity main = TestSupport.signedInMain();
        GroupScreens.join(main, 502);
        // Sent in order 1 to 25, so message 25 is the newest.
        for (int i = 1; i <= 25; i++) {   // set-up: 25 messages, the oldest first
            String text = "第" + i + "条消息";
            // Anything other than a JSONObject reply (for example an error) fails the set-up.
            Object reply = TestSupport.<JSONObject>call(main, l -> Server.submitGroupMessage(main, 502, text, "", 0, l));
            assertTrue("submit_groupmessage failed with " + reply, reply instanceof JSONObject);
        }
        GroupDetailActivity group = GroupScreens.openAsMember(main, 502, "考研英语互助");
        group.findViewById(R.id.four).performClick();
        TestSupport.waitFor("list_groupmessage", () -> messages().getAdapter().getCount() > 0);
        // The first page holds 20 rows, newest first: 25 at row 0 down to 6 at row 19.
        assertEquals(20, messages().getAdapter().getCount());
        assertTrue(texts(row(messages(), 0)).contains("第25条消息"));

        Object layout = tab(3).getView().findViewById(R.id.swipyrefreshlayout);
        // The refresh listener is read from the layout's private mListener field and called with
        // BOTTOM, as a pull at the end of the list would trigger.
        Field listener = layout.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // A second page of 5 older messages, 5 down to 1, follows the first page's 20 rows.
        TestSupport.waitFor("the next page", () -> messages().getAdapter().getCount() > 20);
        find(messages(), "第1条消息");
        find(messages(), "第5条消息");
        // Message 6 was the oldest on page one; counting it exactly once shows page two starts
        // after it rather than overlapping it.
        assertEquals(1, countRows("第6条消息"));   // the first page's last row is not repeated
    }

    private static int countRows(String text) {
        int n = 0;
        for (int i = 0; i < messages().getAdapter().getCount(); i++) {
            // Requiring a line break right after the text counts only rows where the text ends a
            // line, not rows with a longer text that merely begins with it.
            if (texts(row(messages(), i)).contains(text + "\n")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aNonMemberOpeningTheChatFromANotificationCannotSend() {
        // The user is signed in but never joins, so sending must be refused.
        GroupScreens.openFromNotification(501);
        // A notification for group messages opens the screen on the chat tab, page 3, rather than
        // page 0.
        assertEquals(3, GroupDetailFragment.viewPager.getCurrentItem());   // the chat tab first
        assertTrue(refusal("我也想一起聊").contains("您暂未加入该群组无法进行聊天，请加入后再试"));
    }
}
