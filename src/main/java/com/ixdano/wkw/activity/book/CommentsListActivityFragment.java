/*
 * Shows the comments on one mark (its id comes from the intent extra "mid") in a paged,
 * swipe-refreshable list, and lets the user post, reply to, delete and open the authors of
 * comments. getCommentsList asks the server for one page plus one extra entry, matches each
 * comment to its author from the response's accounts array, and then replaces or extends the
 * adapter's list. The swipe direction afterwards allows loading more only if that extra entry came
 * back. sendNewComment shows the new comment at once and then updates or removes it from the
 * server's answer. Tapping a row's reply text sets the reply target (mReplyUserID/mReplyUserName),
 * and sending or touching the list clears it.
 */
package com.ixdano.wkw.activity.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonRectangle;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.login.ActivityCharts;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.DateTimeUtil;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.error.ErrorCatch;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.Debug;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsListActivityFragment extends BaseFragment implements ApplicationDataController {
    private ListView listView;
    /**
     * Set while a page request is running so that further swipes are ignored; both the success and
     * failure callbacks clear it.
     */
    private boolean mIsFreshing;
    private SwipyRefreshLayout mSwipyRefreshLayout;
    /**
     * Passed through to the server's list call; set to 10 again after every successful load.
     */
    private int refreshTime = 10;
    /**
     * Offset of the next page to request; a full reload sets it to 0 and it grows by the number of
     * comments each response consumed.
     */
    private Integer mFromIndex;
    private Integer mPageSize;
    private Long mMarkID;
    private long mReplyUserID = 0;
    private String mReplyUserName = "";
    /**
     * Taken from the hosting activity's intent in onAttach and sent back in the MessageEvent
     * posted after a comment is submitted.
     */
    private int position;
    private static EditText edit;
    /**
     * Refers to the same list object as the adapter's mlist (set in its constructor and again in
     * getView), so the delete handler can edit rows through it.
     */
    private List<CommentEntry> list;
    private OnItemClick onItemClick;

    public CommentsListActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_comments_list, container, false);
        mFromIndex = 0;
        mPageSize = 20;
        // Defaults to 0 when the intent carries no "mid" extra.
        mMarkID = getMyActivity().getIntent().getLongExtra("mid", 0);
        listView = (ListView) rootView.findViewById(R.id.listView);

        mIsFreshing = false;
        mSwipyRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyrefreshlayout);
        // Only pulling up from the bottom is allowed until the first response sets the direction
        // from the page size.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                                                     @Override
                                                     public void onRefresh(SwipyRefreshLayoutDirection direction) {
                                                         if (mIsFreshing == false) {
                                                             if (direction == SwipyRefreshLayoutDirection.TOP) {
                                                                 // A pull from the top reloads from offset 0 and
                                                                 // replaces the list; a pull from the bottom appends
                                                                 // the page starting at mFromIndex.
                                                                 getCommentsList(false, refreshTime);
                                                             } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                                                                 getCommentsList(true, refreshTime);
                                                             }
                                                         }
                                                     }
                                                 }
        );

        edit = (EditText) rootView.findViewById(R.id.input_editText);
        listView.setEmptyView(rootView.findViewById(R.id.emptyView));
        // The adapter starts empty, so the empty view shows until the first page arrives.
        listView.setAdapter(new CommentsAdapter(this.getMyActivity(), new ArrayList<CommentEntry>()));
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touching the list hides the keyboard and drops any draft and reply target.
                // Returning false lets the list still handle the touch for scrolling and clicks.
                InputMethodManager imm = (InputMethodManager) getMyActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                edit.setText("");
                mReplyUserID = 0;
                mReplyUserName = "";
                return false;
            }
        });

        // First load, run as a full refresh from offset 0.
        getCommentsList(false, refreshTime);

        ButtonRectangle btn = (ButtonRectangle) rootView.findViewById(R.id.send_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText edit = (EditText) rootView.findViewById(R.id.input_editText);
                // Trimmed before the checks, so text that is only spaces counts as empty, and the
                // 140-character limit applies to the trimmed text.
                String newComment = edit.getText().toString().trim();
                if (!newComment.isEmpty()){
                    if (newComment.length()>140) {
                        DialogUtil.notice(getMyActivity(),"评论太长啦");
                    }else {
                        // After sending, the input, the reply hint and the reply target are
                        // cleared, so the next comment is a plain one unless a row's reply text is
                        // tapped again.
                        sendNewComment(newComment);
                       edit.setText("");
                        edit.setHint("");
                        mReplyUserID = 0;
                        mReplyUserName = "";
                    }
                }else{
                    DialogUtil.notice(getMyActivity(),"输入不能为空！");
                }
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // onAttach runs before onCreateView, so position is set before any comment can be sent.
        position = activity.getIntent().getIntExtra("position", 0);
    }

    /**
     * Author data from the response's accounts array, used only to fill in comment rows.
     */
    public class UserEntry {
        public long uid;
        public String nickname;
        public String headerurl;

        UserEntry(long uid, String nickname, String headurl) {
            this.uid = uid;
            this.nickname = nickname;
            this.headerurl = headurl;
        }
    }

    /**
     * One row of the list. gtime is the creation time and cid the server id. rp_uid is 0 when the
     * comment is not a reply, and rp_username is then empty.
     */
    public class CommentEntry {
        public long uid;
        public String nickname;
        public String headurl;
        public long gtime;
        public String text;
        public long cid;
        public long rp_uid;
        public String rp_username;

        CommentEntry(long uid, String nickname, String headurl, long gtime, String text, long cid, long rp_uid,
                     String rp_username) {
            this.uid = uid;
            this.nickname = nickname;
            this.headurl = headurl;
            this.gtime = gtime;
            this.text = text;
            this.cid = cid;
            this.rp_uid = rp_uid;
            this.rp_username = rp_username;
        }
    }

    /**
     * Linear search through the users of the current response; returns null when the uid is not
     * among them.
     */
    private UserEntry getUserEntryByUID(long uid, ArrayList<UserEntry> userlist) {
        for (UserEntry oneUser : userlist) {
            if (oneUser.uid == uid)
                return oneUser;
        }

        return null;
    }

    private void getCommentsList(boolean append, int refreshtime) {
        // The flag, the progress dialog and the refresh spinner are turned on together here and
        // turned off together in both callbacks.
        mIsFreshing = true;
        getMyActivity().showProgress();
        mSwipyRefreshLayout.setRefreshing(true);
        int start_index;
        if (append == false) {
            mFromIndex = 0;
            start_index = mFromIndex;
        } else {
            start_index = mFromIndex;
        }

        // one extra entry is requested to find out whether more pages exist
        Server.listMarkComment(this.getMyActivity(),
                mMarkID,
                start_index,
                mPageSize + 1,
                refreshtime,
                new ResultListener<JSONObject>(getMyActivity()) {
                    @Override
                    public void onSucc(JSONObject result) {
                        // Builds the user lookup first, because comments carry only uids and the
                        // name and avatar come from this array.
                        JSONArray accounts = result.optJSONArray("accounts");
                        Integer numOfAccounts = accounts.length();
                        ArrayList<UserEntry> userlists = new ArrayList<>();
                        int i;
                        for (i = 0; i < numOfAccounts; i++) {
                            long uid = accounts.optJSONObject(i).optLong("uid");
                            String nickname = accounts.optJSONObject(i).optString("nickname");
                            String headurl = accounts.optJSONObject(i).optString("headurl");
                            userlists.add(new UserEntry(uid, nickname, headurl));
                        }

                        JSONArray comments = result.optJSONArray("comments");
                        Integer numOfComments = comments.length();
                        CommentsAdapter adapter = (CommentsAdapter) listView.getAdapter();
                        ArrayList<CommentEntry> lists = new ArrayList<>();
                        // Stops at mPageSize, so the extra entry that was asked for only signals
                        // another page and is never shown. Comments whose author is missing from
                        // accounts are skipped, and a missing reply user gives an empty reply
                        // name.
                        for (i = 0; i < numOfComments && i < mPageSize; i++) {
                            long uid = comments.optJSONObject(i).optLong("uid");
                            long rp_uid = comments.optJSONObject(i).optLong("rp_uid");
                            UserEntry user = getUserEntryByUID(uid, userlists);
                            UserEntry rp_user = getUserEntryByUID(rp_uid, userlists);
                            if (user != null) {
                                String nickname = user.nickname;
                                String headurl = user.headerurl;
                                long gtime = comments.optJSONObject(i).optLong("ctime");
                                String text = comments.optJSONObject(i).optString("comment");
                                long cid = comments.optJSONObject(i).optLong("cid");
                                lists.add(new CommentEntry(uid, nickname, headurl, gtime, text, cid, rp_uid, rp_user == null ? "" : rp_user.nickname));
                            }
                        }

                        // An empty result changes nothing: even on a full refresh the old rows
                        // stay, and the swipe direction is left as it was.
                        if (lists.isEmpty() == false) {
                            if (append == false) {
                                adapter.mlist.clear();
                            }
                            adapter.mlist.addAll(lists);
                            // Advances by the raw count the server returned, dropping the extra
                            // entry. With mPageSize 20, a reply of 21 comments adds 20 and allows
                            // both directions; a reply of 12 adds 12 and allows only top refresh,
                            // since no further page exists.
                            mFromIndex = mFromIndex + (numOfComments >= mPageSize + 1 ? numOfComments - 1 : numOfComments);
                            if (numOfComments >= mPageSize + 1) {
                                mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            } else {
                                mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        mSwipyRefreshLayout.setRefreshing(false);
                        mIsFreshing = false;
                        getMyActivity().dismissProgress();
                        refreshTime = 10;
                    }

                    @Override
                    public void onFail(int code) {
                        mIsFreshing = false;
                        getMyActivity().dismissProgress();
                        mSwipyRefreshLayout.setRefreshing(false);
                        String errMessage;
                        // The message is the list-comments error string followed by the code, for
                        // example "... (500)".
                        errMessage = getActivity().getString(R.string.error_list_comments) + " (" + String.valueOf(code) + ")";
                        showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                    }
                });
    }

    /////////////////////////////////////////////// comments adapter ////////////////////////
    private class CommentsAdapter extends BaseAdapter {
        private Context context;
        public List<CommentEntry> mlist;

        public CommentsAdapter(Context context, List<CommentEntry> mlist) {
            this.context = context;
            this.mlist = mlist;
            list = mlist;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int index) {
            return mlist.get(index);
        }

        @Override
        public long getItemId(int index) {
            // The row position doubles as the id; the comment's cid is not used here.
            return index;
        }

        /**
         * Cached per recycled row view. Each holder keeps its own profile and delete listeners,
         * and getView updates their position on every bind.
         */
        class ViewHolder {
            CircleImageView profile;
            TextView nickname;
            TextView date;
            TextView text;
            TextView delete;
            TextView reSend;
            OnClick listener;
            IconOnClick iconListener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.listview_commentitem, null);
                holder = new ViewHolder();
                holder.listener = new OnClick();
                holder.iconListener = new IconOnClick();
                holder.profile = (CircleImageView) convertView.findViewById(R.id.profile_imageView);
                holder.nickname = (TextView) convertView.findViewById(R.id.nickname_textView);
                holder.date = (TextView) convertView.findViewById(R.id.date_textView);
                holder.text = (TextView) convertView.findViewById(R.id.comment_textView);
                holder.delete = (TextView) convertView.findViewById(R.id.delete_textView);
                holder.reSend = (TextView) convertView.findViewById(R.id.reSend_textView);
                // The profile and delete listeners are attached once, when the row view is
                // created. The reply text instead gets a new OnItemClick on every bind.
                holder.profile.setOnClickListener(holder.iconListener);
                holder.delete.setOnClickListener(holder.listener);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String timeString = DateTimeUtil.getReadableTimeString(mlist.get(position).gtime);
            holder.nickname.setText(mlist.get(position).nickname);
            holder.date.setText(timeString);
            ImageLoader.getInstance().displayImage(mlist.get(position).headurl, holder.profile,
                    ApplicationTemplate.getProfileImageDisplayImageOptions());
            // The rp_uid value decides the text format: 0 shows the text alone, otherwise the text
            // gets an "@name: " prefix.
            holder.delete.setClickable(true);
            if (mlist.get(position).rp_uid == 0) {
                holder.text.setText(mlist.get(position).text);
            } else {
                holder.text.setText("@" + mlist.get(position).rp_username + ": " + mlist.get(position).text);
            }
            // only the author may delete a comment
            if (mlist.get(position).uid == getApplicationData.userLogin.getUid()) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.INVISIBLE);
            }

            // Re-points the fragment's list at this adapter's list on every bind, and keeps the
            // last listener made in onItemClick.
            list = mlist;
            onItemClick = new OnItemClick();
            onItemClick.setPosition(position);
            holder.listener.setPosition(position);
            holder.iconListener.setPosition(position);
            holder.reSend.setOnClickListener(onItemClick);
            return convertView;
        }
    }

    private void sendNewComment(String newComment) {
        // Divided by 1000, so the local row's time is in seconds.
        Long timeInMsec = Calendar.getInstance().getTimeInMillis() / 1000;
        Long uid = getApplicationData.userLogin.getUid();
        String username = getApplicationData.userLogin.getNickname();
        // Falls back to the application's stored user name when the login has no nickname.
        if (username == null || username.isEmpty()) {
            username = getApplicationData.applicationTemplate.getUserName();
        }
        CommentsAdapter adapter = (CommentsAdapter) listView.getAdapter();
        // Optimistic insert at the top. cid is 0 until the server's reply gives the new id. The reply
        // fields come from the current reply target.
        final CommentEntry entry = new CommentEntry(uid, username, getApplicationData.userLogin.getHeadurl(), timeInMsec, newComment, 0, mReplyUserID, mReplyUserName);
        // Placed at index 0 so the new comment shows at the top.
        adapter.mlist.add(0, entry);
        adapter.notifyDataSetChanged();

        // On success the row takes the new comment's cid. The locally inserted row is removed if
        // the submit fails.
        Server.submitMarkComment(getMyActivity(), mMarkID, newComment, mReplyUserID,
                new ResultListener<JSONObject>(getMyActivity()) {
                    @Override
                    public void onSucc(JSONObject result) {
                        Debug.print(result.toString());
                        // Sets the cid on the same object that sits in the list, so the row can
                        // now be matched by the delete handler.
                        entry.cid = result.optJSONObject("comment").optLong("cid");
                        // Tells other subscribers that a comment was added for the item at this
                        // position.
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_TIMELINECOMMENT,
                                position));
                    }


                    @Override
                    public void onFail(int code) {
                        Debug.print(String.valueOf(code));
                        CommentsAdapter failAdapter = (CommentsAdapter) listView.getAdapter();
                        // CommentEntry does not override equals, so this removes exactly the
                        // inserted object, wherever it has moved in the list.
                        failAdapter.mlist.remove(entry);
                        failAdapter.notifyDataSetChanged();
                        DialogUtil.notice(getMyActivity(), "评论发送失败 (" + String.valueOf(code) + ")");
                    }
                });
    }

    /**
     * Delete handler for a row's delete text. It asks for confirmation and then removes the
     * comment on the server and locally.
     */
    private class OnClick implements View.OnClickListener {
        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            DialogUtil.showMessage(getActivity(), "删除确认", "确定删除此条评论？", "确定",
                    "取消",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The server removal is only requested here; the local rows are
                            // removed at once without waiting for its result. Every row whose cid
                            // equals the chosen one is removed.
                            long cid = list.get(position).cid;
                            RemoveMarkComment(cid);
                            CommentsAdapter adapter = (CommentsAdapter) listView.getAdapter();
                            for (int n = 0; n < list.size(); n++) {
                                if (list.get(n).cid == cid) {
                                    list.remove(n);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }, null);
        }
    }

    /**
     * Success needs no further work because the row was already removed locally; failures are
     * reported through ErrorCatch, and the row is not restored.
     */
    public void RemoveMarkComment(long cid) {
        Server.removeMarkComment(getMyActivity(), cid,
                new ResultListener<JSONObject>(getMyActivity()) {
                    @Override
                    public void onSucc(JSONObject result) {
                    }

                    @Override
                    public void onFail(int code) {
                        ErrorCatch.removeMarkComment(code, getMyActivity());
                    }
                });
    }

    /**
     * Reply handler for a row's reply text. It makes that row's author the reply target and shows
     * "reply name:" as the input hint until the next send or list touch.
     */
    private class OnItemClick implements View.OnClickListener {
        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            CommentsAdapter adapter = (CommentsAdapter) listView.getAdapter();
            String hintext = getString(R.string.do_reply) + " " + adapter.mlist.get(position).nickname + ": ";
            edit.setHint(hintext);
            mReplyUserID = adapter.mlist.get(position).uid;
            mReplyUserName = adapter.mlist.get(position).nickname;
        }
    }

    /**
     * Opens ActivityCharts for the author of the tapped avatar, passing the uid and nickname
     * extras.
     */
    private class IconOnClick implements View.OnClickListener {
        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            CommentsAdapter adapter = (CommentsAdapter) listView.getAdapter();
            CommentEntry comment = (CommentEntry) adapter.getItem(position);
            Intent intent = new Intent(getActivity(), ActivityCharts.class);
            intent.putExtra("uid", comment.uid);
            intent.putExtra("nickname", comment.nickname);
            getActivity().startActivity(intent);
        }
    }
}
