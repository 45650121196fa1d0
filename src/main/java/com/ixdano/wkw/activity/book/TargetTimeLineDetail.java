/*
 * Shows the detail page for one item: a book, an app, a net course, a net resource or a group. The
 * otype extra of the host activity's intent chooses which. onAttach copies the intent extras into
 * fields. initParams then shows the matching LinearLayout section and starts one request, and that
 * request's success callback fills the section through an updateTo... method. Follow and unfollow
 * buttons reach Click, which calls Server; success handlers post MessageEvents on the EventBus so
 * other screens refresh, and most then post MESSAGE_CLOSE_ACTIVITY through finishMyActivity. For
 * books, mFromSearch decides whether the add button sends the raw lookup JSON or a server id.
 */
package com.ixdano.wkw.activity.book;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.gc.materialdesign.views.ButtonRectangle;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.chat.GroupDetailActivity;
import com.ixdano.wkw.activity.login.BasciFragment;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.enums.NewObjectType;
import com.ixdano.wkw.model.App;
import com.ixdano.wkw.model.Book;
import com.ixdano.wkw.model.BookDetailBundleEO;
import com.ixdano.wkw.model.GroupDetailEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.mywidget.FlowTitle;
import com.ixdano.wkw.utils.mywidget.RoundAngleImageView;
import com.ixdano.wkw.utils.network.BaseAsyncHttp;
import com.ixdano.wkw.utils.network.HttpResponseHandler;
import com.ixdano.wkw.utils.util.Debug;
import com.ixdano.wkw.utils.util.HtmlUtil;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

/**
 * The layout comes from getLayoutId. getMyActivity, showProgress, dismissProgress and showToast
 * are not declared here and are inherited from BasciFragment.
 */
public class TargetTimeLineDetail extends BasciFragment {

    /**
     * Takes no arguments because every input is read from the host activity's intent in onAttach,
     * so that intent must carry the extras.
     */
    public static TargetTimeLineDetail newInstance() {
        TargetTimeLineDetail frg = new TargetTimeLineDetail();
        return frg;
    }

    @Bind(R.id.tv_price)
    TextView tvPrice;
    @Bind(R.id.tv_author)
    TextView tvAuthor;
    @Bind(R.id.tv_book_publicer)
    TextView tvBookPublicer;
    @Bind(R.id.tv_publisher_date)
    TextView tvPublisherDate;
    @Bind(R.id.tv_isbn)
    TextView tvIsbn;
    @Bind(R.id.tv_content)
    TextView tvContent;
    @Bind(R.id.tv_page_size)
    TextView tvPageSize;
    @Bind(R.id.tv_title)
    TextView tvTitle;

    /**
     * Click disables this button as soon as it is tapped. Only the book follow and unfollow
     * failure handlers enable it again.
     */
    @Bind(R.id.button_addbook)
    ButtonRectangle buttonAddbook;
    @Bind(R.id.button_delbook)
    ButtonRectangle buttonDelbook;
    @Bind(R.id.iv_book_icon)
    ImageView ivBookIcon;

    /**
     * These are the five section containers. For each known otype, initParams sets exactly one of
     * them to VISIBLE and the other four to GONE.
     */
    @Bind(R.id.ll_book)
    LinearLayout llBook;
    @Bind(R.id.ll_app)
    LinearLayout llApp;
    @Bind(R.id.ll_group)
    LinearLayout llGroup;
    @Bind(R.id.ll_netcourse)
    LinearLayout llNetcourse;
    @Bind(R.id.ll_netres)
    LinearLayout llNetres;
    /**
     * Because this field and courseUrl are static, every instance of this fragment shares them,
     * and each keeps the last value loaded until the next detail response replaces it. Click
     * parses them when a detail button is tapped, so the matching detail request must have
     * succeeded first.
     */
    private static String resourceUrl=null;
    private static String courseUrl=null;
    @Bind(R.id.button_netres_addbook)
    ButtonRectangle buttonNetresAddbook;
    @Bind(R.id.button_netres_delbook)
    ButtonRectangle buttonNetresDelbook;
    @Bind(R.id.button_group_addbook)
    ButtonRectangle buttonGroupAddbook;
    @Bind(R.id.button_group_delbook)
    ButtonRectangle buttonGroupDelbook;

    @Bind(R.id.button_app_addbook)
    ButtonRectangle buttonAppAddbook;
    @Bind(R.id.button_app_delbook)
    ButtonRectangle buttonAppDelbook;

    //---------------------------------group------------------------------------------------------
    @Bind(R.id.ft_group_title)
    FlowTitle flowTitle;
    @Bind(R.id.iv_group_icon)
    CircleImageView ivGroupIcon;
    @Bind(R.id.tv_group_title)
    TextView tvGroupTitle;
    @Bind(R.id.tv_group_content)
    TextView tvGroupContent;
    @Bind(R.id.iv_icon_group)
    CircleImageView ivIconGroup;
    @Bind(R.id.tv_group_master)
    TextView tvGroupMaster;
    @Bind(R.id.tv_group_task)
    TextView tvGroupTask;
    @Bind(R.id.tv_group_member)
    TextView tvGroupMember;

    //---------------------------------APP--------------------------------------------------------
    @Bind(R.id.iv_app_icon)
    RoundAngleImageView ivAppIcon;
    @Bind(R.id.tv_app_content)
    TextView tvAppContent;
    @Bind(R.id.tv_app_title)
    TextView tvAppTitle;
    @Bind(R.id.tv_download)
    TextView tvDownload;
    @Bind(R.id.button_netcourse_addbook)
    ButtonRectangle buttonNetcourseAddbook;
    @Bind(R.id.button_netcourse_delbook)
    ButtonRectangle buttonNetcourseDelbook;
    @Bind(R.id.button_netcourse_detail)
    ButtonRectangle btnNetcoureDetail;
    @Bind(R.id.button_netres_detail)
    ButtonRectangle btnNetresDetail;
    @Bind(R.id.t_netcourse_website)
    TextView tNetcourseWebsite;
    @Bind(R.id.tv_netcourses_price)
    TextView tvNetcoursesPrice;
    @Bind(R.id.tv_netcourses_url)
    TextView tvNetcoursesUrl;
    @Bind(R.id.t_netres_website)
    TextView tNetresWebsite;
    @Bind(R.id.tv_netres_title)
    TextView tvNetresTitle;
    @Bind(R.id.tv_netres_title_01)
    TextView tvNetresTitle01;
    @Bind(R.id.tv_netres_url)
    TextView tvNetresUrl;
    @Bind(R.id.iv_netres_icon)
    RoundAngleImageView ivNetresIcon;
    @Bind(R.id.iv_netcourse_icon)
    RoundAngleImageView ivNetcourseIcon;
    @Bind(R.id.tv_netcourse_title)
    TextView tvNetcourseTitle;
    @Bind(R.id.tv_netcourse_name)
    TextView tvNetcourseName;

    /**
     * The book on screen. It comes from the "book" intent extra, or is rebuilt by
     * getRequestBookDetail, getRequestBookDataFromServer or getRequestBookDataFromDouban. The
     * follow and unfollow calls do nothing while it is null.
     */
    private Book mBook;
    /**
     * A value of 1 makes the add button call followDoubanBook with mDoubanJson instead of
     * followBook with a numeric id. getRequestBookDataFromDouban also sets it to 1 when its lookup
     * succeeds.
     */
    private Integer mFromSearch;
    /**
     * The complete JSON returned by the ISBN lookup, sent unchanged by followDoubanBook.
     * followDoubanBook returns at once while this is null or empty.
     */
    private String mDoubanJson;
    private String mISBN;
    /**
     * A value of 0 means no server id was supplied. initParams then falls back to the ISBN search
     * and shows only the add button at first.
     */
    private long mBookID;
    /**
     * A value of 1 means the user already follows the book; it decides whether the add or the
     * remove button is visible. The book responses overwrite it before updateToView runs.
     */
    private int mFollow;
    private App mApp;
    /**
     * Chooses the section: 1 book, 4 app, 7 course, 6 resource, and 5 or 0 group. An absent extra
     * reads as 0, so it lands on the group section.
     */
    private int otype;
    /**
     * These Long fields are boxed from getLongExtra with a default of 0, so they are never null. A
     * value of 0 means the extra was absent.
     */
    private Long oid;
    private Long gid;
    private Long cid;
    private Long tid;
    /**
     * Chooses which family of timeline events the follow handlers post: MESSAGE_F... or
     * MESSAGE_DF... when true, and MESSAGE_TIMELINE or MESSAGE_DTIMELINE when false. The position
     * field travels with these events.
     */
    private boolean isf;
    private int position;
    private String name;
    /**
     * Filled by getGroupDetail. Click and followGroup read it only when cid is 0.
     */
    public GroupDetailEO.Group grouplist;
    private GroupDetailEO groupDetailEO;
    /**
     * Filled by getRequestGroupDetail. Click and followGroup read it only when cid is not 0.
     */
    public BookDetailBundleEO.BookDetail bookDetail;
    private Long uid;
    /**
     * When true, the follow success handlers also show a short confirmation toast before closing.
     */
    private boolean isTimeLine=false;

    /**
     * Reading the extras here puts them in the fields before initParams runs. A missing numeric
     * extra becomes 0 and a missing boolean becomes false, while a missing string or parcelable
     * extra becomes null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        final Intent intent = activity.getIntent();
        mBook = intent.getParcelableExtra("book");
        mISBN = intent.getStringExtra("isbn");
        mFromSearch = intent.getIntExtra("search", 0);

        mDoubanJson = intent.getStringExtra("douban");
        mBookID = intent.getLongExtra("bookid", 0);

        mFollow = intent.getIntExtra("follow", 0);
        otype = intent.getIntExtra("otype", 0);
        mApp=intent.getParcelableExtra("app");
        oid = intent.getLongExtra("oid",0);
        gid = intent.getLongExtra("gid",0);
        cid =  intent.getLongExtra("cid", 0);
        isf=intent.getBooleanExtra("is_f", false);
        position=intent.getIntExtra("position", 0);
        name=intent.getStringExtra("name");
        tid=intent.getLongExtra("tid",0);
        uid=intent.getLongExtra("uid",0);
        isTimeLine=intent.getBooleanExtra("isTimeLine",false);



    }

    @Override
    protected void findViewById(View rootView) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.target_detail;
    }

    /**
     * No child view ids are registered, so this returns an empty array.
     */
    @Override
    public int[] getChildViewIds() {
        return new int[0];
    }

    /**
     * Configures the screen from otype. It sets the action-bar title, shows the single matching
     * section, and starts the request that fills it.
     */
    @Override
    protected void initParams() {
        if (otype == 1) {
            getMyActivity().getSupportActionBar().setTitle("图书信息");
            llBook.setVisibility(View.VISIBLE);
            llApp.setVisibility(View.GONE);
            llGroup.setVisibility(View.GONE);
            llNetcourse.setVisibility(View.GONE);
            llNetres.setVisibility(View.GONE);
            // Data for the book follows a precedence order: a Book passed in the intent is shown
            // directly, then a nonzero mBookID is looked up, then a non-empty ISBN is searched. If
            // none of these is present, no request starts and the section stays empty.
            if (mBook != null) {
                updateToView();
            } else {
                if (mBookID == 0) {
                    if (mISBN != null && !mISBN.isEmpty()) {
                        getRequestBookDataFromServer(mISBN);
                    }
                } else {
                    getRequestBookDetail(mBookID);
                }
            }
            // This first choice of button uses only the intent extras. For example, mBookID 0
            // shows the add button even if follow was 1. updateToView sets the buttons again once
            // a response has updated mFollow.
            if (mBookID == 0) {
                buttonAddbook.setVisibility(View.VISIBLE);
                buttonDelbook.setVisibility(View.GONE);
            } else {
                if (mFollow == 1) {
                    buttonAddbook.setVisibility(View.GONE);
                    buttonDelbook.setVisibility(View.VISIBLE);
                } else {
                    buttonAddbook.setVisibility(View.VISIBLE);
                    buttonDelbook.setVisibility(View.GONE);
                }
            }
        } else if (otype==4 ){
            getMyActivity().getSupportActionBar().setTitle("APP信息");
            llBook.setVisibility(View.GONE);
            llApp.setVisibility(View.VISIBLE);
            llGroup.setVisibility(View.GONE);
            llNetcourse.setVisibility(View.GONE);
            llNetres.setVisibility(View.GONE);
            // Only the oid of the App passed in the intent is used. getRequestAppDetail replaces
            // mApp with the server's data, and nothing is requested when no app extra was passed.
            if(mApp!=null){
                getRequestAppDetail(mApp.oid);
            }
        }else if (otype==7){
            getMyActivity().getSupportActionBar().setTitle("课程信息");
            llBook.setVisibility(View.GONE);
            llApp.setVisibility(View.GONE);
            llGroup.setVisibility(View.GONE);
            llNetcourse.setVisibility(View.VISIBLE);
            llNetres.setVisibility(View.GONE);
            // With oid 0 no request is made, so the course section keeps its default layout
            // content.
            if (oid!=0){
                getRequestCourseDetail(oid);
            }
        }else if (otype==6){
            getMyActivity().getSupportActionBar().setTitle("资源信息");
            llBook.setVisibility(View.GONE);
            llApp.setVisibility(View.GONE);
            llGroup.setVisibility(View.GONE);
            llNetcourse.setVisibility(View.GONE);
            llNetres.setVisibility(View.VISIBLE);
            if (oid!=0){
                getRequestResourceDetail(oid);
            }
        }else if (otype==5 ||otype==0){
            getMyActivity().getSupportActionBar().setTitle("情报简介");
            llBook.setVisibility(View.GONE);
            llApp.setVisibility(View.GONE);
            llGroup.setVisibility(View.VISIBLE);
            llNetcourse.setVisibility(View.GONE);
            llNetres.setVisibility(View.GONE);
            // cid takes precedence over gid. A nonzero cid loads a task and fills bookDetail, and
            // otherwise gid fills grouplist. Click and followGroup repeat the same cid test to
            // pick which of the two to read.
            if(cid!=0){
                getRequestGroupDetail(cid);
            }else if (gid!=0){
                getGroupDetail(gid);
            }

        }
        else{
            // For any other otype, only the flow title is hidden. The sections keep the visibility
            // set in the layout, and no request starts.
            flowTitle.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.button_addbook,R.id.button_netcourse_detail,R.id.button_netres_detail,R.id.button_netcourse_delbook,R.id.button_netcourse_addbook,
            R.id.button_netres_delbook,R.id.button_netres_addbook,R.id.button_delbook,R.id.button_app_addbook,R.id.button_app_delbook,
            R.id.button_group_addbook,R.id.button_group_delbook})
    public void Click(View v){
        // Only the group branch puts anything into this bundle.
        Bundle bundle = new Bundle();
        switch (v.getId()){
            case R.id.button_addbook:
                // The add button is disabled at once so repeated taps cannot start a second
                // request. If mBook is null, or mDoubanJson is empty on the lookup path, no
                // request starts and the button stays disabled.
                if (mFromSearch == 1) {
                    followDoubanBook();
                } else {
                    followBook();
                }
                buttonAddbook.setEnabled(false);
                break;
            case R.id.button_delbook:
                unfollowBook();
                break;
            case R.id.button_app_delbook:
                // Uses mApp's oid, which comes from the intent App or from the rebuilt App after
                // getRequestAppDetail.
                unfollowApp(mApp.oid);
                break;
            case R.id.button_app_addbook:
                followApp(mApp.oid);
                break;
            case R.id.button_group_delbook:

                // This button sends no request; it opens GroupDetailActivity with the group's
                // fields. The bundle is filled from bookDetail when cid is set and from grouplist
                // otherwise, so the matching detail request must have finished first.
                if(cid!=0){
                    bundle.putLong("gid", bookDetail.object.group.gid);
                    int num=bookDetail.object.group.mbnum;
                    bundle.putInt("mbnum", num);
                    String name=bookDetail.object.group.name;
                    bundle.putString("name", name);
                    String desc=bookDetail.object.group.desc;
                    bundle.putString("desc", desc);
                    bundle.putLong("c_time", bookDetail.object.group.c_time);
                    boolean ism=bookDetail.object.group.is_m;
                    bundle.putBoolean("is_m", ism);
                    boolean isa=bookDetail.object.group.is_a;
                    bundle.putBoolean("is_a", isa);
                    String icon=bookDetail.object.group.icon;
                    bundle.putString("icon", icon);
                    String titleurl=bookDetail.object.group.title_url;
                    bundle.putString("title_url", titleurl);
                    // The string "1" is passed as position, not the int position field.
                    bundle.putString("position","1");
                }else{
                    bundle.putLong("gid", grouplist.gid);
                    bundle.putInt("mbnum", grouplist.mbnum);
                    bundle.putString("name", grouplist.name);
                    // Prefers html_desc and falls back to the plain desc when html_desc is null or
                    // empty. The bookDetail branch always sends desc, and only this branch adds
                    // the owner's nickname and head url.
                    if(grouplist.html_desc==null||grouplist.html_desc.equals("")){
                        bundle.putString("desc", grouplist.desc);
                    }else {
                        bundle.putString("desc", grouplist.html_desc);
                    }
                    bundle.putLong("c_time", grouplist.c_time);
                    bundle.putBoolean("is_m", grouplist.is_m);
                    bundle.putBoolean("is_a", grouplist.is_a);
                    bundle.putString("icon", grouplist.icon);
                    bundle.putString("title_url",grouplist.title_url);
                    bundle.putString("position", "1");
                    bundle.putString("nickname", grouplist.owner.getNickname());
                    bundle.putString("url", grouplist.owner.getHeadurl());
                }
                Intent intent = new Intent(getMyActivity(), GroupDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.button_group_addbook:
                // gid may already hold the group id taken from the task response in
                // getRequestGroupDetail, not the intent extra. It is unboxed to long for the call.
                followGroup(gid);
                break;
            case R.id.button_netcourse_addbook:
                followCourse(oid);
                break;
            case R.id.button_netcourse_delbook:
                unfollowCourse(oid);
                break;
            case R.id.button_netres_addbook:
                followResource(oid);
                break;
            case R.id.button_netres_delbook:
                unfollowResource(oid);
                break;
            case R.id.button_netcourse_detail:
                // courseUrl is the static value stored by updateToCourseView. The intent goes to
                // whatever activity handles ACTION_VIEW for that Uri.
                Uri uri = Uri.parse(courseUrl);
                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri); // 启动系统的浏览器
                getMyActivity().startActivity(intent1);
                break;
            case R.id.button_netres_detail:
                Uri uri1 = Uri.parse(resourceUrl);
                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri1); // 启动系统的浏览器
                getMyActivity().startActivity(intent2);
                break;

        }

    }
    @Override
    public void onEventMainThread(MessageEvent e) {
        if (e.messageid == MessageEvent.MESSAGE_FLASH_TASK_DETAIL) {

        }
    }
    @Override
    public int getRootViewId() {
        return 0;
    }


    /**
     * 请求WEB资源
     */
    private void getRequestResourceDetail(long oid) {
        showProgress();
        Server.getBookDetail(getMyActivity(), NewObjectType.RESOURCE, oid, "", new ResultListener<BookDetailBundleEO>(getMyActivity()) {
            @Override
            public void onSucc(BookDetailBundleEO bookDetailBundleEO) {
                dismissProgress();
                updateToResourceView(bookDetailBundleEO);
            }

            @Override
            public void onFail(int code) {
                dismissProgress();
                // The error code is appended in parentheses; for example, code 500 gives the
                // error_get_book text followed by " (500)".
                String errMessage = getString(R.string.error_get_book) + " (" + String.valueOf(code) + ")";
                showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                getMyActivity().finish();
            }
        });
    }
    /**
     * 请求网络课程
     */
    private void getRequestCourseDetail(long oid) {
        showProgress();
        Server.getBookDetail(getMyActivity(), NewObjectType.COURSE, oid, "", new ResultListener<BookDetailBundleEO>(getMyActivity()) {
            @Override
            public void onSucc(BookDetailBundleEO bookDetailBundleEO) {
                dismissProgress();
                updateToCourseView(bookDetailBundleEO);
            }

            @Override
            public void onFail(int code) {
                dismissProgress();
                String errMessage = getString(R.string.error_get_book) + " (" + String.valueOf(code) + ")";
                showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                getMyActivity().finish();
            }
        });
    }
    /**
     * 关注group
     */
    private void followGroup(long gid) {
        Server.followGroup(getMyActivity(),gid, new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc(JSONObject jsonObj) {
                buttonGroupAddbook.setVisibility(View.GONE);
                buttonGroupDelbook.setVisibility(View.VISIBLE);
                // The group data below was read before joining; the user is a member now.
                if (cid != 0) bookDetail.object.group.is_m = true; else grouplist.is_m = true;
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_REFRESH_GROUP, 0));
                // Both the plain and the 01 variant of the timeline event carry position, so the
                // list entry at that index can update.
                if (isf){
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_FTIMELINE, position));
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_FTIMELINE01, position));
                }else {
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_TIMELINE, position));
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_TIMELINE01, position));
                }
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_REFRESH_GROUP, 0));
                Bundle bundle = new Bundle();
                // Builds the same bundle as Click's group branch, now with is_m already set to
                // true.
                if(cid!=0){
                    bundle.putLong("gid", bookDetail.object.group.gid);
                    int num=bookDetail.object.group.mbnum;
                    bundle.putInt("mbnum", num);
                    String name=bookDetail.object.group.name;
                    bundle.putString("name", name);
                    String desc=bookDetail.object.group.desc;
                    bundle.putString("desc", desc);
                    bundle.putLong("c_time", bookDetail.object.group.c_time);
                    boolean ism=bookDetail.object.group.is_m;
                    bundle.putBoolean("is_m", ism);
                    boolean isa=bookDetail.object.group.is_a;
                    bundle.putBoolean("is_a", isa);
                    String icon=bookDetail.object.group.icon;
                    bundle.putString("icon", icon);
                    String titleurl=bookDetail.object.group.title_url;
                    bundle.putString("title_url", titleurl);
                    bundle.putString("position","1");
                }else{
                    bundle.putLong("gid", grouplist.gid);
                    bundle.putInt("mbnum", grouplist.mbnum);
                    bundle.putString("name", grouplist.name);
                    if(grouplist.html_desc==null||grouplist.html_desc.equals("")){
                        bundle.putString("desc", grouplist.desc);
                    }else {
                        bundle.putString("desc", grouplist.html_desc);
                    }
                    bundle.putLong("c_time", grouplist.c_time);
                    bundle.putBoolean("is_m", grouplist.is_m);
                    bundle.putBoolean("is_a", grouplist.is_a);
                    bundle.putString("icon", grouplist.icon);
                    bundle.putString("title_url", grouplist.title_url);
                    bundle.putString("position", "1");
                    bundle.putString("nickname", grouplist.owner.getNickname());
                    bundle.putString("url", grouplist.owner.getHeadurl());
                }
                Intent intent = new Intent(getMyActivity(), GroupDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // Unlike most handlers here, which post MESSAGE_CLOSE_ACTIVITY through
                // finishMyActivity, this one finishes the host activity itself.
                getMyActivity().finish();
            }

            @Override
            public void onFail(int code) {
                Debug.print(String.valueOf(code));

            }
        });
    }



    /**
     * Loads a book by server id and converts the book inside the returned bundle into a new Book.
     * mFollow is taken from the response, so updateToView shows the correct button.
     */
    private void getRequestBookDetail(long bid) {
        showProgress();
        Server.getBookDetail(getMyActivity(), NewObjectType.BOOK, bid, "", new ResultListener<BookDetailBundleEO>(getMyActivity()) {
            @Override
            public void onSucc(BookDetailBundleEO bookDetailBundleEO) {
                dismissProgress();

                mBook = new Book();
                // The id is stored as the string oid_str. Later, followBook and unfollowBook pass
                // it through Long.parseLong, so it has to be a decimal number.
                mBook.setId(bookDetailBundleEO.bookDetail.object.oid_str);

                String authors = "";
                // Each author is joined with a leading space. For example, authors ["A", "B"]
                // become " A B", and an empty list gives "".
                for (int i=0; i<bookDetailBundleEO.bookDetail.object.book.authors.size(); i++) {
                    authors += " " + bookDetailBundleEO.bookDetail.object.book.authors.get(i);
                }
                mBook.setAuthor(authors);

                mBook.setAuthorInfo(bookDetailBundleEO.bookDetail.object.book.author_intro);
                mBook.setBitmap(bookDetailBundleEO.bookDetail.object.book.large_image);
                mBook.setTitle(bookDetailBundleEO.bookDetail.object.book.title);
                mBook.setPublisher(bookDetailBundleEO.bookDetail.object.book.publisher);
                mBook.setPublishDate(bookDetailBundleEO.bookDetail.object.book.publish_date);
                mBook.setISBN(bookDetailBundleEO.bookDetail.object.book.isbn);
                mBook.setSummary(bookDetailBundleEO.bookDetail.object.book.summary);
                mBook.setPage(bookDetailBundleEO.bookDetail.object.book.page);
                mBook.setPrice(bookDetailBundleEO.bookDetail.object.book.price);
                mBook.setType(0);
                mFollow = bookDetailBundleEO.bookDetail.follow;

                updateToView();
            }

            @Override
            public void onFail(int code) {
                dismissProgress();
                String errMessage = getString(R.string.error_get_book) + " (" + String.valueOf(code) + ")";
                showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                getMyActivity().finish();
            }
        });
    }

    /**
     * 请求APP详情
     */
    private  void getRequestAppDetail(long oid){
        showProgress();
        Server.getBookDetail(getMyActivity(), NewObjectType.APP, oid, "", new ResultListener<BookDetailBundleEO>(getMyActivity()) {
            @Override
            public void onSucc(BookDetailBundleEO bookDetailBundleEO) {
                dismissProgress();
                try {
                    mApp = new App();
                    mApp.oid = bookDetailBundleEO.bookDetail.object.oid;
                    mApp.oid_str = bookDetailBundleEO.bookDetail.object.oid_str;
                    mApp.followed = bookDetailBundleEO.bookDetail.follow;
                    mApp.otype = bookDetailBundleEO.bookDetail.object.otype;
                    mApp.oname = bookDetailBundleEO.bookDetail.object.oname;
                    mApp.desc = bookDetailBundleEO.bookDetail.object.app.desc;
                    mApp.small_icon = bookDetailBundleEO.bookDetail.object.app.small_icon;
                    mApp.large_icon = bookDetailBundleEO.bookDetail.object.app.large_icon;
                    // Picks the download url in order: wan_dou_jia if non-empty, then
                    // ying_yong_bao, then null. For example, an empty wan_dou_jia with a non-empty
                    // ying_yong_bao uses ying_yong_bao, and a null field throws into the catch
                    // below.
                    if (!bookDetailBundleEO.bookDetail.object.app.wan_dou_jia.toString().equals("")) {
                        mApp.download_url = bookDetailBundleEO.bookDetail.object.app.wan_dou_jia;
                    } else if (!bookDetailBundleEO.bookDetail.object.app.ying_yong_bao.toString().equals("")) {
                        mApp.download_url = bookDetailBundleEO.bookDetail.object.app.ying_yong_bao;
                    } else {
                        mApp.download_url = null;
                    }
                    updateToAppView();
                }catch (Exception ex){
                    Debug.print(ex.toString());
                    getMyActivity().finish();
                }
            }

            @Override
            public void onFail(int code) {
                dismissProgress();
                String errMessage = getString(R.string.error_get_book) + " (" + String.valueOf(code) + ")";
                showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                getMyActivity().finish();
            }
        });
    }

    /**
     * 请求情报
     */

    private void getRequestGroupDetail(long cid) {
        showProgress();
        Server.getBookDetail(getMyActivity(), NewObjectType.TASK, cid, "", new ResultListener<BookDetailBundleEO>(getMyActivity()) {
            @Override
            public void onSucc(BookDetailBundleEO bookDetailBundleEO) {
                dismissProgress();
                updateToGroupView(bookDetailBundleEO);
                gid=bookDetailBundleEO.bookDetail.object.group.gid;
                bookDetail=bookDetailBundleEO.bookDetail;

            }

            @Override
            public void onFail(int code) {
                dismissProgress();
                String errMessage = getString(R.string.error_get_book) + " (" + String.valueOf(code) + ")";
                showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                getMyActivity().finish();
            }
        });
    }

    /**
     * 请求讨论组详情
     @param gids
     */
    public void getGroupDetail(Long gids) {
        getMyActivity().showProgress();
        Server.getGroupDetail(getMyActivity(), gids, new ResultListener<GroupDetailEO>(getMyActivity()) {
            @Override
            public void onSucc(GroupDetailEO result) {
                getMyActivity().dismissProgress();
                updateGroupView(result);
                gid=GroupDetailEO.groupList.gid;
                grouplist=GroupDetailEO.groupList;
                groupDetailEO=result;
            }
            @Override
            public void onFail(int code) {
                getMyActivity().dismissProgress();
                Debug.print(String.valueOf(code));
            }
        });


    }
    /**
     * Fills the book section from mBook, showing the placeholder text for each null field. A page
     * count gets a suffix appended, so "320" is shown as "320页". The title is shown as it is,
     * without a placeholder. The follow state in mFollow then picks the visible button.
     */
    private void updateToView() {
        tvAuthor.setText(mBook.getAuthor() == null ? "暂无信息" : mBook.getAuthor());
        tvBookPublicer.setText(mBook.getPublisher() == null ? "暂无信息" : mBook.getPublisher());
        tvPublisherDate.setText(mBook.getPublishDate() == null ? "暂无信息" : mBook.getPublishDate());
        tvIsbn.setText(mBook.getISBN() == null ?  "暂无信息" : mBook.getISBN());
        tvPrice.setText(mBook.getPrice() == null ?  "暂无信息" : mBook.getPrice());
        tvPageSize.setText(mBook.getPage() == null ?  "暂无信息" : mBook.getPage() + "页");
        tvContent.setText(mBook.getSummary() == null ? "暂无信息" : mBook.getSummary());
        ImageLoader.getInstance().displayImage(mBook.getBitmap(), ivBookIcon, ApplicationTemplate.getBookImageDisplayImageOptions());
        tvTitle.setText(mBook.getTitle());

        if (mFollow == 1) {
            buttonDelbook.setVisibility(View.VISIBLE);
            buttonAddbook.setVisibility(View.GONE);
        } else {
            buttonDelbook.setVisibility(View.GONE);
            buttonAddbook.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Renders mApp. When a download url exists, the four-character label becomes a URLSpan over
     * indexes 0 to 4, and LinkMovementMethod makes that span respond to taps. Without a url, the
     * placeholder text is shown.
     */
    private void updateToAppView() {
        ImageLoader.getInstance().displayImage(mApp.getSmall_icon(), ivAppIcon, ApplicationTemplate.getAppImageDisplayImageOptions());
        tvAppTitle.setText(mApp.oname == null ? "暂无信息" : mApp.oname);
        SpannableString spannableString=new SpannableString("前往下载");
        if (mApp.download_url != null) {
            spannableString.setSpan(new URLSpan(mApp.download_url), 0, 4, 33);
            tvDownload.setMovementMethod(LinkMovementMethod.getInstance());
            tvDownload.setText(spannableString);
        } else {
            tvDownload.setText("暂无信息");
        }
        tvAppContent.setText(mApp.desc == null ? "暂无信息" : mApp.desc);
        if (mApp.followed == 1) {
            buttonAppDelbook.setVisibility(View.VISIBLE);
            buttonAppAddbook.setVisibility(View.GONE);
        } else {
            buttonAppDelbook.setVisibility(View.GONE);
            buttonAppAddbook.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Renders a net resource and stores its url in the static resourceUrl for the detail button.
     * The same name is written to both title views, and followed == 1 shows the remove button.
     */
    private void updateToResourceView(BookDetailBundleEO bdb){
        BookDetailBundleEO.Netres netres=bdb.bookDetail.object.netres;
        resourceUrl=netres.getUrl();
        // With no url, the detail button is left enabled but is marked neither clickable nor
        // focusable.
        if (resourceUrl==null){
            btnNetresDetail.setEnabled(true);
            btnNetresDetail.setClickable(false);
            btnNetresDetail.setFocusable(false);
        }
        ImageLoader.getInstance().displayImage(bdb.bookDetail.object.netres.getWeb_icon(), ivNetresIcon, ApplicationTemplate.getResourceImageDisplayImageOptions());
        tvNetresTitle.setText(netres.getName()==null?"暂无信息":netres.getName());
        tvNetresTitle01.setText(netres.getName()==null?"暂无信息":netres.getName());
        tNetresWebsite.setText(netres.getWeb_name()==null?"暂无信息":netres.getWeb_name());
        SpannableString spannableStrings=new SpannableString("立即前往");
        if (netres.url != null) {
            spannableStrings.setSpan(new URLSpan(netres.url), 0, 4, 33);
            tvNetresUrl.setMovementMethod(LinkMovementMethod.getInstance());
            tvNetresUrl.setText(spannableStrings);
        } else {
            tvNetresUrl.setText("暂无信息");
        }
        if (netres.followed == 1) {
            buttonNetresDelbook.setVisibility(View.VISIBLE);
            buttonNetresAddbook.setVisibility(View.GONE);
        } else {
            buttonNetresDelbook.setVisibility(View.GONE);
            buttonNetresAddbook.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Renders a net course and stores its url in the static courseUrl for the detail button. The
     * link text is the source name, and the span covers its full length; for example, a
     * six-character name spans indexes 0 to 6.
     */
    private void updateToCourseView(BookDetailBundleEO bdb){
        BookDetailBundleEO.NetCourse netres=bdb.bookDetail.object.netCourse;
        courseUrl=netres.getUrl();
        if (courseUrl==null){
            btnNetcoureDetail.setEnabled(true);
            btnNetcoureDetail.setClickable(false);
            btnNetcoureDetail.setFocusable(false);
        }

        btnNetcoureDetail.setFocusable(false);
        ImageLoader.getInstance().displayImage(netres.getWeb_icon(), ivNetcourseIcon, ApplicationTemplate.getCourseDisplayImageOptions());
        tvNetcourseName.setText(netres.getName()==null?"暂无信息":netres.getName());
        tvNetcourseTitle.setText(netres.getName()==null?"暂无信息":netres.getName());
        tNetcourseWebsite.setText(netres.getWeb_name()==null?"暂无信息":netres.getWeb_name());
        new SpannableString(netres.getWeb_name());
        SpannableString spannableStrings=new SpannableString(netres.getSource_name());
        if (netres.source_url != null) {
            spannableStrings.setSpan(new URLSpan(netres.source_url), 0, netres.getSource_name().length(), 33);
            tvNetcoursesUrl.setMovementMethod(LinkMovementMethod.getInstance());
            tvNetcoursesUrl.setText(spannableStrings);
        } else {
            tvNetcoursesUrl.setText("暂无信息");
        }
        // A null price shows the placeholder. The followed flag then works as in the resource
        // view, with 1 showing the remove button.
        tvNetcoursesPrice.setText(netres.getPrice()==null?"暂无信息":netres.getPrice());
        if (netres.followed == 1) {
            buttonNetcourseDelbook.setVisibility(View.VISIBLE);
            buttonNetcourseAddbook.setVisibility(View.GONE);
        } else {
            buttonNetcourseDelbook.setVisibility(View.GONE);
            buttonNetcourseAddbook.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Renders a task's group from the BookDetailBundleEO. The description goes through
     * HtmlUtil.getTextFromHtml and then Html.fromHtml, and an empty result shows the placeholder.
     * Empty names also show the placeholder rather than blank text.
     */
    private void updateToGroupView(BookDetailBundleEO bookDtailsBundleEO) {
        String icon= bookDtailsBundleEO.bookDetail.object.group.getIcon();
        ImageLoader.getInstance().displayImage(icon, ivGroupIcon, ApplicationTemplate.getGroupImageDisplayImageOptions());
        String name= bookDtailsBundleEO.bookDetail.object.group.getName().toString();
        tvGroupTitle.setText("".equals(name)?"暂无信息":name);
        String desc= bookDtailsBundleEO.bookDetail.object.group.getDesc().toString();
        CharSequence spanned = Html.fromHtml(HtmlUtil.getTextFromHtml(desc));
        tvGroupContent.setText("".equals(spanned.toString())?"暂无信息":spanned);
        String headurl=bookDtailsBundleEO.bookDetail.object.group.owner.getHeadurl().toString();
        ImageLoader.getInstance().displayImage(headurl, ivIconGroup, ApplicationTemplate.getProfileImageDisplayImageOptions());
        String nickname=bookDtailsBundleEO.bookDetail.object.group.owner.getNickname();
        tvGroupMaster.setText(nickname==null?"暂无信息":nickname);
        String taskname=bookDtailsBundleEO.bookDetail.object.task.getName().toString();
        tvGroupTask.setText("".equals(taskname)?"暂无信息":taskname);
        // The task row and its divider are hidden when the task name is empty, so a task-less
        // group shows no empty row.
        if ("".equals(taskname)){
            rlGroup.setVisibility(View.GONE);
            rlGroupLine.setVisibility(View.GONE);
        }else{
            rlGroup.setVisibility(View.VISIBLE);
            rlGroupLine.setVisibility(View.VISIBLE);
        }
        int num= bookDtailsBundleEO.bookDetail.object.group.getMbnum();
        tvGroupMember.setText(String.valueOf(num));
        // is_m chooses the button: members see the button that opens the group's detail page, and
        // non-members see the join button.
        if( bookDtailsBundleEO.bookDetail.object.group.is_m){
            buttonGroupDelbook.setVisibility(View.VISIBLE);
            buttonGroupAddbook.setVisibility(View.GONE);
        }else{
            buttonGroupDelbook.setVisibility(View.GONE);
            buttonGroupAddbook.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The task row and the line beneath it, toggled by updateToGroupView.
     */
    @Bind(R.id.rl_group)
    RelativeLayout rlGroup;
    @Bind(R.id.rl_group_line)
    View rlGroupLine;
    /**
     * Renders a group loaded by gid. The description is converted only through HtmlUtil, without
     * Html.fromHtml, and the group icon is loaded into both the group and owner image views.
     */
    private void updateGroupView(GroupDetailEO result) {
        String icon= result.groupList.icon;
        ImageLoader.getInstance().displayImage(icon, ivGroupIcon, ApplicationTemplate.getBookImageDisplayImageOptions());
        String name=result.groupList.name;
        tvGroupTitle.setText("".equals(name)?"暂无信息":name);
        String desc=HtmlUtil.getTextFromHtml(result.groupList.desc);
        tvGroupContent.setText("".equals(desc)?"暂无信息":desc);
        String headurl=result.groupList.icon;
        ImageLoader.getInstance().displayImage(headurl, ivIconGroup, ApplicationTemplate.getBookImageDisplayImageOptions());
        String nickname=result.groupList.owner.nickname;
        // The placeholder is shown for a null or an empty nickname.
        tvGroupMaster.setText((!"".equals(nickname)&&nickname!=null)?nickname:"暂无信息");
        String taskname="";
        // taskname is the literal "", so the comparison is true and the task text is always the
        // placeholder on this path.
        tvGroupTask.setText(taskname==""?"暂无信息":taskname);
        int num=result.groupList.mbnum;
        tvGroupMember.setText(String.valueOf(num));
        if(result.groupList.is_m){
            buttonGroupDelbook.setVisibility(View.VISIBLE);
            buttonGroupAddbook.setVisibility(View.GONE);
        }else{
            buttonGroupDelbook.setVisibility(View.GONE);
            buttonGroupAddbook.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows an app. On success, when the returned object's otype is 4, it posts MESSAGE_ADD_BOOK
     * with mApp and MESSAGE_BOOKADDED with the oid from the response, which shadows the parameter.
     * It then posts the timeline and tooltip events and closes. Failure shows a toast and also
     * closes.
     */
    private void followApp(final Long oid) {
        showProgress();
        Server.followBook(getMyActivity(), NewObjectType.APP,oid, new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc(JSONObject jsonObj) {
                dismissProgress();
                JSONObject jobj = jsonObj.optJSONObject("object");
                // add_time is read from the top level of the response, while the other fields come
                // from its "object" member.
                Long add_time = jsonObj.optLong("add_time");
                int otype = jobj.optInt("otype");
                Long oid = jobj.optLong("oid");
                String oid_str = jobj.optString("oid_str");
                String oname = jobj.optString("oname");
                if (otype == 4) {
                    String small_icon = jobj.optJSONObject("app").optString("small_icon");
                    String large_icon = jobj.optJSONObject("app").optString("large_icon");
                    AppCheckInMainFragment01.AppGridItem appGridItem = new AppCheckInMainFragment01.AppGridItem();
                    appGridItem.otype = otype;
                    appGridItem.small_icon = small_icon;
                    appGridItem.large_icon = large_icon;
                    appGridItem.oid = oid;
                    appGridItem.oid_str = oid_str;
                    appGridItem.oname = oname;
                    appGridItem.addTime = add_time;
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_ADD_BOOK, mApp));
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_BOOKADDED, oid));
                }
                if (isf){
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_FTIMELINE, position));
                }else {
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_TIMELINE, position));
                }
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_REFRESHTOOLTIPS, 0));
                if(isTimeLine){
                    Toast.makeText(getMyActivity(), "已经添加到工具包的“正在使用”中！", Toast.LENGTH_SHORT).show();
                }
                finishMyActivity();
            }

            @Override
            public void onFail(int code) {
                dismissProgress();
                Toast.makeText(getMyActivity(), "添加失败"+String.valueOf(code), Toast.LENGTH_SHORT).show();
                finishMyActivity();
            }
        });
    }
    /**
     * 关注网络资源
     */
    private void followResource(final Long oid) {
        showProgress();
        Server.followBook(getMyActivity(), NewObjectType.RESOURCE, oid, new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc(JSONObject jsonObj) {
                dismissProgress();
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_ADD_APP, 0));
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_APPADDED, oid));
                if (isf){
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_FTIMELINE, position));
                }else {
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_TIMELINE, position));
                }
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_REFRESHTOOLTIPS, 0));
                if(isTimeLine){
                    Toast.makeText(getMyActivity(), "已经添加到资料包的“正在使用”中！", Toast.LENGTH_SHORT).show();
                }
                finishMyActivity();
            }

            @Override
            public void onFail(int code) {
                dismissProgress();
                Toast.makeText(getMyActivity(), "添加失败"+String.valueOf(code), Toast.LENGTH_SHORT).show();
                finishMyActivity();
            }
        });
    }

    /**
     * Unfollows a net resource. Success posts MESSAGE_DELETE_APP with the oid and a DTIMELINE or
     * DFTIMELINE event, then closes. Failure keeps the screen open and enables the resource add
     * button again.
     */
    private void unfollowResource(final Long oid) {
        showProgress();
        Server.unfollowBook(getMyActivity(), NewObjectType.RESOURCE, oid, new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc(JSONObject jsonObj) {
                dismissProgress();
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DELETE_APP, oid));
                if (isf){
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DFTIMELINE, position));
                }else {
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DTIMELINE, position));
                }
                finishMyActivity();
            }
            @Override
            public void onFail(int code) {
                dismissProgress();
                String errMessage = getString(R.string.error_follow_book) + " (" +  String.valueOf(code) + ")";
                showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                buttonNetresAddbook.setEnabled(true);
            }
        });
    }

    /**
     * Does nothing while mApp is null. On success it posts MESSAGE_DEL_BOOK with the app's
     * oid_str, then a timeline removal event, and closes.
     */
    private void unfollowApp(final Long oid) {
        if (mApp != null) {
            showProgress();
            Server.unfollowBook(getMyActivity(), NewObjectType.APP, oid, new ResultListener<JSONObject>(getMyActivity()) {
                @Override
                public void onSucc(JSONObject jsonObj) {
                    dismissProgress();
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DEL_BOOK, mApp.oid_str));
                    if (isf){
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DFTIMELINE, position));
                    }else {
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DTIMELINE, position));
                    }
                    finishMyActivity();
                }

                @Override
                public void onFail(int code) {
                    dismissProgress();
                    String errMessage = getString(R.string.error_follow_book) + " (" + String.valueOf(code) + ")";
                    showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                    buttonAppAddbook.setEnabled(true);
                }
            });
        }
    }

    /**
     * Same flow as followResource, but with the COURSE type.
     */
    private void followCourse(final Long oid) {
        showProgress();
        Server.followBook(getMyActivity(), NewObjectType.COURSE, oid, new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc(JSONObject jsonObj) {
                dismissProgress();
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_ADD_APP, 0));
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_APPADDED, oid));
                if (isf){
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_FTIMELINE, position));
                }else {
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_TIMELINE, position));
                }
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_REFRESHTOOLTIPS, 0));
                if(isTimeLine){
                    Toast.makeText(getMyActivity(), "已经添加到资料包的“正在使用”中！", Toast.LENGTH_SHORT).show();
                }
                finishMyActivity();
            }
            @Override
            public void onFail(int code) {
                dismissProgress();
                Toast.makeText(getMyActivity(), "添加失败"+String.valueOf(code), Toast.LENGTH_SHORT).show();
                finishMyActivity();
            }
        });
    }

    /**
     * Same flow as unfollowResource, but with the COURSE type; failure enables the course add
     * button again.
     */
    private void unfollowCourse(final Long oid) {
        showProgress();
        Server.unfollowBook(getMyActivity(), NewObjectType.COURSE, oid, new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc(JSONObject jsonObj) {
                dismissProgress();
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DELETE_APP, oid));
                if (isf){
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DFTIMELINE, position));
                }else {
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DTIMELINE, position));
                }
                finishMyActivity();
            }
            @Override
            public void onFail(int code) {
                dismissProgress();
                String errMessage = getString(R.string.error_follow_book) + " (" +  String.valueOf(code) + ")";
                showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                buttonNetcourseAddbook.setEnabled(true);
            }
        });
    }

    /**
     * Posts MESSAGE_CLOSE_ACTIVITY instead of finishing directly, leaving the close to whichever
     * subscriber handles that event. This fragment's own onEventMainThread does not react to it.
     */
    private void finishMyActivity(){
        EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_CLOSE_ACTIVITY,null));
    }

    /**
     * Follows a book from the stored lookup JSON. On success, the server's object is copied into
     * mBook and MESSAGE_ADD_BOOK is posted; no timeline or tooltip events are sent. Failure shows
     * the code and enables the add button again.
     */
    private void followDoubanBook() {
        if (mDoubanJson == null || mDoubanJson.isEmpty()) {
            return;
        }
        showProgress();
        Server.followDoubanBook(getMyActivity(), mDoubanJson, new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc(JSONObject jsonObj) {
                dismissProgress();
                JSONObject jobj = jsonObj.optJSONObject("object");
                getBookInfoFromJSONObject(mBook, jobj);
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_ADD_BOOK, mBook));
                if(isTimeLine){
                    Toast.makeText(getMyActivity(), "已经添加到工具包的“正在使用”中！", Toast.LENGTH_SHORT).show();}
                finishMyActivity();

            }
            @Override
            public void onFail(int code) {
                dismissProgress();
                String errMessage = getString(R.string.error_follow_book) + " (" +  String.valueOf(code) + ")";
                showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                buttonAddbook.setEnabled(true);
            }
        });
    }
    /**
     * Requires a non-null mBook whose id parses as a long, since Long.parseLong throws on anything
     * else. Success posts MESSAGE_DEL_BOOK with the id string, then a timeline removal event, and
     * closes.
     */
    private void unfollowBook() {
        if (mBook != null) {
            showProgress();
            Server.unfollowBook(getMyActivity(), NewObjectType.BOOK, Long.parseLong(mBook.getId()), new ResultListener<JSONObject>(getMyActivity()) {
                @Override
                public void onSucc(JSONObject jsonObj) {
                    dismissProgress();
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DEL_BOOK, mBook.getId()));
                    if (isf){
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DFTIMELINE, position));
                    }else {
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DTIMELINE, position));
                    }
                    finishMyActivity();
                }
                @Override
                public void onFail(int code) {
                    dismissProgress();
                    String errMessage = getString(R.string.error_follow_book) + " (" +  String.valueOf(code) + ")";
                    showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                    // The book screen's add button is enabled again here on failure.
                    buttonAddbook.setEnabled(true);
                }
            });
        }
    }

    private void unfollowTaskBook() {
        if (mBook != null) {
            showProgress();
            Server.unfollowBook(getMyActivity(), NewObjectType.TASK, Long.parseLong(mBook.getId()), new ResultListener<JSONObject>(getMyActivity()) {
                @Override
                public void onSucc(JSONObject jsonObj) {
                    dismissProgress();
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DEL_BOOK, mBook.getId()));
                    finishMyActivity();
                }

                @Override
                public void onFail(int code) {
                    dismissProgress();
                    String errMessage = getString(R.string.error_follow_book) + " (" +  String.valueOf(code) + ")";
                    showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                    buttonAddbook.setEnabled(true);
                }
            });
        }
    }
    private void followTaskBook() {
        if (mBook != null) {
            showProgress();
            Server.followBook(getMyActivity(), NewObjectType.TASK, Long.parseLong(mBook.getId()), new ResultListener<JSONObject>(getMyActivity()) {
                @Override
                public void onSucc(JSONObject jsonObj) {
                    dismissProgress();
                    JSONObject jobj = jsonObj.optJSONObject("object");
                    int otype = jobj.optInt("otype");
                    jobj.optLong("oid");
                    String oid_str = jobj.optString("oid_str");
                    String oname = jobj.optString("oname");
                    if (otype == 1) {
                        String isbn = jobj.optJSONObject("book").optString("isbn");
                        jobj.optJSONObject("book").optString("title");
                        jobj.optJSONObject("book").optString("small_image");
                        jobj.optJSONObject("book").optString("medium_image");
                        String large_image = jobj.optJSONObject("book").optString("large_image");
                        mBook.setId(oid_str);
                        mBook.setBitmap(large_image);
                        mBook.setTitle(oname);
                        mBook.setISBN(isbn);
                        mBook.setType(0);
                    }
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_ADD_BOOK, mBook));
                    finishMyActivity();
                }

                @Override
                public void onFail(int code) {
                    dismissProgress();
                    String errMessage = getString(R.string.error_follow_book) + " (" +  String.valueOf(code) + ")";
                    showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                    buttonAddbook.setEnabled(true);
                }
            });
        }
    }
    /**
     * Follows a book by its numeric id. When the response's otype is 1, mBook's id, image, title
     * and ISBN are replaced by the server's values while the other fields stay. The handler then
     * posts add, added, timeline, tooltip and MESSAGE_RESOURCE events before closing.
     */
    private void followBook() {
        if (mBook != null) {
            showProgress();
            Server.followBook(getMyActivity(), NewObjectType.BOOK, Long.parseLong(mBook.getId()), new ResultListener<JSONObject>(getMyActivity()) {
                @Override
                public void onSucc(JSONObject jsonObj) {
                    dismissProgress();
                    JSONObject jobj = jsonObj.optJSONObject("object");
                    int otype = jobj.optInt("otype");
                    Long oid = jobj.optLong("oid");
                    String oid_str = jobj.optString("oid_str");
                    String oname = jobj.optString("oname");
                    if (otype == 1) {
                        String isbn = jobj.optJSONObject("book").optString("isbn");
                        jobj.optJSONObject("book").optString("title");
                        jobj.optJSONObject("book").optString("small_image");
                        jobj.optJSONObject("book").optString("medium_image");
                        String large_image = jobj.optJSONObject("book").optString("large_image");
                        mBook.setId(oid_str);
                        mBook.setBitmap(large_image);
                        mBook.setTitle(oname);
                        mBook.setISBN(isbn);
                        mBook.setType(0);
                    }
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_ADD_BOOK, mBook));
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_BOOKADDED, oid));
                    if (isf){
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_FTIMELINE, position));
                    }else {
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_TIMELINE, position));
                    }
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_REFRESHTOOLTIPS, 0));
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_RESOURCE, 0));

                    if(isTimeLine){
                        Toast.makeText(getMyActivity(), "已经添加到工具包的“正在使用”中！", Toast.LENGTH_SHORT).show();
                    }
                    finishMyActivity();

                }

                @Override
                public void onFail(int code) {
                    dismissProgress();
                    String errMessage = getString(R.string.error_follow_book) + " (" +  String.valueOf(code) + ")";
                    showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                    buttonAddbook.setEnabled(true);
                }
            });
        }
    }

    /**
     * Searches the server by ISBN and builds a minimal Book (id from bid_str, isbn, title, image)
     * plus mFollow. An exception while building it closes the activity. Any failure code falls
     * through to getRequestBookDataFromDouban with the same ISBN.
     */
    private void getRequestBookDataFromServer(String isbn) {
        showProgress();
        Server.searchBookISBN(getMyActivity(), isbn, new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc(JSONObject jsonObj) {
                dismissProgress();
                try {
                    JSONObject jsonBook = jsonObj.optJSONObject("book");
                    mBook = new Book();
                    mBook.setType(0);
                    mBook.setId(jsonBook.optString("bid_str"));
                    mBook.setISBN(jsonBook.optString("isbn"));
                    mBook.setTitle(jsonBook.optString("title"));
                    mBook.setBitmap(jsonBook.optString("large_image"));
                    mFollow = jsonObj.optInt("follow");
                    updateToView();
                }catch (Exception ex){
                    Debug.print(ex.toString());
                    getMyActivity().finish();
                }
            }
            @Override
            public void onFail(int code) {
                getRequestBookDataFromDouban(isbn);
            }
        });
    }
    /**
     * Fills the given Book from a follow response object only when its otype is 1; for any other
     * otype the Book is left unchanged. Without a "book" member, bookjobj is null and the isbn
     * read throws.
     */
    public void getBookInfoFromJSONObject(Book book, JSONObject jobj){
        String isbn="";
        int otype = jobj.optInt("otype");
        Long oid = jobj.optLong("oid");
        String oid_str = jobj.optString("oid_str");
        String oname = jobj.optString("oname");
        if (otype == 1) {
            JSONObject bookjobj = jobj.optJSONObject("book");
            book.setId(oid_str);
            book.setTitle(oname);
            isbn = bookjobj.optString("isbn");
            book.setISBN(isbn);
            String large_image=bookjobj.optString("large_image");
            book.setBitmap(large_image);
            book.setType(0);
        }
    }

    /**
     * Looks up the ISBN through BaseAsyncHttp at "/v2/book/isbn/" plus the code; for example,
     * "123" requests "/v2/book/isbn/123". Success builds a full Book, including rating, tags and
     * catalog, and fills the section with it. Failure shows a network error and closes the host
     * activity.
     */
    private void getRequestBookDataFromDouban(String content) {
        showProgress();

        RequestParams params = new RequestParams();

        BaseAsyncHttp.getReq("/v2/book/isbn/" + content, params, new HttpResponseHandler() {

            @Override
            public void jsonSuccess(JSONObject resp) {
                // Set first so that the add button will send mDoubanJson through followDoubanBook,
                // since this book has no numeric server id.
                mFromSearch = 1;
                final JSONObject jsonBook = resp;
                mBook = new Book();
                mBook.setId(jsonBook.optString("id"));
                mBook.setRate(jsonBook.optJSONObject("rating").optDouble("average"));
                mBook.setReviewCount(jsonBook.optJSONObject("rating").optInt("numRaters"));
                String authors = "";
                for (int i=0; i<jsonBook.optJSONArray("author").length(); i++) {
                    authors += " " + jsonBook.optJSONArray("author").optString(i);
                }
                mBook.setAuthor(authors);
                String tags = "";
                // Tag names are joined with leading spaces, in the same way as authors; for
                // example, tags named x and y give " x y".
                for (int i=0; i<jsonBook.optJSONArray("tags").length(); i++) {
                    tags += " " + jsonBook.optJSONArray("tags").optJSONObject(i).optString("name");
                }
                mBook.setTag(tags);
                mBook.setAuthorInfo(jsonBook.optString("author_intro"));
                mBook.setBitmap(jsonBook.optJSONObject("images").optString("large"));
                mBook.setId(jsonBook.optString("id"));
                mBook.setTitle(jsonBook.optString("title"));
                mBook.setPublisher(jsonBook.optString("publisher"));
                mBook.setPublishDate(jsonBook.optString("pubdate"));
                mBook.setISBN(jsonBook.optString("isbn13"));
                mBook.setSummary(jsonBook.optString("summary"));
                mBook.setPage(jsonBook.optString("pages"));
                mBook.setPrice(jsonBook.optString("price"));
                mBook.setContent(jsonBook.optString("catalog"));
                mBook.setUrl(jsonBook.optString("ebook_url"));
                mBook.setType(0);
                // mISBN is replaced by the isbn13 value of the response.
                mISBN = mBook.getISBN();
                mDoubanJson = jsonBook.toString();
                updateToView();
                dismissProgress();
            }

            @Override
            public void jsonFail(JSONObject resp) {
                dismissProgress();
                showToast(getMyActivity(), getString(R.string.error_network), Toast.LENGTH_LONG);
                getMyActivity().finish();
            }

        });
    }

    /**
     * Clears only the book section's view fields and mBook. The other bound fields keep their
     * references after the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tvPrice = null;
        tvAuthor = null;
        tvBookPublicer = null;
        tvPublisherDate = null;
        tvIsbn = null;
        tvContent = null;
        tvPageSize = null;
        tvTitle = null;
        buttonAddbook = null;
        buttonDelbook = null;
        ivBookIcon = null;
        mBook = null;
    }
}
