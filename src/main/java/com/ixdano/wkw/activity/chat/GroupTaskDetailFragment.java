/*
 * Shows the task list of a group: onAttach copies the launching intent's extras into fields,
 * initParams adds a header, sets up the adapter and share callbacks, then loads the task.
 * getTaskDetail turns each cell of the loaded task into a TaskDetailEntity, working out which
 * cells are unlocked. MyListViewAdapter draws each row as locked, open or finished and attaches
 * listeners that expand text, open a check-in screen or open an item's detail screen. Share
 * results come back through MyHandler, which can store an unlock flag and reload. Several fields
 * are static, so every instance of this fragment shares them.
 */
package com.ixdano.wkw.activity.chat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ListHolder;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BookCheckInActivity;
import com.ixdano.wkw.activity.book.BookInfoActivity;
import com.ixdano.wkw.activity.book.TargetListFragment;
import com.ixdano.wkw.activity.login.BasciFragment;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.model.App;
import com.ixdano.wkw.model.Book;
import com.ixdano.wkw.model.TaskDetailEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.ShareUtil;
import com.ixdano.wkw.utils.adapter.SimpleBaseAdapter;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.mywidget.FlowTitle;
import com.ixdano.wkw.utils.mywidget.TextViewFixTouchConsume;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.FlowTitleControl;
import com.ixdano.wkw.utils.util.SharedUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description:   专属群任务细页面
 */
public class GroupTaskDetailFragment extends BasciFragment implements ApplicationDataController{


    @Bind(R.id.listView)
    ListView listView;
    /**
     * Static, like taskid, view, handler, dialog and gid, so the newest instance overwrites the
     * value for all instances; gname and gdesc only feed the share title and text.
     */
    private static String gname = null;
    private static String gdesc = null;
    /**
     * Header inflated in initParams and handed to updateHeaderView after every successful load.
     */
    private static View view;
    private TextView tvTaskDesc, tvTaskDetail;
    /**
     * Starts true, which means the header detail text is visible; the header click flips it.
     */
    private boolean isShow = true;
    private static Long taskid;
    private String title_url;
    private String name;
    /**
     * From the intent; when false, getView draws every row locked and the check-in click only
     * shows a toast naming noStartName.
     */
    private boolean isStart;
    private String noStartName;
    /**
     * Empty list handed to the adapter at setup; loaded rows reach the adapter through
     * refreshDatas.
     */
    private List<TaskDetailEntity> taskEntityList;
    /**
     * These four are reassigned for every row bound in getView, so each one holds only the
     * listener of the last bound row; the row views keep their own references.
     */
    private OnItemClickListener clickListener;
    private OnImgClickListener onImgClickListener;
    private OnTextClickListener onTextClickListener;
    private OnTextClickListener onTextClickListener1;
    private ShareUtil shareUtil = new ShareUtil();
    private static MyHandler handler;
    /**
     * Set when a share target is picked; after a successful share MyHandler uses it as the key of
     * the stored unlock flag.
     */
    private String shareName;
    private static DialogPlus dialog;
    private static Long gid;
    /**
     * Read from the intent; the adapter and the listeners use their own position values instead.
     */
    private int position;
    /**
     * While getTaskDetail loops, this holds the mcnt of the previous cell; it keeps the last
     * cell's value afterwards, which is harmless because cell 0 never reads it.
     */
    private int mcnt;

    /**
     * Takes no arguments; all input arrives through the host activity's intent in onAttach.
     */
    public static GroupTaskDetailFragment newInstance() {
        GroupTaskDetailFragment fragment = new GroupTaskDetailFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Absent extras fall back to the defaults given here: 0 for the ids and position, false
        // for isStart and null for the strings.
        taskid = activity.getIntent().getLongExtra("taskid", 0);
        title_url = activity.getIntent().getExtras().getString("title_url");
        name = activity.getIntent().getStringExtra("name");
        isStart = activity.getIntent().getBooleanExtra("isStart", false);
        noStartName = activity.getIntent().getStringExtra("tskName");
        position = activity.getIntent().getIntExtra("position",0);
        gid = activity.getIntent().getLongExtra("gid", 0);
        gname = activity.getIntent().getStringExtra("gname");
        gdesc = activity.getIntent().getStringExtra("gdesc");
    }

    @Override
    protected void findViewById(View view) {
    }
    @Override
    public void onEventMainThread(MessageEvent event)
    {
        // A flash-task-detail event reloads the whole list for the stored taskid.
        switch (event.messageid){
            case MessageEvent.MESSAGE_FLASH_TASK_DETAIL:
                getTaskDetail(taskid);
                break;
        }
    }
    @Override
    public int[] getChildViewIds() {
        return new int[0];
    }

    @Override
    public int getRootViewId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_detail;
    }

    /**
     * Pairs with the initSDK call in initParams.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(getMyActivity());
    }

    /**
     * The steps run in a fixed order. The handler must exist before any share callback can post to
     * it, and the header must be added before setAdapter. Adding the header first makes the
     * ListView wrap the adapter in a HeaderViewListAdapter, which getAdapter unwraps.
     */
    @Override
    protected void initParams() {
        getMyActivity().getSupportActionBar().setTitle(name);
        handler = new MyHandler();
        ShareSDK.initSDK(getMyActivity());
        taskEntityList = new ArrayList<>();
        view = LayoutInflater.from(getMyActivity()).inflate(R.layout.listview_task_headerviews, null);
        listView.addHeaderView(view);
        // The adapter starts with the empty taskEntityList; the load started on the next line
        // fills it.
        listView.setAdapter(new MyListViewAdapter(getMyActivity(),taskEntityList));
        getTaskDetail(taskid);

        shareUtil.setActivity(getMyActivity());
        // Each callback posts a code to handler from a new thread: 1 for complete, 2 for error, 3
        // for cancel. MyHandler turns these codes into toasts and handles the dialog on the thread
        // that created it.
        shareUtil.getPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.e("onComplete", platform.getName());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }).start();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

                Log.e("onError", platform.getName());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }).start();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.e("onCancel", platform.getName());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        });
    }
    /**
     * Reaches the adapter set in initParams through the header wrapper; the cast assumes nothing
     * else has replaced it.
     */
    private MyListViewAdapter getAdapter() {
        Adapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return ((MyListViewAdapter) adapter);
    }
    private ImageView ivBackground;

    /**
     * Reads image and description from the static TaskDetailEO.task, not from result; the detail
     * text is name, a line break, then the task description. A null view is skipped.
     */
    private void updateHeaderView(View v, TaskDetailEO result) {
        if (v != null) {
            ivBackground = (ImageView) v.findViewById(R.id.ivBackground);
            ImageLoader.getInstance().displayImage(TaskDetailEO.task.bgimg, ivBackground, ApplicationTemplate.getBgImageDisplayImageOptions());
            tvTaskDesc = (TextView) v.findViewById(R.id.tv_task_desc);
            tvTaskDetail = (TextView) v.findViewById(R.id.tv_task_detail);
            tvTaskDetail.setText(name+"\n"+TaskDetailEO.task.desc);
            tvTaskDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the detail text and swaps the arrow icon; because isShow starts
                    // true, the first tap hides the text.
                    if (!isShow) {
                        tvTaskDetail.setVisibility(View.VISIBLE);
                        tvTaskDesc.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_expand_less_grey600_24dp), null);
                        isShow = true;
                    } else {
                        tvTaskDetail.setVisibility(View.GONE);
                        tvTaskDesc.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_expand_more_grey600_24dp), null);
                        isShow = false;
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取任务详情
     *
     * @param taskId
     */
    private void getTaskDetail(final Long taskId) {
        // The progress shown here is dismissed in both onSucc and onFail.
        getMyActivity().showProgress();
        // Requests the task for the logged-in user's uid; the callbacks below run with the loaded
        // data in the static TaskDetailEO.task.
        Server.getTaskDetail(getMyActivity(), getApplicationData.userLogin.uid, taskId, new ResultListener<TaskDetailEO>(getMyActivity()) {
            @Override
            public void onSucc(TaskDetailEO result) {
                getMyActivity().dismissProgress();
                // A fresh list is built on each load, so rows from a previous load are replaced
                // rather than appended to.
                List<TaskDetailEntity> datas = new ArrayList<TaskDetailEntity>();
                for (int i = 0; i < TaskDetailEO.task.cellses.size(); i++) {
                    TaskDetailEntity entity = new TaskDetailEntity();
                    // The row label is the 1-based index, so the third cell shows 3.
                    entity.taskName = String.valueOf(i + 1);
                    entity.taskTitle = TaskDetailEO.task.cellses.get(i).getTitle();
                    entity.taskDesc = TaskDetailEO.task.cellses.get(i).getDesc();
                    entity.nowCount = TaskDetailEO.task.cellses.get(i).getMcnt();
                    entity.sumCount = TaskDetailEO.task.cellses.get(i).getMnum();
                    entity.oid=TaskDetailEO.task.cellses.get(i).objects.oid;
                    entity.cid=TaskDetailEO.task.cellses.get(i).cid;
                    entity.otype=TaskDetailEO.task.cellses.get(i).getObjects().otype;
                    // The image source depends on the object type: types 1, 4, 5, 6 and 7 take it
                    // from their attached object when present, plus the object's oname. Type 0
                    // takes the cell's other_title and the task icon. Any other type leaves imgUrl
                    // and articalName null.
                    if (TaskDetailEO.task.cellses.get(i).getObjects().otype==1) {
                        if (TaskDetailEO.task.cellses.get(i).getObjects().newBook != null) {
                            entity.imgUrl = TaskDetailEO.task.cellses.get(i).getObjects().newBook.getMedium_image();
                        }
                        entity.articalName = TaskDetailEO.task.cellses.get(i).getObjects().getOname();
                    }else if (TaskDetailEO.task.cellses.get(i).getObjects().otype==4){
                        if (TaskDetailEO.task.cellses.get(i).getObjects().app!=null){
                            entity.imgUrl=TaskDetailEO.task.cellses.get(i).getObjects().app.getLarge_icon();
                        }
                        entity.articalName=TaskDetailEO.task.cellses.get(i).getObjects().getOname();
                    }else if (TaskDetailEO.task.cellses.get(i).objects.otype==5){
                        if (TaskDetailEO.task.cellses.get(i).objects.cell!=null) {
                            entity.imgUrl = TaskDetailEO.task.cellses.get(i).objects.cell.getSmall_image();
                        }
                        entity.articalName=TaskDetailEO.task.cellses.get(i).getObjects().getOname();
                    }else if (TaskDetailEO.task.cellses.get(i).objects.otype==6){
                        if (TaskDetailEO.task.cellses.get(i).objects.netres!=null){
                            entity.imgUrl=TaskDetailEO.task.cellses.get(i).objects.netres.getWeb_icon();
                        }
                        entity.articalName=TaskDetailEO.task.cellses.get(i).getObjects().getOname();
                    }else if (TaskDetailEO.task.cellses.get(i).objects.otype==7){
                        if (TaskDetailEO.task.cellses.get(i).objects.netCourse!=null){
                            entity.imgUrl=TaskDetailEO.task.cellses.get(i).objects.netCourse.getWeb_icon();
                        }
                        entity.articalName=TaskDetailEO.task.cellses.get(i).getObjects().getOname();
                    }else if (TaskDetailEO.task.cellses.get(i).objects.otype==0){
                        entity.articalName=TaskDetailEO.task.cellses.get(i).getOther_title();
                        entity.other_title=TaskDetailEO.task.cellses.get(i).getOther_title();
                        entity.imgUrl=TaskDetailEO.task.icon;
                    }
                    // Unlock rule: the first cell is always open. A later cell opens if the
                    // previous cell's mcnt is at least 1 or a stored flag exists for this cell's
                    // cid. Example: counts 2, 0, 1 open cells 1 and 2; cell 3 stays locked unless
                    // its flag is set.
                    if (i==0){
                        entity.isTaskStart=true;
                    }else{
                        boolean isStart=SharedUtils.getTaskLockedBollean(getMyActivity(),String.valueOf(entity.cid));
                        if (mcnt<1&&!isStart) {
                            entity.isTaskStart = false;
                        }else {
                            entity.isTaskStart=true;
                        }
                    }
                    // Assigned after the check, so the next iteration compares against this cell's
                    // count.
                    mcnt=TaskDetailEO.task.cellses.get(i).mcnt;
                    entity.taskId=TaskDetailEO.task.getTskid();
                    datas.add(entity);
                }
                // The rows are refreshed before the header is updated, and both steps run only on
                // success.
                MyListViewAdapter adapter = getAdapter();
                adapter.refreshDatas(datas);
                updateHeaderView(view, result);
            }

            @Override
            public void onFail(int code) {
                getMyActivity().dismissProgress();
                // Shows a load-failure toast with the error code appended, for example 500.
                Toast.makeText(getMyActivity(), "加载失败，请稍后重试..." + String.valueOf(code), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Binds TaskDetailEntity rows; positions here are those of the wrapped adapter and do not
     * count the header.
     */
    class MyListViewAdapter extends SimpleBaseAdapter<TaskDetailEntity> {

        public MyListViewAdapter(Context c, List<TaskDetailEntity> datas) {
            super(c, datas);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and binds a holder only for a new row; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.listview_group_task_detail_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Text size and link movement method are set again on every bind, so a recycled row
            // gets them too.
            holder.tvContent.setTextSize(15);
            holder.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            holder.tvTaskName.setText(datas.get(position).getTaskName());
            // The cell description is treated as HTML, wrapped in a body and parsed once for both
            // the expandable text and the content text.
            String body = "<html><body>" + datas.get(position).taskDesc + "</body></html>";
            Spanned Span = Html.fromHtml(body);

            // A row is drawn open only if the cell is unlocked and the intent's isStart is true.
            // Both branches set the visibility of the same 13 views, so a recycled row keeps
            // nothing from the row it showed before.
            if (datas.get(position).isTaskStart()&&GroupTaskDetailFragment.this.isStart) {
                holder.rlUnlocked.setVisibility(View.VISIBLE);
                holder.rlLocked.setVisibility(View.GONE);
                holder.ivLocked.setVisibility(View.GONE);
                holder.ivUndone.setVisibility(View.GONE);
                holder.tvTaskTitle.setVisibility(View.VISIBLE);
                holder.tvTaskTitle.setText(datas.get(position).getTaskTitle());
                holder.expandableTextView.setText(Span);
                holder.ftTitle.setVisibility(View.VISIBLE);
                holder.tvName.setVisibility(View.VISIBLE);
                holder.llShowTop.setVisibility(View.VISIBLE);
                holder.llShow.setVisibility(View.GONE);
                holder.tvBookName.setText(datas.get(position).articalName);
                holder.tvContent.setText(Span);
                holder.tvTaskName.setVisibility(View.VISIBLE);
                holder.rlLeft.setBackgroundResource(R.drawable.corners_group);
                holder.ivDone.setVisibility(View.GONE);
                holder.ivFinish.setVisibility(View.GONE);
                holder.tvTaskProcess.setVisibility(View.VISIBLE);
                // The finished state needs nowCount to reach sumCount: 3/3 shows the done marks,
                // while 2/3 keeps the in-progress look.
                if (datas.get(position).getNowCount() >= datas.get(position).getSumCount()) {
                    holder.ivFinish.setVisibility(View.VISIBLE);
                    holder.ivFinish.setColorFilter(getResources().getColor(R.color.secondaryColor));
                    holder.ivLocked.setVisibility(View.GONE);
                    holder.tvTaskProcess.setVisibility(View.GONE);
                    holder.ivDone.setVisibility(View.VISIBLE);
                    holder.tvTaskName.setVisibility(View.GONE);
                    holder.rlLeft.setBackground(null);
                    holder.ivDone.setColorFilter(getResources().getColor(R.color.secondaryColor));
                }
            } else {
                // Locked look: grey lock and marks, with only the unlock hint text shown.
                holder.ivLocked.setVisibility(View.VISIBLE);
                holder.rlLocked.setVisibility(View.VISIBLE);
                holder.rlUnlocked.setVisibility(View.GONE);
                holder.ivLocked.setColorFilter(getResources().getColor(R.color.gray));
                holder.tvTaskTitle.setVisibility(View.GONE);
                holder.llShow.setVisibility(View.GONE);
                holder.llShowTop.setVisibility(View.GONE);
                holder.ivFinish.setVisibility(View.GONE);
                holder.tvTaskProcess.setVisibility(View.GONE);
                holder.ftTitle.setVisibility(View.GONE);
                holder.tvName.setVisibility(View.GONE);
                holder.tvLocked.setText("打卡上一条线索，立即解锁！");
                holder.ivUndone.setVisibility(View.VISIBLE);
                holder.ivUndone.setColorFilter(getResources().getColor(R.color.gray));
                holder.tvTaskName.setVisibility(View.GONE);
                holder.rlLeft.setBackground(null);
                holder.ivDone.setVisibility(View.GONE);
            }
            // The top title is set whether the row is locked or open.
            holder.tvTop.setText(datas.get(position).getTaskTitle());
            // Types 1 and 5 and any unknown type use the book image options; 4, 6 and 7 each use
            // their own options.
            switch (datas.get(position).otype) {
                case 1:
                    ImageLoader.getInstance().displayImage(datas.get(position).getImgUrl(), holder.ivBookIcon, ApplicationTemplate.getBookImageDisplayImageOptions());
                    break;
                case 4:
                    ImageLoader.getInstance().displayImage(datas.get(position).getImgUrl(), holder.ivBookIcon, ApplicationTemplate.getAppImageDisplayImageOptions());
                    break;
                case 5:
                    ImageLoader.getInstance().displayImage(datas.get(position).getImgUrl(), holder.ivBookIcon, ApplicationTemplate.getBookImageDisplayImageOptions());
                    break;
                case 6:
                    ImageLoader.getInstance().displayImage(datas.get(position).getImgUrl(), holder.ivBookIcon, ApplicationTemplate.getResourceImageDisplayImageOptions());
                    break;
                case 7:
                    ImageLoader.getInstance().displayImage(datas.get(position).getImgUrl(), holder.ivBookIcon, ApplicationTemplate.getCourseDisplayImageOptions());
                    break;
                default:
                    ImageLoader.getInstance().displayImage(datas.get(position).getImgUrl(), holder.ivBookIcon, ApplicationTemplate.getBookImageDisplayImageOptions());
                    break;
            }
            // Progress reads nowCount/sumCount, for example 2/3.
            holder.tvTaskProcess.setText(datas.get(position).getNowCount() + "" + "/" + datas.get(position).getSumCount());
            FlowTitleControl.setStyle(holder.ftTitle,datas.get(position).otype);
            holder.tvName.setText(datas.get(position).getArticalName());
            holder.tvBookName.setText(datas.get(position).getArticalName());
            // tvBookName is filled but then hidden; tvName shows the same name.
            holder.tvBookName.setVisibility(View.GONE);
            // llTaskClick gets a tagged listener that toggles the shared isOpen. The field is then
            // reassigned: tvMore always expands and tvMoreUp always collapses.
            onTextClickListener = new OnTextClickListener("tag",holder.tvName, true, holder.llShowTop, holder.llShow,datas,position);
            holder.llTaskClick.setOnClickListener(onTextClickListener);
            onTextClickListener = new OnTextClickListener("",holder.tvName, false, holder.llShowTop, holder.llShow,datas,position);
            onTextClickListener1 = new OnTextClickListener("",holder.tvName, true, holder.llShowTop, holder.llShow,datas,position);
            holder.tvMore.setOnClickListener(onTextClickListener);
            holder.tvMoreUp.setOnClickListener(onTextClickListener1);
            onImgClickListener = new OnImgClickListener(datas, position);
            holder.tvName.setOnClickListener(onImgClickListener);
            holder.ivBookIcon.setOnClickListener(onImgClickListener);
            // Type 0 cells have no object to show, so their icon is hidden; the else branch makes
            // it visible again on recycled rows.
            if (datas.get(position).otype==0){
                holder.ivBookIcon.setVisibility(View.GONE);
            } else {
                holder.ivBookIcon.setVisibility(View.VISIBLE);
            }
            clickListener = new OnItemClickListener(datas, position);
            // The check-in listener checks the row's lock state when clicked, not when bound.
            holder.tvChick.setOnClickListener(clickListener);
            return convertView;
        }
    }

    /**
     * 展示可分享群聊模块
     *
     * @param name
     */
    private void showUnlockedDialog(final String name) {
        // The list order fixes the dialog positions: 0 Weibo, 1 QQ, 2 WeChat, 3 Moments.
        List<TargetListFragment.TargetEntry> newTargets = new ArrayList<TargetListFragment.TargetEntry>();
        newTargets.add(new TargetListFragment.TargetEntry(0l, R.drawable.iconshareweibo, "微博"));
        newTargets.add(new TargetListFragment.TargetEntry(0l, R.drawable.iconshareqq, "QQ"));
        newTargets.add(new TargetListFragment.TargetEntry(0l, R.drawable.iconshareweixin, "微信"));
        newTargets.add(new TargetListFragment.TargetEntry(0l, R.drawable.weixinmoment, "朋友圈"));
        DialogAdapter adapter = new DialogAdapter(getMyActivity(),newTargets);
        View view = getMyActivity().getLayoutInflater().inflate(R.layout.share_title, null);
        com.orhanobut.dialogplus.OnItemClickListener itemClickListener = new com.orhanobut.dialogplus.OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                // The share link and text come from the static gid, gname and gdesc, all taken
                // from the intent.
                String shareurl ="http://share.example/group.html?id="+ String.valueOf(gid);
                String title ="*情报* "+gname;
                String content =gdesc;
                // Any position above 2 falls through to the Moments share.
                if (position == 0) {
                    // This Weibo call takes a single text, so the title and the link are joined
                    // into one string.
                    shareUtil.sinaShare(title+shareurl,null,true);
                    // shareName is the name passed to this method, which later becomes the key of
                    // the unlock flag once a share succeeds.
                    shareName = name;
                } else if (position == 1) {
                    shareUtil.qqShare(title,shareurl,content,null,true);
                    shareName = name;
                } else if (position == 2) {
                    shareUtil.weChatShare(title,content,shareurl,null,true);
                    shareName = name;
                } else {
                    shareUtil.weChatMomentsShare(title,content,shareurl,null,true);
                    shareName = name;
                }
            }
        };
        // A four-column grid, one column for each share target.
        Holder holder =new GridHolder(4);
        // Kept in the static dialog field so MyHandler can dismiss it when the share result
        // arrives.
        dialog = DialogPlus.newDialog(getMyActivity())
                .setContentHolder(new ListHolder())
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setAdapter(adapter)
                .setContentHolder(holder)
                .setHeader(view)
                .setOnItemClickListener(itemClickListener)
                .create();
        dialog.show();
    }
    /**
     * Caches the icon and label views of one share target cell.
     */
    static class DialogViewHolder {
        ImageView imageView;
        TextView textView;
    }

    /**
     * Shows each share target's icon and name in the dialog grid.
     */
    class DialogAdapter extends SimpleBaseAdapter<TargetListFragment.TargetEntry> {

        public DialogAdapter(Context c,List<TargetListFragment.TargetEntry> datas) {
            super(c, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DialogViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.targetdetail_share, null);
                holder = new DialogViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (DialogViewHolder) convertView.getTag();
            }
            // Icon and label are set on every bind, so recycled cells show the current target.
            holder.imageView.setImageDrawable(getResources().getDrawable(datas.get(position).getImgResID()));
            holder.textView.setText(datas.get(position).getName());
            return convertView;
        }
    }

    /**
     * Receives the share result codes posted by the callbacks in initParams and shows the matching
     * toast.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String text = null;
            switch (msg.what) {
                case 1:
                    text = "分享成功";
                    Toast.makeText(getMyActivity(), text, Toast.LENGTH_SHORT).show();
                    // The unlock flag is stored only if a target was picked; the reload then makes
                    // getTaskDetail recompute which cells are locked.
                    if (shareName != null) {
                        SharedUtils.setTaskLockedBollean(getMyActivity(), true, shareName);
                        getTaskDetail(taskid);
                    }
                    // Each result code dismisses the static dialog.
                    dialog.dismiss();
                    break;

                case 2:
                    text = "分享失败";
                    Toast.makeText(getMyActivity(), text, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    break;

                case 3:
                    text = "分享取消";
                    Toast.makeText(getMyActivity(), text, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    break;
            }
        }
    }

    /**
     * ListView中各控件的点击事件
     */
    class OnTextClickListener implements View.OnClickListener {
        /**
         * With an empty tag, isUp fixes the direction: true shows layout with single-line text and
         * hides layout2, false does the opposite.
         */
        private boolean isUp;
        private TextView view;
        private LinearLayout layout,layout2;
        private int position;
        private List<TaskDetailEntity> datas;
        /**
         * Any non-empty tag switches the listener to toggle mode, driven by the fragment-wide
         * isOpen.
         */
        private String tag;
        public OnTextClickListener(String tag,TextView view, boolean isUp, LinearLayout layout,LinearLayout layout2,
                                   List<TaskDetailEntity> datas,int position) {
            this.isUp = isUp;
            this.layout = layout;
            this.layout2 = layout2;
            this.datas = datas;
            this.position = position;
            this.view = view;
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            // tag must not be null, since equals is called on it.
            if (tag.equals("")) {
                if (isUp) {
                    layout.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.GONE);
                    view.setSingleLine(true);
                } else {
                    layout2.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.GONE);
                    view.setSingleLine(false);
                }
            } else {
                // Toggle mode uses one isOpen for all rows, so tapping a second row flips from the
                // state the first row left behind.
                if (isOpen) {
                    layout.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.GONE);
                    view.setSingleLine(true);
                    isOpen = false;
                } else {
                    layout2.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.GONE);
                    view.setSingleLine(false);
                    isOpen = true;
                }
            }
            // Asks the list to lay out again so the row height follows the shown or hidden layout.
            listView.requestLayout();
        }
    }

    /**
     * Shared toggle state for tagged OnTextClickListener instances; it starts false, so the first
     * toggle expands.
     */
    private boolean isOpen = false;

    /**
     * Opens the check-in screen for a row.
     */
    class OnItemClickListener implements View.OnClickListener {
        private List<TaskDetailEntity> datas;
        private int position;

        public OnItemClickListener(List<TaskDetailEntity> datas, int position) {
            this.datas = datas;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // There are two gates. If the intent's isStart is false, a toast names noStartName; if
            // the cell is locked, a toast tells the user to check in the previous clue.
            if (isStart) {
                if (datas.get(position).isTaskStart) {
                    Intent intent = new Intent(getMyActivity(), BookCheckInActivity.class);
                    Book book = new Book();
                    // Type 0 cells have no object name, so their other_title becomes the book
                    // title.
                    if (datas.get(position).otype==0){
                        book.setTitle(datas.get(position).other_title);
                    }else {
                        book.setTitle(datas.get(position).getArticalName());
                    }
                    book.setBitmap(datas.get(position).getImgUrl());
                    book.setId(String.valueOf(datas.get(position).getOid()));
                    book.setType(0);
                    intent.putExtra("book", book);
                    // The cell id goes under tskid, otype is always 51, and the cell's real type
                    // goes under type.
                    intent.putExtra("tskid", datas.get(position).getCid());
                    intent.putExtra("otype",51);
                    intent.putExtra("oid", datas.get(position).oid);
                    intent.putExtra("type",datas.get(position).otype);
                    intent.putExtra("gid",gid);
                    intent.putExtra("icon",datas.get(position).imgUrl);
                    startActivity(intent);
                } else {
                    Toast.makeText(getMyActivity(), "打卡上条线索，立即解锁", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getMyActivity(), "请先完成" + noStartName, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens BookInfoActivity, with extras chosen by the row's otype.
     */
    class OnImgClickListener implements View.OnClickListener {
        private List<TaskDetailEntity> datas;
        private int position;

        public OnImgClickListener(List<TaskDetailEntity> datas, int position) {
            this.datas = datas;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getMyActivity(), BookInfoActivity.class);
            Bundle bundle=new Bundle();
            switch (datas.get(position).otype){
                case 1:
                    intent.putExtra("detail", "1");
                    intent.putExtra("bookid", datas.get(position).oid);
                    intent.putExtra("otype",datas.get(position).otype);
                    getMyActivity().startActivity(intent);
                    break;
                // Type 4 passes a Parcelable App built from the row; both small_icon and
                // large_icon get the same imgUrl.
                case 4:
                    App app = new App();
                    app.otype=datas.get(position).otype;
                    app.oid=datas.get(position).oid;
                    app.oid_str=String.valueOf(app.oid);
                    app.oname=datas.get(position).articalName;
                    app.small_icon=datas.get(position).getImgUrl();
                    app.large_icon=datas.get(position).imgUrl;
                    app.desc=datas.get(position).taskDesc;
                    bundle.putParcelable("app", app);
                    intent.putExtras(bundle);
                    intent.putExtra("otype",datas.get(position).otype);
                    getMyActivity().startActivity(intent);
                    break;
                // Type 5 and any unknown type pass oid under the key gid together with cid, while
                // 6 and 7 pass it under oid.
                case 5:
                    intent.putExtra("gid",datas.get(position).oid);
                    intent.putExtra("otype",datas.get(position).otype);
                    intent.putExtra("cid",datas.get(position).cid);
                    getMyActivity().startActivity(intent);
                    break;
                case 6:
                    intent.putExtra("oid",datas.get(position).oid);
                    intent.putExtra("otype",datas.get(position).otype);
                    getMyActivity().startActivity(intent);
                    break;
                case 7:
                    intent.putExtra("oid",datas.get(position).oid);
                    intent.putExtra("otype",datas.get(position).otype);
                    getMyActivity().startActivity(intent);
                    break;
                default:
                    intent.putExtra("gid",datas.get(position).oid);
                    intent.putExtra("otype",datas.get(position).otype);
                    intent.putExtra("cid",datas.get(position).cid);
                    getMyActivity().startActivity(intent);
                    break;
            }
        }
    }

    /**
     * These fields are filled by the companion ViewBinder when ButterKnife.bind runs in the
     * constructor.
     */
    static class ViewHolder {
        @Bind(R.id.tv_task_name)
        TextView tvTaskName;
        @Bind(R.id.tv_task_title)
        TextView tvTaskTitle;
        @Bind(R.id.ft_title)
        FlowTitle ftTitle;
        @Bind(R.id.tv_name)
        TextView tvName;
        @Bind(R.id.tv_task_process)
        TextView tvTaskProcess;
        @Bind(R.id.iv_finish)
        ImageView ivFinish;
        @Bind(R.id.iv_locked)
        ImageView ivLocked;
        @Bind(R.id.ll_task_click)
        LinearLayout llTaskClick;
        @Bind(R.id.iv_done)
        ImageView ivDone;
        @Bind(R.id.tv_locked)
        TextView tvLocked;
        @Bind(R.id.iv_undone)
        ImageView ivUndone;
        @Bind(R.id.rl_left)
        RelativeLayout rlLeft;
        @Bind(R.id.rl_unlocked)
        RelativeLayout rlUnlocked;
        @Bind(R.id.rl_locked)
        RelativeLayout rlLocked;
        @Bind(R.id.tv_top)
        TextView tvTop;
        @Bind(R.id.ll_show_top)
        LinearLayout llShowTop;
        @Bind(R.id.expand_text_view)
        TextView expandableTextView;
        @Bind(R.id.tv_more)
        TextView tvMore;
        @Bind(R.id.ll_show)
        LinearLayout llShow;
        @Bind(R.id.tv_book_name)
        TextView tvBookName;
        @Bind(R.id.iv_book_icon)
        ImageView ivBookIcon;
        @Bind(R.id.tv_content)
        TextViewFixTouchConsume tvContent;
        @Bind(R.id.tv_more_up)
        TextView tvMoreUp;
        @Bind(R.id.tv_chick)
        TextView tvChick;

        ViewHolder(View view) {
            // Binds every annotated field from this row view; a layout without one of the ids
            // makes the binding fail.
            ButterKnife.bind(this, view);
        }
    }
    /**
     * One list row, built in getTaskDetail from one cell of the loaded task.
     */
    static class TaskDetailEntity {
        public Long taskId;
        public String taskName;
        public String taskTitle;
        public String taskDesc;
        /**
         * nowCount comes from the cell's mcnt and sumCount from its mnum; getView treats the row
         * as finished once nowCount reaches sumCount.
         */
        public int nowCount;
        public int sumCount;
        public String articalName;
        /**
         * Set by the unlock rule in getTaskDetail; true for the first cell.
         */
        public boolean isTaskStart;
        public String imgUrl;
        public Long oid;
        public Long cid;
        /**
         * Selects the image options, the detail extras and whether the icon is shown.
         */
        public int otype;
        public String other_title;
        public Long gid;

        public Long getTaskId() {
            return taskId;
        }

        public String getTaskName() {
            return taskName;
        }

        public String getTaskTitle() {
            return taskTitle;
        }

        public String getTaskDesc() {
            return taskDesc;
        }

        public int getNowCount() {
            return nowCount;
        }

        public int getSumCount() {
            return sumCount;
        }

        public String getArticalName() {
            return articalName;
        }

        public boolean isTaskStart() {
            return isTaskStart;
        }
        public String getImgUrl() {
            return imgUrl;
        }
        public Long getOid() {
            return oid;
        }
        public Long getCid() {
            return cid;
        }
        public int getOtype() {
            return otype;
        }
        public String getOther_title() {
            return other_title;
        }
        public Long getGid() {
            return gid;
        }
    }

}
