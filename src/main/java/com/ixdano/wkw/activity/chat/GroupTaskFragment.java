/*
 * Shows a group's tasks as a list in which each row is open or locked, and lets the user share the
 * group to unlock rows. onAttach reads the group id, counts and name from the host intent.
 * initParams then sets up the list, the count banner and the share listener, and getGroupDetail
 * loads tasks from Server into MyListViewAdapter. Row clicks go through OnItemClickListener, which
 * opens TaskDetailActivity or calls showUnlockedDialog. Share results arrive on worker threads and
 * reach MyHandler as messages 1, 2 or 3; on success it stores a flag under shareName, which
 * getView and the click listener both read. The group fields, the dialog and the handler are
 * static, so every instance shares them.
 */
package com.ixdano.wkw.activity.chat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.gc.materialdesign.views.ButtonRectangle;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ListHolder;
import com.umeng.analytics.MobclickAgent;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.TargetListFragment;
import com.ixdano.wkw.activity.login.BasciFragment;
import com.ixdano.wkw.model.GroupDetailEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.ImageUtils;
import com.ixdano.wkw.utils.ScreenShot;
import com.ixdano.wkw.utils.ShareUtil;
import com.ixdano.wkw.utils.adapter.SimpleBaseAdapter;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.Debug;
import com.ixdano.wkw.utils.util.HtmlUtil;
import com.ixdano.wkw.utils.util.SharedUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//任务列表界面
public class GroupTaskFragment extends BasciFragment{

    /**
     * Middle part of the key uid + NAME + names under which the share-unlock flag is stored and
     * read.
     */
    private static final String NAME ="GroupTaskFragment";
    /**
     * Unlock key, set just before the share dialog opens and read by MyHandler when a share
     * succeeds.
     */
    private String shareName;
    /**
     * One ShareUtil serves the whole fragment; initParams gives it the activity and the result
     * listener that every later share reports to.
     */
    private ShareUtil shareUtil  = new ShareUtil();

    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.tv_count_person)
    TextView tvCountPerson;
    @Bind(R.id.btn_invate)
    ButtonRectangle btnInvate;
    @Bind(R.id.ll_tips)
    LinearLayout llTips;

    private OnItemClickListener clickListener;
    /**
     * Empty list handed to the adapter in initParams; getGroupDetail builds a separate list
     * instead of filling this one.
     */
    private List<TaskEntity> taskEntityList;


    /**
     * Holds the list screenshot taken by applyBlur.
     */
    private Bitmap bmp1;
    /**
     * Set from the intent extras mbnum and open_num; initParams shows their difference in
     * tvCountPerson. The 7 and 0 apply only until onAttach overwrites them.
     */
    private static int counts = 7;
    private static int open_num = 0;
    /**
     * Group name and description from the last successful getGroupDetail, used in the share text
     * and passed to TaskDetailActivity.
     */
    private static String gname = null;
    private static String gdesc = null;
    /**
     * Group id from the host intent, used for loading, for the share link and for the reload after
     * a successful share.
     */
    private static Long gid;
    /**
     * Last dialog built by showUnlockedDialog; MyHandler dismisses it on each share result, so the
     * dialog must have been shown first.
     */
    private static DialogPlus dialog;
    /**
     * Created in initParams on the thread that runs it; share callbacks post to it from worker
     * threads, so the toasts and reloads run there.
     */
    private static MyHandler handler;
    /**
     * Group name from the intent's "name" extra, which forms the last part of the unlock key.
     */
    private String names;

    public static GroupTaskFragment newInstance(){
        GroupTaskFragment fragment = new GroupTaskFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_task;
    }

    /**
     * Returns the status bar height plus the title bar height, which works out to the content
     * view's top. Example: frame.top 50 and contentTop 150 give a title bar of 100 and a total of
     * 150.
     */
    private int getOtherHeight(){
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int contentTop = getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = contentTop - statusBarHeight;
        int otherHeight = statusBarHeight + titleBarHeight;
        return otherHeight;
    }


    /**
     * Screenshots the list through ScreenShot.getbBitmap and sets a blurred copy of it as the
     * background of llTips.
     */
    private void applyBlur() {
        bmp1 = ScreenShot.getbBitmap(listView);
        blur(bmp1, llTips);
    }


    /**
     * Draws bkg, shrunk by scaleFactor, into a small bitmap aligned with the view's position, then
     * blurs it with ImageUtils.doBlur and sets it as the view's background. Shrinking first means
     * the blur works on far fewer pixels.
     */
    @SuppressLint("NewApi")
    private void blur(Bitmap bkg, View view) {
        // The start time only feeds the log line that reports how long the blur took.
        long startMs = System.currentTimeMillis();
        float radius = 10;//数值越大，雾化程度越高
        float scaleFactor = 8;//压缩比
        // Measuring with UNSPECIFIED specs gives the view's wanted size, not its laid-out size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        // Example: a view measured at 800 x 200 gives a 100 x 25 overlay. A width or height under
        // 8 truncates to 0, which Bitmap.createBitmap rejects.
        Bitmap overlay = Bitmap.createBitmap((int) (w / scaleFactor), (int) (h / scaleFactor),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // Shifts by the view's own offset, scaled the same way, so the part of bkg behind the view
        // lands at the overlay's origin.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        // Filtering smooths the bitmap while it is drawn at one eighth size.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);

        overlay = ImageUtils.doBlur(overlay, (int) radius, true);
        view.setBackground(new BitmapDrawable(getResources(), overlay));
        Log.i("blurdemo", "blur time:" + (System.currentTimeMillis() - startMs));
    }



    /**
     * Uses the bound views directly, so it relies on them already being bound. The handler is
     * created before the share listener is registered, because the callbacks post to it.
     */
    @TargetApi(16)
    @Override
    protected void initParams() {

        /** 加载菜单资源 */
        setHasOptionsMenu(true);
        handler = new MyHandler();
        taskEntityList = new ArrayList<>();
        listView.setAdapter(new MyListViewAdapter(getMyActivity(),taskEntityList));
        // Loads with the gid that onAttach read from the intent.
        getGroupDetail(gid);


        // llTips stays hidden while counts is at least open_num, and shows only when open_num is
        // larger.
        if(counts-open_num>=0){
            llTips.setVisibility(View.GONE);
        }else {
            llTips.setVisibility(View.VISIBLE);
        }

        // Example: counts 7 and open_num 3 give "4人". The spans use fixed offsets, coloring
        // character 0 with secondaryColor and making character 1 smaller in primary.
        String count = counts-open_num+"人";
        SpannableString durationString = new SpannableString(count);
        durationString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondaryColor)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        durationString.setSpan(new RelativeSizeSpan(0.4f), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        durationString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCountPerson.setText(durationString);

        // The invite button and the menu's share item both build the same unlock key and open the
        // share dialog.
        btnInvate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareName = ApplicationDataController.getApplicationData.userLogin.uid + NAME
                        + names;
                showUnlockedDialog();
            }
        });

        // The result listener is registered once here and serves every share started from the
        // dialog.
        shareUtil.setActivity(getMyActivity());
        shareUtil.getPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.e("onComplete", platform.getName());
                // Each result starts a new thread that posts to handler, so MyHandler's UI work
                // runs on the handler's thread: code 1 for success, 2 for error and 3 for cancel.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }).start();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.e("onError", platform.getName());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }).start();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.e("onCancel", platform.getName());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        });

    }

    /**
     * Reloads the task list when a MESSAGE_FLASH_TASK_DETAIL event arrives and ignores other
     * events.
     */
    @Override
    public void onEventMainThread(MessageEvent event) {
        if(event.messageid==MessageEvent.MESSAGE_FLASH_TASK_DETAIL){
            // The reload uses the static gid, which the latest onAttach set.
            getGroupDetail(gid);
        }
    }

    @Override
    public int getRootViewId() {
        return 0;
    }
    @Override
    public int[] getChildViewIds() {
        return new int[0];
    }

    @Override
    protected void findViewById(View baseView) {

    }

   /**
    * Loads the group detail from Server and turns each task into a TaskEntity row. A failure is
    * only printed through Debug and leaves the list as it was.
    */
   public void getGroupDetail(Long gid) {
        Server.getGroupDetail(getMyActivity(), gid,new ResultListener<GroupDetailEO>(getMyActivity()) {
            @Override
            public void onSucc(GroupDetailEO GroupDetailEO) {

                // gname and gdesc are kept for the share text and the detail intent.
                gname = com.ixdano.wkw.model.GroupDetailEO.groupList.getName();
                gdesc = GroupDetailEO.groupList.getDesc();

                // A fresh list is built on each load. Rows follow tasksList order, so the index i
                // drives both the label and the start rule.
                List<TaskEntity>  taskEntityList = new ArrayList<TaskEntity>();
                MyListViewAdapter adapter = (MyListViewAdapter) listView.getAdapter();
                for(int i =0 ;i<GroupDetailEO.groupList.tasksList.size();i++){
                    TaskEntity taskEntity = new TaskEntity();
                    // The label number is one-based, so the first task is labelled 1.
                    taskEntity.taskName = "情报"+(i+1);
                    taskEntity.taskTitle = GroupDetailEO.groupList.tasksList.get(i).getName();
                    taskEntity.taskDesc = GroupDetailEO.groupList.tasksList.get(i).getDesc();
                    // mcnt and mnum become the now/sum progress that getView shows and compares.
                    taskEntity.nowCount = GroupDetailEO.groupList.tasksList.get(i).getMcnt();
                    taskEntity.sumCount = GroupDetailEO.groupList.tasksList.get(i).getMnum();
                    // The group's is_m flag is copied to every row; the click listener opens no
                    // row while it is false.
                    taskEntity.is_m = GroupDetailEO.groupList.is_m;
                    // The first task is always started. Any other task starts once the previous
                    // task's mcnt reaches its mnum, as in the row view and the detail intent.
                    if(i==0){
                        taskEntity.isTaskStart = true;
                    }else {
                        if( GroupDetailEO.groupList.tasksList.get(i-1).getMcnt()>=GroupDetailEO.groupList.tasksList.get(i-1).getMnum()){
                            taskEntity.isTaskStart = true;
                        }else {
                            taskEntity.isTaskStart = false;
                        }

                    }
                    taskEntity.taskId = GroupDetailEO.groupList.tasksList.get(i).getTskid();
                    taskEntityList.add(taskEntity);
                }
                // Passes the new rows to the adapter that initParams set on listView.
                adapter.refreshDatas(taskEntityList);
            }

            @Override
            public void onFail(int code) {
                Debug.print(String.valueOf(code));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
       inflater.inflate(R.menu.group_detail_share, menu);
       // Tints the first menu item's icon white with SRC_ATOP, so the icon keeps its shape and
       // takes only the color.
       menu.getItem(0).getIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       /*  Handle presses on the action bar items*/
        if (item.getItemId() == R.id.action_share) {
            // Uses the same unlock key as the invite button, so a share started here unlocks the
            // same rows.
            shareName = ApplicationDataController.getApplicationData.userLogin.uid + NAME
                    + names;
            showUnlockedDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Reads gid, mbnum, open_num and name from the host activity's intent, and expects those
     * extras to be present. Since onAttach runs before the view exists, initParams sees these
     * values.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    gid = activity.getIntent().getExtras().getLong("gid");
    counts = activity.getIntent().getExtras().getInt("mbnum");
    open_num = activity.getIntent().getExtras().getInt("open_num");
    names=activity.getIntent().getStringExtra("name");
    }

    /**
     * Row views of listview_group_task_item, filled through ButterKnife.bind by the matching
     * ViewBinder.
     */
    static class ViewHolder {

        @Bind(R.id.tv_task_title)
        TextView tvTaskTitle;
        @Bind(R.id.tv_task_name)
        TextView tvTaskName;
        @Bind(R.id.tv_task_desc)
        TextView tvTaskDesc;
        @Bind(R.id.tv_locked)
        TextView tvLocked;
        @Bind(R.id.tv_locked_desc)
        TextView tvLockedDesc;
        @Bind(R.id.tv_task_process)
        TextView tvTaskProcess;
        @Bind(R.id.iv_finish)
        ImageView ivFinish;
        @Bind(R.id.iv_locked)
        ImageView ivLocked;
        @Bind(R.id.ll_task_click)
        LinearLayout llTaskClick;

        ViewHolder(View view) {
            // Fills the fields from the row view, and fails if the row layout lacks any of the
            // ids.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * One row's data, built in getGroupDetail and read by getView and OnItemClickListener.
     */
    static class TaskEntity {
        public Long taskId;
        public String taskName;
        public String taskTitle;
        public String taskDesc;
        public int nowCount;
        public int sumCount;
        public boolean isTaskStart;
        public boolean is_m;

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

        public boolean isTaskStart() {
            return isTaskStart;
        }

        public boolean is_m() {
            return is_m;
        }
    }
    /**
     * Row adapter; datas and layoutInflater come from SimpleBaseAdapter.
     */
    class MyListViewAdapter extends SimpleBaseAdapter<TaskEntity> {

        public MyListViewAdapter(Context c, List<TaskEntity> datas) {
            super(c, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Recycles convertView: a new row is inflated and keeps its holder in the tag, while a
            // reused row takes its holder back from the tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.listview_group_task_item, parent ,false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvTaskName.setText(datas.get(position).getTaskName());


            // A row opens if its task has started or if a successful share stored the group's flag.
            if (datas.get(position).isTaskStart() || (SharedUtils.getTaskLockedBollean(getMyActivity(),
                    ApplicationDataController.getApplicationData.userLogin.uid + NAME + names))) {
                // Open row: title, description and progress are shown, and the lock texts are
                // hidden.
                viewHolder.ivLocked.setVisibility(View.GONE);
                viewHolder.tvTaskTitle.setVisibility(View.VISIBLE);
                viewHolder.tvTaskDesc.setVisibility(View.VISIBLE);
                viewHolder.tvLocked.setVisibility(View.GONE);
                viewHolder.tvLockedDesc.setVisibility(View.GONE);
                viewHolder.tvTaskTitle.setText(datas.get(position).getTaskTitle());
                viewHolder.tvTaskDesc.setText(datas.get(position).getTaskDesc());
                viewHolder.tvTaskProcess.setVisibility(View.VISIBLE);
            } else {
                // Locked row: the lock icon is tinted gray and the lock texts are shown, while
                // title, description, progress and finish mark are hidden.
                viewHolder.ivLocked.setVisibility(View.VISIBLE);
                viewHolder.tvTaskTitle.setVisibility(View.GONE);
                viewHolder.tvTaskDesc.setVisibility(View.GONE);

                viewHolder.ivFinish.setVisibility(View.GONE);
                viewHolder.tvTaskProcess.setVisibility(View.GONE);

                viewHolder.tvLocked.setVisibility(View.VISIBLE);
                viewHolder.tvLockedDesc.setVisibility(View.VISIBLE);

                viewHolder.ivLocked.setColorFilter(getResources().getColor(R.color.gray));
            }

            // Set on every row whatever its state, but visible only where the locked branch showed
            // these views.
            viewHolder.tvLocked.setText(datas.get(position).getTaskTitle());
            viewHolder.tvLockedDesc.setText("将条条分享给好友，立即get完整情报！");
            viewHolder.tvTaskProcess.setText(datas.get(position).getNowCount() + "/" + datas.get(position).getSumCount());
            // Runs after both branches and overrides them: a task with nowCount >= sumCount shows
            // the finish mark and hides the lock and the progress. Example: 3/3 shows the mark,
            // while 2/3 keeps the branch's choice.
            if (datas.get(position).getNowCount() >= datas.get(position).getSumCount()) {
                viewHolder.ivFinish.setVisibility(View.VISIBLE);
                viewHolder.ivFinish.setColorFilter(getResources().getColor(R.color.secondaryColor));
                viewHolder.ivLocked.setVisibility(View.GONE);
                viewHolder.tvTaskProcess.setVisibility(View.GONE);
            }

            // Each bind creates a new listener holding this row's values; the clickListener field
            // keeps only the last one.
            clickListener = new OnItemClickListener(datas,datas.get(position).getTaskId(),datas.get(position).isTaskStart(),datas.get(position).getTaskTitle(),datas.get(position).is_m() , position );
            viewHolder.llTaskClick.setOnClickListener(clickListener);
            return convertView;
        }
    }

    /**
     * Holds a row's values from bind time and decides on click whether to open the task or ask the
     * user to share.
     */
    class OnItemClickListener implements View.OnClickListener {
        private Long taskid;
        private boolean isTaskStart;
        private String name;
        private int position;
        private boolean is_m;
        private List<TaskEntity> datas;

        public OnItemClickListener( List<TaskEntity> datas,Long taskid, boolean isTaskStart, String name,boolean is_m ,int position) {
            this.taskid = taskid;
            this.isTaskStart = isTaskStart;
            this.name = name;
            this.is_m = is_m;
            this.position = position;
            this.datas = datas;
        }

        @Override
        public void onClick(View v) {

            // Sends an analytics "task" event with the row's task id through MobclickAgent.
            getMyActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String,String> map = new HashMap<String,String>();
                    map.put("id",String.valueOf(datas.get(position).getTaskId()));
                    MobclickAgent.onEvent(getMyActivity(),"task",map);
                }
            });


            // When is_m is false, only a toast is shown, whatever the row's state.
            if(is_m) {
                // The same key as the row rendering and the shareName that MyHandler stores on success.
                if (isTaskStart || (SharedUtils.getTaskLockedBollean(getMyActivity(),
                        ApplicationDataController.getApplicationData.userLogin.uid + NAME + names))) {
                    if (position != 0) {
                        Intent intent = new Intent(getMyActivity(), TaskDetailActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("taskid", taskid);
                        // For later rows, isStart repeats getGroupDetail's rule on the previous
                        // row: it is true once that row's nowCount reaches its sumCount.
                        intent.putExtra("isStart", datas.get(position - 1).getNowCount() >= datas.get(position - 1).getSumCount());
                        intent.putExtra("tskName", "情报" + position);
                        intent.putExtra("position", position);
                        intent.putExtra("gid", gid);
                        intent.putExtra("gname", gname);
                        intent.putExtra("gdesc", gdesc);
                        startActivity(intent);
                    } else {
                        // The first row always opens with isStart true and without a tskName
                        // extra.
                        Intent intent = new Intent(getMyActivity(), TaskDetailActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("taskid", taskid);
                        intent.putExtra("isStart", true);
                        intent.putExtra("position", position);
                        intent.putExtra("gid", gid);
                        intent.putExtra("gname", gname);
                        intent.putExtra("gdesc", gdesc);
                        startActivity(intent);
                    }

                } else {
                    // Locked row: sets the unlock key and opens the share dialog.
                    String name = ApplicationDataController.getApplicationData.userLogin.uid + NAME;
                    shareName = name + names;
                    showUnlockedDialog();
                }
            }else {
                Toast toast =Toast.makeText(getMyActivity(),"请先get情报！",Toast.LENGTH_SHORT);
                toast.show();
            }


        }
    }

    /**
     * Builds and shows a bottom share dialog with four targets. The tapped position picks the
     * shareUtil call, and the result comes back through the listener set in initParams.
     */
    private void showUnlockedDialog() {

        // This order must match the position checks in onItemClick: 0 Weibo, 1 QQ, 2 WeChat, 3
        // Moments.
        List<TargetListFragment.TargetEntry> targetEntry = new ArrayList<>();
        targetEntry.add(new TargetListFragment.TargetEntry(0l, R.drawable.iconshareweibo, "微博"));
        targetEntry.add(new TargetListFragment.TargetEntry(0l, R.drawable.iconshareqq, "QQ"));
        targetEntry.add(new TargetListFragment.TargetEntry(0l, R.drawable.iconshareweixin, "微信"));
        targetEntry.add(new TargetListFragment.TargetEntry(0l, R.drawable.weixinmoment, "朋友圈"));

        DialogAdapter dialogAdapter = new DialogAdapter(getMyActivity(), targetEntry);

        /** initialize custom view*/
        View header = getMyActivity().getLayoutInflater().inflate(R.layout.share_title, null);


        /** initialize onItemClick listener*/
        com.orhanobut.dialogplus.OnItemClickListener onItemClickListener;
        onItemClickListener = new com.orhanobut.dialogplus.OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                // The link is built from gid, the title from gname and the info from gdesc passed
                // through HtmlUtil.getTextFromHtml, so all three rely on a completed
                // getGroupDetail.
                String share_group_url = "http://share.example/group.html?id="+ String.valueOf(gid);
                String share_group_title ="*情报* "+gname;
                String share_group_info = HtmlUtil.getTextFromHtml(gdesc);
//                获取到position具体位置
                if (position == 0) {
                    // Weibo receives the title and the link joined into one text.
                    shareUtil.sinaShare(share_group_title+share_group_url,null, true);
                } else if (position == 1) {
                    shareUtil.qqShare(share_group_title, share_group_url, share_group_info,null, true);
                } else if (position == 2) {
                    shareUtil.weChatShare(share_group_title, share_group_info, share_group_url,null, true);
                } else {
                    // Any position past 2 goes to WeChat Moments.
                    shareUtil.weChatMomentsShare(share_group_title, share_group_info, share_group_url,null, true);
                }

            }
        };
        /** initialize content holder*/
        Holder holder = new GridHolder(4);

        /** create dialog with preferred parameters*/

        dialog = DialogPlus.newDialog(getMyActivity())
                .setContentHolder(new ListHolder())
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setAdapter(dialogAdapter)
                .setContentHolder(holder)
                .setHeader(header)
                .setOnItemClickListener(onItemClickListener)
                .create();

        /** show dialog*/
        dialog.show();
    }


    /**
     * Shows each share target's icon and name in the dialog.
     */
    class DialogAdapter extends SimpleBaseAdapter<TargetListFragment.TargetEntry> {

        public DialogAdapter(Context c, List<TargetListFragment.TargetEntry> datas) {
            super(c, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DialogViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.targetdetail_share, null);
                viewHolder = new DialogViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DialogViewHolder) convertView.getTag();
            }

            // The icon comes from the entry's drawable resource id.
            viewHolder.imageView.setImageDrawable(getResources().getDrawable(datas.get(position).getImgResID()));
            viewHolder.textView.setText(datas.get(position).getName());
            return convertView;
        }
    }

    static class DialogViewHolder {
        ImageView imageView;
        TextView textView;
    }

    /**
     * Handles share results on the thread that created it. Codes 1, 2 and 3 each show a toast and
     * dismiss the dialog, and any other code does nothing.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String smsg = "分享成功";
                    Toast toast = Toast.makeText(getMyActivity(), smsg, Toast.LENGTH_SHORT);
                    toast.show();
                    // If shareName is still null, nothing is stored and the list is not reloaded.
                    if (shareName != null) {
                        // Stores true under the key that getView and OnItemClickListener check,
                        // and the reload redraws the rows with the new flag.
                        SharedUtils.setTaskLockedBollean(getMyActivity(), true, shareName);
                        getGroupDetail(gid);
                    }
                    dialog.dismiss();
                    break;

                case 2:
                    String smsg1 = "分享失败";
                    Toast toast1 = Toast.makeText(getMyActivity(), smsg1, Toast.LENGTH_SHORT);
                    toast1.show();
                    dialog.dismiss();
                    break;

                case 3:
                    String smsg2 = "分享取消";
                    Toast toast2 = Toast.makeText(getMyActivity(), smsg2, Toast.LENGTH_SHORT);
                    toast2.show();
                    dialog.dismiss();
                    break;
            }
        }
    }
}
