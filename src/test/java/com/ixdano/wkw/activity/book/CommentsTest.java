/*
 * Tests the comments screen for a mark, reached from a timeline card, and checks both its list and
 * what the server keeps. open builds CommentsListActivity from the recorded intent and waits until
 * its adapter holds the expected number of rows. send types into the screen's input and presses
 * send. onServer lists the mark's comments through Server and renders them as "rp_uid:comment"
 * lines, so a whole list compares as one string. Timeline helpers come from TimelineTest, and each
 * test ends with its teardown.
 */
package com.ixdano.wkw.activity.book;

import static com.ixdano.wkw.activity.book.TimelineTest.row;
import static com.ixdano.wkw.activity.book.TimelineTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.net.Server;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Comments on a mark: CommentsListActivity (CommentsListActivityFragment), opened from a timeline card. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @After
    public void closeScreens() {
        new TimelineTest().closeScreens();
    }

    /** The comments screen the intent opens, with its list loaded. */
    static ListView open(Intent intent, int rows) {
        CommentsListActivity screen = TimelineTest.start(CommentsListActivity.class, intent);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // Callers read rows right after open, so the count must match first; opening with 0 waits
        // for an empty list.
        TestSupport.waitFor(rows + " comments", () -> list.getAdapter().getCount() == rows);
        return list;
    }

    /** The comments the server keeps for the mark, "uid:comment" one a line. */
    static String onServer(BookMainActivity main, Intent comments) {
        // The mark id comes from the mid extra of the screen's intent.
        JSONArray all = ((JSONObject) TestSupport.<JSONObject>call(main, l -> Server.listMarkComment(main,
                comments.getLongExtra("mid", 0), 0, 21, 0, l))).optJSONArray("comments");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < all.length(); i++) {
            // In the expected strings a plain comment has rp_uid 0 and a reply has the replied-to
            // user's uid; for example, my reply to my own "first" renders as my uid, a colon and
            // "second".
            out.append(all.optJSONObject(i).optLong("rp_uid")).append(':').append(all.optJSONObject(i).optString("comment")).append('\n');
        }
        return out.toString();
    }

    static void send(ListView list, String comment) {
        // The input and the send button are found from the list's root view, the screen's whole
        // window.
        View screen = list.getRootView();
        ((EditText) screen.findViewById(R.id.input_editText)).setText(comment);
        screen.findViewById(R.id.send_button).performClick();
    }

    @Test
    public void postReplyAndDeleteOnALaterPageCard() throws Exception {
        BookMainActivity main = TimelineTest.mainWithMarks(30);
        ListView timeline = TimelineTest.timeline(main);
        // Pulling from the bottom loads the next page; more than 25 rows shows the second page is
        // in, so row 30 exists.
        TimelineTest.pull(main, SwipyRefreshLayoutDirection.BOTTOM);
        TestSupport.waitFor("the second page", () -> timeline.getAdapter().getCount() > 25);
        row(timeline, 30).findViewById(R.id.comment_button).performClick();
        Intent comments = TestSupport.nextStarted(main, CommentsListActivity.class);
        ListView list = open(comments, 0);
        // The spaces around the text are dropped before the comment is shown, as the next
        // assertion expects.
        send(list, " first ");
        // A sent comment goes to the top of the list, index 0.
        assertEquals("first", text(row(list, 0), R.id.comment_textView));
        // the count goes up on that card, not on the card with its index on the first page
        assertNotEquals("评论", text(row(timeline, 30), R.id.comments_textView));
        assertEquals("评论", text(row(timeline, 5), R.id.comments_textView));

        // a reply to its author
        String me = ApplicationDataController.getApplicationData.userLogin.getNickname();
        long uid = ApplicationDataController.getApplicationData.userLogin.getUid();
        // reSend on a row makes the next comment a reply to that row's author, which the input's
        // hint shows.
        row(list, 0).findViewById(R.id.reSend_textView).performClick();
        assertEquals("回复 " + me + ": ", ((EditText) list.getRootView().findViewById(R.id.input_editText)).getHint().toString());
        send(list, "second");
        // A reply is shown with "@" and the author's nickname in front of its text.
        assertEquals("@" + me + ": second", text(row(list, 0), R.id.comment_textView));
        // The server lists the oldest first: "first" with rp_uid 0, then the reply with my uid.
        TestSupport.waitFor("both on the server", () -> onServer(main, comments).equals("0:first\n" + uid + ":second\n"));

        // the screen keeps its list reply 10 s (Request's cache); then a new one shows both, and I delete the first
        Thread.sleep(10500);
        list = open(comments, 2);
        // The order after a reload is not assumed, so the row holding "first" is looked up.
        int first = "first".equals(text(row(list, 0), R.id.comment_textView)) ? 0 : 1;
        row(list, first).findViewById(R.id.delete_textView).performClick();
        assertTrue(TestSupport.dialogText().contains("确定删除此条评论？"));
        // The delete needs confirming in the dialog before anything is removed.
        DialogUtil.getmDialog().getButtonAccept().performClick();
        // The row leaves the list at once, before the server has answered.
        assertEquals(1, list.getAdapter().getCount());
        TestSupport.waitFor("the delete", () -> onServer(main, comments).equals(uid + ":second\n"));

        // a comment just sent takes the id the server gave it, and is deleted under that id
        send(list, "third");
        // The entry is taken right after sending, while its cid is still 0.
        CommentsListActivityFragment.CommentEntry third = (CommentsListActivityFragment.CommentEntry) list.getAdapter().getItem(0);
        TestSupport.waitFor("the third's id", () -> third.cid != 0);
        row(list, 0).findViewById(R.id.delete_textView).performClick();
        DialogUtil.getmDialog().getButtonAccept().performClick();
        // Only "second" left on the server shows the delete went out under the cid the server
        // gave.
        TestSupport.waitFor("the third deleted", () -> onServer(main, comments).equals(uid + ":second\n"));
    }

    @Test
    public void anEmptyOrTooLongCommentIsRefused() {
        BookMainActivity main = TimelineTest.mainWithMarks(1);
        ListView timeline = TimelineTest.timeline(main);
        row(timeline, 1).findViewById(R.id.comments_textView).performClick();
        Intent comments = TestSupport.nextStarted(main, CommentsListActivity.class);
        ListView list = open(comments, 0);
        // Blank input, even spaces only, is refused with a dialog.
        send(list, "   ");
        assertTrue(TestSupport.dialogText().contains("输入不能为空！"));
        // 141 characters is refused while the 140 below is accepted, so the limit is 140.
        send(list, new String(new char[141]).replace('\0', '字'));
        assertTrue(TestSupport.dialogText().contains("评论太长啦"));
        // Neither refused comment was added to the list.
        assertEquals(0, list.getAdapter().getCount());
        String longest = new String(new char[140]).replace('\0', '字');
        send(list, longest);
        assertEquals(1, list.getAdapter().getCount());
        // The 140-character comment is the only one on the server, and it is a plain comment.
        TestSupport.waitFor("only that one sent", () -> onServer(main, comments).equals("0:" + longest + "\n"));
    }

    @Test
    public void aCommentAfterAReplyIsNoReply() {
        BookMainActivity main = TimelineTest.mainWithMarks(1);
        ListView timeline = TimelineTest.timeline(main);
        row(timeline, 1).findViewById(R.id.comments_textView).performClick();
        Intent comments = TestSupport.nextStarted(main, CommentsListActivity.class);
        ListView list = open(comments, 0);
        long uid = ApplicationDataController.getApplicationData.userLogin.getUid();
        send(list, "first");
        // Replying sets a reply target; the rest of the test checks that the comment after the
        // reply goes out as a plain one.
        row(list, 0).findViewById(R.id.reSend_textView).performClick();
        send(list, "a reply");
        TestSupport.waitFor("the reply on the server", () -> onServer(main, comments).equals("0:first\n" + uid + ":a reply\n"));

        // then a plain comment, the list untouched
        send(list, "no reply");
        assertEquals("no reply", text(row(list, 0), R.id.comment_textView));
        // endsWith with rp_uid 0 shows the last comment carried no reply target.
        TestSupport.waitFor("a plain comment on the server", () -> onServer(main, comments).endsWith("\n0:no reply\n"));
    }
}
