/*
 * Binds one timeline mark (a check-in record) into a cardslib Card and handles every tap on it.
 * Callers push the record's data in through the setters. The card library then calls
 * setupInnerViewElements, which picks labels, colours, images and click handlers according to
 * otype and whether in_group is set. The listeners built in init read the same fields when they
 * are tapped, so they always see the latest values. They either start an activity or post an
 * EventBus message. Liking and deleting call Server and update the fields and views in the
 * callbacks. For those calls and for the image preview, mContext must be a BaseAppCompatActivity
 * or an Activity respectively.
 */
package com.ixdano.wkw.utils.mywidget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BaseAppCompatActivity;
import com.ixdano.wkw.activity.book.BookInfoActivity;
import com.ixdano.wkw.activity.book.CommentsListActivity;
import com.ixdano.wkw.activity.book.ImageViewActivity;
import com.ixdano.wkw.activity.book.LikeListActivity;
import com.ixdano.wkw.activity.book.TargetDetailsActivity;
import com.ixdano.wkw.activity.login.ActivityCharts;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.model.App;
import com.ixdano.wkw.model.TimelineEO;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.DateTimeUtil;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.error.ErrorCatch;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.FlowTitleControl;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.Formatter;

import org.json.JSONObject;

/**
 * The card fields are filled by the setters before binding and read again by the listeners at
 * click time. The interface supplies getApplicationData, which the bind step uses to find the
 * logged-in user.
 */
public class TimeLineCard extends Card implements ApplicationDataController {
    /**
     * mMarkID identifies the record for like, comment, like-list and delete calls. mUID is the
     * poster, compared with the logged-in uid to decide whether the delete icon appears.
     */
    private long mMarkID, mTargetID, mUID, mBookID;
    private String mTargetName, mNickName, mHeadurl, mISBN, mTitle, mLargeImage, mDate;
    private String mProgress,  mComments, imagePath1, imagePath2, small_icon, large_icon, desc, gname,oname;
    /**
     * These are boxed values that the bind step unboxes or calls equals on (mSeconds, mLikeCount,
     * mCommentsCount, mIsLiked), so they must be set before the card is shown. position is passed
     * through to other screens and events so they can find this row.
     */
    private Integer mSeconds, mLikeCount, mIsLiked,mFollowed,position;
    /**
     * Public, so code outside the card can read or change the comment count shown on the next
     * bind.
     */
    public Integer mCommentsCount;
    private Context mContext;

    /**
     * in_group being non-null switches the card to the red "情报" label and the information
     * listener. gid is what OnInformationClickListener posts when g_fllow is 1.
     */
    private Long mUnixTime, gid, in_group, oid;
    /**
     * otype selects the layout branch and the target activity extras: 1 book, 4 app, 5 group, 6
     * resource, 7 course, anything else the group-style default. times is shown as the use count.
     * g_fllow picks the information listener's action.
     */
    private int otype, times, g_fllow;
    /**
     * isFriend is passed to every detail screen as "is_f". It also disables the profile tap and
     * chooses which group event is posted.
     */
    private boolean isFriend;
    private OnLikeClickListener mLikeListener;
    private OnLikeListClikeListener mLikeListListener;
    private OnCommentsListClickListener mCommentsListListener;
    private OnBookImageClickListener mBookImageListener;
    private OnPorfileImageViewListener mPorfileImageViewListener;
    private OnDeleteTextViewListener mDeleteTextViewListener;
    private OnImagePreviewListener mImageOreviewListener;
    private OnAppImageClickListener mAppImageClickListener;
    private OnGroupImageClickListener onGroupImageClickListener;
    private OnInformationClickListener onInformationClickListener;
    private OnTargetClickListener onTargetClickListener;

    /**
     * These views are kept in fields because the like listener and its server callback update them
     * after binding. mLikeImageView is public so outside code can recolour it.
     */
    private TextView mLickCountTextView;
    private ImageView mPreImageView;
    public ImageView mLikeImageView;


    /**
     * pos selects which refresh event RemoveMark posts on success: 0 posts MESSAGE_FLUSH_TIMELINE
     * and 1 posts MESSAGE_FLUSH_TIMELINE01. The second constructor leaves it at 0.
     */
    private int pos = 0;

    /**
     * The setters only store values. Nothing is redrawn until the card library binds the card
     * again.
     */
    public void setMMarkID(long mMarkID) {
        this.mMarkID = mMarkID;
    }

    public void setMTargetID(long mTargetID) {
        this.mTargetID = mTargetID;
    }

    public void setMTargetName(String mTargetName) {
        this.mTargetName = mTargetName;
    }

    public void setMNickName(String mNickName) {
        this.mNickName = mNickName;
    }

    public void setMUID(long mUID) {
        this.mUID = mUID;
    }

    public void setMHeadurl(String mHeadurl) {
        this.mHeadurl = mHeadurl;
    }

    public void setMBookID(long mBookID) {
        this.mBookID = mBookID;
    }

    public void setMISBN(String mISBN) {
        this.mISBN = mISBN;
    }

    public void setMTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setMLargeImage(String mLargeImage) {
        this.mLargeImage = mLargeImage;
    }

    public void setMDate(String mDate) {
        this.mDate = mDate;
    }

    public void setMSeconds(Integer mSeconds) {
        this.mSeconds = mSeconds;
    }

    public void setMProgress(String mProgress) {
        this.mProgress = mProgress;
    }

    public void setMComments(String mComments) {
        this.mComments = mComments;
    }

    public void setMUnixTime(Long mUnixTime) {
        this.mUnixTime = mUnixTime;
    }

    public void setMLikeCount(Integer mLikeCount) {
        this.mLikeCount = mLikeCount;
    }

    public void setMIsLiked(Integer mIsLiked) {
        this.mIsLiked = mIsLiked;
    }

    public void setMCommentsCount(Integer mCommentsCount) {
        this.mCommentsCount = mCommentsCount;
    }

    public void setMFollowed(Integer mFollowed) {
        this.mFollowed = mFollowed;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setImagePath1(String imagePath1) {
        this.imagePath1 = imagePath1;
    }

    public void setImagePath2(String imagePath2) {
        this.imagePath2 = imagePath2;
    }

    public void setOtype(int otype) {
        this.otype = otype;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public void setOname(String oname) {
        this.oname = oname;
    }

    public void setSmall_icon(String small_icon) {
        this.small_icon = small_icon;
    }

    public void setLarge_icon(String large_icon) {
        this.large_icon = large_icon;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIn_group(Long in_group) {
        this.in_group = in_group;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public void setG_fllow(int g_fllow) {
        this.g_fllow = g_fllow;
    }

    /**
     * Both constructors assign mContext, which binding and every listener read.
     */
    public TimeLineCard(Context context, TimelineEO timeline, CardListView listView, int pos, boolean isFriend) {
        super(context, R.layout.card_timeline_content_layout);
        mContext = context;
        this.pos =pos;
        this.isFriend =isFriend;
        init();
    }
    /**
     * With this constructor pos stays 0 and isFriend stays false, so deletes post the plain
     * timeline refresh and the profile tap is enabled.
     */
    public TimeLineCard(Context context, int innerLayout) {
        super(context, innerLayout);
        mContext = context;
        init();
    }


    /**
     * Creates the listeners once per card, and each bind reuses them. Because they read fields
     * when tapped, data changed through the setters is picked up without creating them again.
     */
    private void init() {
        mLikeListener = new OnLikeClickListener();
        mLikeListListener = new OnLikeListClikeListener();
        mCommentsListListener = new OnCommentsListClickListener();
        mBookImageListener = new OnBookImageClickListener();
        mPorfileImageViewListener = new OnPorfileImageViewListener();
        mDeleteTextViewListener = new OnDeleteTextViewListener();
        mImageOreviewListener = new OnImagePreviewListener();
        mAppImageClickListener = new OnAppImageClickListener();
        onGroupImageClickListener = new OnGroupImageClickListener();
        onInformationClickListener = new OnInformationClickListener();
        onTargetClickListener =  new OnTargetClickListener();
    }

    /**
     * Runs on each bind of the card's inner layout. It looks up every view by id in parent, so the
     * layout must contain all of these ids or the calls on the results fail. The getColor and
     * setBackground calls need Jelly Bean or later, as the annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setupInnerViewElements(ViewGroup parent, final View view) {

        LinearLayout target_linearLayout = (LinearLayout) parent.findViewById(R.id.target_linearLayout);//目标

        TextView tv_use_count = (TextView) parent.findViewById(R.id.tv_use_count);//使用次数

        //相关书籍信息
        CircleImageView mPorfileImageView = (CircleImageView) parent.findViewById(R.id.profile_imageView);//头像
        CircleImageView mGroup = (CircleImageView) parent.findViewById(R.id.group_imageView); //群组图片
        TextView mUsernameTextView = (TextView) parent.findViewById(R.id.username_textView);//用户昵称
        TextView mTimeTextView = (TextView) parent.findViewById(R.id.time_textView);//记录时间
        ImageView mTypeTextView = (ImageView) parent.findViewById(R.id.type_textView);//删除操作
        ImageView mBookImageView = (ImageView) parent.findViewById(R.id.book_imageView);//书 课程封面
        TextView mBooknameTextView = (TextView) parent.findViewById(R.id.bookname_textView);//书名称
        TextView mTargetView = (TextView) parent.findViewById(R.id.target_textView);//目标
        View mLikeButton = parent.findViewById(R.id.like_button);//like
        TextView mCommentTextView = (TextView) parent.findViewById(R.id.comment_textView);//评论内容
        TextView mConversionCountTextView = (TextView) parent.findViewById(R.id.comments_textView);//评论
        LinearLayout mCommentsButton = (LinearLayout) parent.findViewById(R.id.comment_button);
        RelativeLayout commentView = (RelativeLayout) parent.findViewById(R.id.comment_View);//评论的View

        RoundAngleImageView appImg = (RoundAngleImageView) parent.findViewById(R.id.app_imageView);//app图片
        // The app icon is hidden first and is made visible again only by the otype 4 branch.
        appImg.setVisibility(View.GONE);


        FlowTitle title = (FlowTitle) parent.findViewById(R.id.fl_title_b);//app 课程判断标题
        TextView ftTitle = (TextView) parent.findViewById(R.id.ft_title);//app 课程判断标题

        // Red outline used behind the "情报" label. It is white-filled, stroked 2px, and each corner
        // is rounded 10px (eight values, x and y radius for each of the four corners).
        GradientDrawable gdStroke = new GradientDrawable();

        gdStroke.setColor(mContext.getResources().getColor(R.color.white));// 绘制进去的颜色
        gdStroke.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});// 设置四个角的弧度
        gdStroke.setStroke(2, mContext.getResources().getColor(R.color.red));// 设置边框的宽度、颜色

        // Blue outline used behind the "目标" label in the book, app, resource and course branches.
        GradientDrawable blueStroke = new GradientDrawable();
        blueStroke.setColor(mContext.getResources().getColor(R.color.white));
        blueStroke.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        blueStroke.setStroke(2, mContext.getResources().getColor(R.color.blue));

        GradientDrawable orange = new GradientDrawable();
        orange.setColor(mContext.getResources().getColor(R.color.white));// 绘制进去的颜色
        orange.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});// 设置四个角的弧度
        orange.setStroke(2, mContext.getResources().getColor(R.color.orange));// 设置边框的宽度、颜色

        GradientDrawable green = new GradientDrawable();
        green.setColor(mContext.getResources().getColor(R.color.white));// 绘制进去的颜色
        green.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});// 设置四个角的弧度
        green.setStroke(2, mContext.getResources().getColor(R.color.green));// 设置边框的宽度、颜色

        GradientDrawable primary = new GradientDrawable();
        primary.setColor(mContext.getResources().getColor(R.color.white));// 绘制进去的颜色
        primary.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});// 设置四个角的弧度
        primary.setStroke(2, mContext.getResources().getColor(R.color.primaryColor));// 设置边框的宽度、颜色

        tv_use_count.setTextColor(mContext.getResources().getColor(R.color.red));
        // A use count of 0 is shown as 1, so the label never reads 0.
        if (times == 0){
            tv_use_count.setText(String.valueOf(1));
        }else {
            tv_use_count.setText(String.valueOf(times));
        }
        // The FlowTitle is styled from otype before the switch sets the ft_title text and colour
        // below.
        FlowTitleControl.setStyle(title,otype);
        //处理Target部分，若未填写Target则显示"没有选择目标"
        if(mTargetName!=null){
            mTargetView.setText(mTargetName);
        }else{
            mTargetView.setText("没有选择目标");
        }
        // Branches on otype. Cases 1, 4, 6 and 7 start with the blue "目标" label and the target
        // listener, then switch to the red "情报" label, the information listener and the gname text
        // when in_group is non-null. Case 5 and default are red from the start. Each branch also
        // chooses which cover view is visible (book image, app icon or group image) and what the
        // title tap opens.
        switch (otype){
            case 1://书籍
                ftTitle.setText("目标");
                ftTitle.setTextColor(mContext.getResources().getColor(R.color.blue));
                ftTitle.setBackground(blueStroke);
                mTargetView.setTextColor(mContext.getResources().getColor(R.color.blue));
                // Strips any 《 》 already in the title before wrapping it once. For example "《Foo》"
                // becomes "Foo" and is shown as "《Foo》", never "《《Foo》》".
                if (mTitle != null) {
                    String str = mTitle.replace("《", "");
                    String str1 = str.replace("》", "");
                    mBooknameTextView.setText("《" + str1 + "》");
                    mBookImageView.setVisibility(View.VISIBLE);
                }
                mBooknameTextView.setOnClickListener(mBookImageListener);
                target_linearLayout.setOnClickListener(onTargetClickListener);
                appImg.setVisibility(View.GONE);
                mGroup.setVisibility(View.GONE);

                // A book mark posted inside a group shows the group name instead of the target
                // name, and the row opens the information listener.
                if(in_group!=null){
                    ftTitle.setText("情报");
                    ftTitle.setTextColor(mContext.getResources().getColor(R.color.red));
                    ftTitle.setBackground(gdStroke);
                    mTargetView.setTextColor(mContext.getResources().getColor(R.color.red));
                    target_linearLayout.setOnClickListener(onInformationClickListener);
                    if(gname!=null){
                        mTargetView.setText(gname);
                    }else{
                        mTargetView.setText("没有选择目标");
                    }
                }

                break;

            case 4://APP应用

                ftTitle.setText("目标");
                ftTitle.setTextColor(mContext.getResources().getColor(R.color.blue));
                ftTitle.setBackground(blueStroke);
                mTargetView.setTextColor(mContext.getResources().getColor(R.color.blue));
                target_linearLayout.setOnClickListener(onTargetClickListener);
                mBookImageView.setVisibility(View.GONE);
                // The app name is wrapped in 《 》 as given, with no bracket stripping, unlike the
                // book branch.
                mBooknameTextView.setText("《"+oname+"》");
                appImg.setVisibility(View.VISIBLE);
                mGroup.setVisibility(View.GONE);
                mBooknameTextView.setOnClickListener(mAppImageClickListener);


                if(in_group!=null){
                    ftTitle.setText("情报");
                    ftTitle.setTextColor(mContext.getResources().getColor(R.color.red));
                    ftTitle.setBackground(gdStroke);
                    mTargetView.setTextColor(mContext.getResources().getColor(R.color.red));
                    target_linearLayout.setOnClickListener(onInformationClickListener);
                    if(gname!=null){
                        mTargetView.setText(gname);
                    }else{
                        mTargetView.setText("没有选择目标");
                    }
                }

                break;

            case 5://群组
                ftTitle.setText("情报");
                ftTitle.setTextColor(mContext.getResources().getColor(R.color.red));
                ftTitle.setBackground(gdStroke);
                mTargetView.setTextColor(mContext.getResources().getColor(R.color.red));

                mGroup.setVisibility(View.VISIBLE);
                mBookImageView.setVisibility(View.GONE);
                appImg.setVisibility(View.GONE);
                mBooknameTextView.setText("《" + mTitle + "》");//群组名称
                mBooknameTextView.setOnClickListener(onGroupImageClickListener);
                // This local copy of in_group shadows the gid field only inside this case. The
                // check below is the same in_group test the other branches use.
                Long gid = in_group;

                // The group branch always shows gname, or the no-target text, whatever mTargetName
                // was set to above.
                if(gname!=null){
                    mTargetView.setText(gname);
                }else{
                    mTargetView.setText("没有选择目标");
                }

                if(gid!=null){
                    ftTitle.setText("情报");
                    ftTitle.setTextColor(mContext.getResources().getColor(R.color.red));
                    ftTitle.setBackground(gdStroke);
                    mTargetView.setTextColor(mContext.getResources().getColor(R.color.red));

                    target_linearLayout.setOnClickListener(onInformationClickListener);
                    if(gname!=null){
                        mTargetView.setText(gname);
                    }else{
                        mTargetView.setText("没有选择目标");
                    }
                }

                break;
            case 6://资源
                ftTitle.setText("目标");
                ftTitle.setTextColor(mContext.getResources().getColor(R.color.blue));
                ftTitle.setBackground(blueStroke);
                mTargetView.setTextColor(mContext.getResources().getColor(R.color.blue));

                // Resources use the same bracket normalisation and book-style click handlers as
                // books. The cover is loaded below with the resource image options.
                if (mTitle != null) {
                    String str = mTitle.replace("《", "");
                    String str1 = str.replace("》", "");
                    mBooknameTextView.setText("《" + str1 + "》");
                }
                mBooknameTextView.setOnClickListener(mBookImageListener);
                target_linearLayout.setOnClickListener(onTargetClickListener);
                mBookImageView.setVisibility(View.VISIBLE);
                appImg.setVisibility(View.GONE);
                mGroup.setVisibility(View.GONE);
                Long gidzy = in_group;//资源的判断类型

                if(gidzy!=null){
                    ftTitle.setText("情报");
                    ftTitle.setTextColor(mContext.getResources().getColor(R.color.red));
                    ftTitle.setBackground(gdStroke);
                    mTargetView.setTextColor(mContext.getResources().getColor(R.color.red));

                    target_linearLayout.setOnClickListener(onInformationClickListener);

                    if(gname!=null){
                        mTargetView.setText(gname);
                    }else{
                        mTargetView.setText("没有选择目标");
                    }
                }
                break;

            case 7://课程
                ftTitle.setText("目标");
                ftTitle.setTextColor(mContext.getResources().getColor(R.color.blue));
                ftTitle.setBackground(blueStroke);
                mTargetView.setTextColor(mContext.getResources().getColor(R.color.blue));
                if (mTitle != null) {
                    String str = mTitle.replace("《", "");
                    String str1 = str.replace("》", "");
                    mBooknameTextView.setText("《" + str1 + "》");
                }
                mBooknameTextView.setOnClickListener(mBookImageListener);
                target_linearLayout.setOnClickListener(onTargetClickListener);
                mBookImageView.setVisibility(View.VISIBLE);
                appImg.setVisibility(View.GONE);
                mGroup.setVisibility(View.GONE);

                Long gidCS = in_group;//课程的group id

                // Replaces the book listener set a few lines above, so tapping a course title
                // always goes through OnInformationClickListener.
                mBooknameTextView.setOnClickListener(onInformationClickListener);
                if(gidCS!=null){
                    ftTitle.setText("情报");
                    ftTitle.setTextColor(mContext.getResources().getColor(R.color.red));
                    ftTitle.setBackground(gdStroke);
                    mTargetView.setTextColor(mContext.getResources().getColor(R.color.red));
                    target_linearLayout.setOnClickListener(onInformationClickListener);
                    if(gname!=null){
                        mTargetView.setText(gname);
                    }else{
                        mTargetView.setText("没有选择目标");
                    }
                }
                break;
            // Any otype not listed, including 0, is shown as a group information card: red label,
            // group image, and the title opening the group screen.
            default:

                ftTitle.setText("情报");
                ftTitle.setTextColor(mContext.getResources().getColor(R.color.red));
                ftTitle.setBackground(gdStroke);
                mTargetView.setTextColor(mContext.getResources().getColor(R.color.red));
                target_linearLayout.setOnClickListener(onInformationClickListener);
                //群组部分
                mGroup.setVisibility(View.VISIBLE);
                mBookImageView.setVisibility(View.GONE);
                appImg.setVisibility(View.GONE);
                mBooknameTextView.setOnClickListener(onGroupImageClickListener);
                mBooknameTextView.setText("《" + mTitle + "》");//群组名称
                if(gname!=null){
                    mTargetView.setText(gname);
                }else{
                    mTargetView.setText("没有选择目标");
                }
                break;
        }


        // These three views are stored in fields, not locals, because the like listener and server
        // callbacks update them later.
        mLikeImageView = (ImageView) parent.findViewById(R.id.like_imageView);//Like 按钮
        mLickCountTextView = (TextView) parent.findViewById(R.id.likecount_textView);
        mPreImageView = (ImageView) parent.findViewById(R.id.comment_imagePreview);

        // Both comment views share one listener. The book image listener is attached to the cover
        // for every otype, but it does nothing unless otype is 1, 6 or 7.
        mLikeButton.setOnClickListener(mLikeListener);//赞
        mLickCountTextView.setOnClickListener(mLikeListListener);//赞列表
        mConversionCountTextView.setOnClickListener(mCommentsListListener);//评论列表
        mCommentsButton.setOnClickListener(mCommentsListListener);//评论列表
        mBookImageView.setOnClickListener(mBookImageListener);//书籍详情
        mPorfileImageView.setOnClickListener(mPorfileImageViewListener);//个人详情
        mPreImageView.setOnClickListener(mImageOreviewListener);//原图查看
        appImg.setOnClickListener(mAppImageClickListener);//APP应用查看
        mGroup.setOnClickListener(onGroupImageClickListener);//群组

        //时间
        Formatter fmt = new Formatter();

        // Whole minutes from mSeconds, raised to at least 1 below. For example 5400 seconds gives
        // 90 minutes, formatted as "01 小时 30 分钟". Any value under 60 seconds gives "00 小时 01 分钟".
        Integer tempSeconds = mSeconds / 60;

        if (tempSeconds <= 0)
            tempSeconds = 1;
        fmt.format("%02d 小时 %02d 分钟", (tempSeconds / 60), (tempSeconds % 60));
        SpannableString durationString = new SpannableString(fmt.toString());
        // The span offsets are fixed: 0–2 hour digits, 3–5 hour unit, 6–8 minute digits, 9–11
        // minute unit. They line up with the text only while the hour count has two digits (under
        // 100 hours).
        durationString.setSpan(new StyleSpan(Typeface.NORMAL), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //小时数
        durationString.setSpan(new RelativeSizeSpan(0.6f), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //小时单位
        durationString.setSpan(new StyleSpan(Typeface.NORMAL), 6, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //分钟数
        durationString.setSpan(new RelativeSizeSpan(0.6f), 9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //分钟单位
        // The human-readable time comes from DateTimeUtil using the stored unix time, and is shown
        // in the time label below.
        String timeString = DateTimeUtil.getReadableTimeString(mUnixTime); //时间

        //进度
        mProgress = mProgress.isEmpty() ? "--" : mProgress;
        // mProgress has just been replaced by "--" when empty, which changes the field for later
        // binds too. The span ranges follow its length: for "--" the number covers 0–2 and the
        // unit character sits at 3–4.
        SpannableString pageString = new SpannableString(mProgress + " 页"); //进度
        pageString.setSpan(new StyleSpan(Typeface.NORMAL), 0, mProgress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pageString.setSpan(new RelativeSizeSpan(0.6f), mProgress.length() + 1, mProgress.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        mUsernameTextView.setText(mNickName);  //昵称
        // The avatar is loaded asynchronously by Universal Image Loader with the profile display
        // options.
        ImageLoader.getInstance().displayImage(mHeadurl, mPorfileImageView, ApplicationTemplate.getProfileImageDisplayImageOptions());//用户头像
        mTimeTextView.setText(timeString);

        // The cover is loaded only for book, resource and course marks, each with its own
        // placeholder options. For other types the cover view was hidden in the switch.
        if (otype==1) {//书
            ImageLoader.getInstance().displayImage(mLargeImage, mBookImageView, ApplicationTemplate.getBookImageDisplayImageOptions());
        } else if (otype==6) {//资源
            ImageLoader.getInstance().displayImage(mLargeImage, mBookImageView, ApplicationTemplate.getResourceImageDisplayImageOptions());
        } else if (otype==7){//课程
            ImageLoader.getInstance().displayImage(mLargeImage, mBookImageView, ApplicationTemplate.getCourseDisplayImageOptions());
        }
        // The app icon and group image are loaded for every otype, even when the switch hid those
        // views.
        ImageLoader.getInstance().displayImage(small_icon, appImg, ApplicationTemplate.getAppImageDisplayImageOptions());//应用
        ImageLoader.getInstance().displayImage(mLargeImage, mGroup, ApplicationTemplate.getGroupImageDisplayImageOptions());//群组

        mCommentTextView.setText(mComments);//评论内容
        // A like count of 0 shows the bare label. Otherwise the count is appended, for example 3
        // becomes label + " (3)". The comment count below follows the same rule.
        mLickCountTextView.setText((mLikeCount.equals(0))//赞
                ? mContext.getString(R.string.do_like)
                : mContext.getString(R.string.do_like) + " (" + mLikeCount.toString() + ")");
        mConversionCountTextView.setText((mCommentsCount.equals(0))//评论
                ? mContext.getString(R.string.do_comment)
                : mContext.getString(R.string.do_comment) + " (" + mCommentsCount.toString() + ")");

        ImageView image = (ImageView) parent.findViewById(R.id.comment_imageView);//评论图标
        // All three action icons start grey. setLikeButtonColor then recolours the like icon if
        // the user has liked this mark.
        image.setColorFilter(mContext.getResources().getColor(R.color.disable_grey_color));
        mLikeImageView.setColorFilter(mContext.getResources().getColor(R.color.disable_grey_color));//like图标
        mTypeTextView.setColorFilter(mContext.getResources().getColor(R.color.disable_grey_color));//删除图标

        // An empty comment hides the whole comment block. mComments must be non-null here because
        // isEmpty is called on it.
        if (mComments.isEmpty()) {//无评论不显示
            commentView.setVisibility(View.GONE);
            mCommentTextView.setVisibility(View.GONE);
            mPreImageView.setVisibility(View.GONE);

        } else {
            commentView.setVisibility(View.VISIBLE);
            mCommentTextView.setVisibility(View.VISIBLE);
            mPreImageView.setVisibility(View.GONE);
        }

        // A first image re-shows the comment block and its preview thumbnail. A mark with a photo
        // but no text still shows the block.
        if (imagePath1 != null && !imagePath1.isEmpty()) {//有图片显示图标
            commentView.setVisibility(View.VISIBLE);
            mPreImageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imagePath1, mPreImageView, ApplicationTemplate.getImageDisplayImageOptions());
        }

        // This must run after the grey filter above, or a liked mark would be drawn grey.
        setLikeButtonColor(mIsLiked);//赞按钮色

        // The delete icon is visible and wired only on the logged-in user's own marks. For other
        // users it stays invisible, with no delete listener attached by this bind.
        if (mUID != getApplicationData.userLogin.getUid()) {//判断是否为删除本人的记录

            mTypeTextView.setVisibility(View.INVISIBLE);
            mTypeTextView.setClickable(true);
        } else {//记录列表有删除的按钮
            mTypeTextView.setVisibility(View.VISIBLE);
            mTypeTextView.setClickable(true);
            mTypeTextView.setOnClickListener(mDeleteTextViewListener);
        }


    }

    /**
     * Colours the like icon with thirdColor when like is 1 and grey for any other value. like is
     * unboxed for the comparison, so it must be non-null.
     */
    public void setLikeButtonColor(Integer like) {
        if (like == 1) {
            mLikeImageView.setColorFilter(mContext.getResources().getColor(R.color.thirdColor));
        } else {
            mLikeImageView.setColorFilter(mContext.getResources().getColor(R.color.disable_grey_color));
        }
    }

    /**
     * Deletes a mark on the server while the activity's progress indicator is shown. On success it
     * posts the refresh event chosen by pos, carrying position so the list can drop the row. A pos
     * other than 0 or 1 posts nothing but still dismisses progress. On failure the error code is
     * handed to ErrorCatch. mContext must be a BaseAppCompatActivity.
     */
    public void RemoveMark(long mid) {
        final BaseAppCompatActivity activity = (BaseAppCompatActivity) mContext;
        activity.showProgress();
        Server.removeMark(getContext(), mid, new ResultListener<JSONObject>(activity) {
            @Override
            public void onSucc(JSONObject result) {
                //判断是 我的打卡还是 时间轴
                if(pos==0){
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_FLUSH_TIMELINE,position));

                }else if(pos==1){
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_FLUSH_TIMELINE01,position));
                }
                activity.dismissProgress();
            }

            @Override
            public void onFail(int code) {
                activity.dismissProgress();
                ErrorCatch.removeMark(code, activity);
            }
        });
    }

    /**
     * Opens BookInfoActivity for book, resource and course marks and does nothing for other
     * otypes. Books send the id as "bookid" plus "detail" = "1". Resources and courses send it as
     * "oid". All three pass follow state, friend flag, position and isTimeLine.
     */
    class OnBookImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(otype==1){//书
                Intent intent = new Intent(mContext, BookInfoActivity.class);
                intent.putExtra("detail","1");
                intent.putExtra("bookid",oid);
                intent.putExtra("follow",mFollowed);
                intent.putExtra("otype",otype);
                intent.putExtra("is_f", isFriend);
                intent.putExtra("position",position);
                intent.putExtra("isTimeLine", true);
                mContext.startActivity(intent);

            }else if(otype==6){//资源
                Intent intent = new Intent(mContext, BookInfoActivity.class);
                intent.putExtra("oid",oid);
                intent.putExtra("follow",mFollowed);
                intent.putExtra("otype",otype);
                intent.putExtra("is_f", isFriend);
                intent.putExtra("position",position);
                intent.putExtra("isTimeLine", true);
                mContext.startActivity(intent);
            }else if(otype==7){//课程
                Intent intent = new Intent(mContext, BookInfoActivity.class);
                intent.putExtra("oid",oid);
                intent.putExtra("follow",mFollowed);
                intent.putExtra("otype",otype);
                intent.putExtra("is_f", isFriend);
                intent.putExtra("position",position);
                intent.putExtra("isTimeLine", true);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Opens BookInfoActivity for an app mark, passing an App parcelable built from the card's
     * fields. oid_str is the decimal string of oid.
     */
    class OnAppImageClickListener implements View.OnClickListener {//onclick for app
        public OnAppImageClickListener() {}

        @Override
        public void onClick(View v) {
            final Intent intent =  new Intent(mContext, BookInfoActivity.class);
            final Bundle bundle = new Bundle();
            App app= new App();
            app.otype = otype;
            app.oid = oid;
            app.oid_str = String.valueOf(oid);
            app.oname = oname;
            app.small_icon = small_icon;
            app.large_icon = large_icon;
            app.followed = mFollowed;
            app.desc = desc;
            bundle.putParcelable("app",app);
            intent.putExtras(bundle);
            intent.putExtra("otype",otype);
            intent.putExtra("is_f", isFriend);
            intent.putExtra("position",position);
            intent.putExtra("isTimeLine", true);
            mContext.startActivity(intent);
        }
    }

    /**
     * Opens the poster's chart screen with uid and nickname, but only when the card is not in
     * friend mode. In friend mode the tap does nothing.
     */
    class OnPorfileImageViewListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(!isFriend){
                Intent intent = new Intent(mContext,  ActivityCharts.class);
                Bundle bundle = new Bundle();
                bundle.putLong("uid",mUID);//传user ID
                bundle.putString("nickname",mNickName);//传名字
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Opens the list of users who liked this mark, keyed by mMarkID as "mid".
     */
    class OnLikeListClikeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final Intent intent =  new Intent(mContext, LikeListActivity.class);
            intent.putExtra("mid", mMarkID);
            mContext.startActivity(intent);
        }
    }

    /**
     * Opens BookInfoActivity for a group. It sends in_group as both "gid" and "cid", along with
     * the card's otype, target name and id, poster uid and position.
     */
    class OnGroupImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final Intent intent =  new Intent(mContext, BookInfoActivity.class);
            intent.putExtra("gid", in_group);
            intent.putExtra("otype",otype);
            intent.putExtra("cid", in_group);
            intent.putExtra("is_f", isFriend);
            intent.putExtra("name",mTargetName);
            intent.putExtra("tid", mTargetID);
            intent.putExtra("uid", mUID);
            intent.putExtra("position",position);
            intent.putExtra("isTimeLine", true);
            mContext.startActivity(intent);
        }
    }

    /**
     * With g_fllow 0 it opens the group in BookInfoActivity with otype forced to 0. With g_fllow 1
     * it posts a group event carrying the gid field, the friend variant when isFriend is true. Any
     * other g_fllow value does nothing.
     */
    class OnInformationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(g_fllow ==0){
                final Intent intent =  new Intent(mContext, BookInfoActivity.class);
                intent.putExtra("gid", in_group);
                intent.putExtra("otype",0);//群组和情报 otype = 0；
                intent.putExtra("cid", in_group);
                intent.putExtra("is_f", isFriend);
                intent.putExtra("position",position);
                intent.putExtra("isTimeLine", true);
                mContext.startActivity(intent);
            }else if(g_fllow ==1){
                if(isFriend){
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_TIMELINE_GROUP_FREND, gid));
                }else{
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_TIMELINE_GROUP, gid));
                }
            }

        }
    }

    /**
     * Opens the target's details by name, target id and poster uid.
     */
    class OnTargetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent t = new Intent(mContext,TargetDetailsActivity.class);
            t.putExtra("name",mTargetName);
            t.putExtra("tid",mTargetID);
            t.putExtra("uid",mUID);
            mContext.startActivity(t);
        }
    }

    /**
     * Updates the UI before the server replies. With mIsLiked 0 and mLikeCount 4, flag becomes 1,
     * the icon turns thirdColor and the label shows "(5)". On success the server's good_cnt
     * replaces the guess and becomes the stored count. On failure the stored state is redrawn. The
     * fields change only on success, so repeated taps before a reply all toggle from the same
     * stored state.
     */
    class OnLikeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Toggles the like state: 1 becomes 0, and any other value becomes 1.
            final Integer flag = (mIsLiked == 1) ? 0 : 1;
            setLikeButtonColor(flag);
            mLickCountTextView.setText(mContext.getString(R.string.do_like) +
                    " (" + String.valueOf(mLikeCount + ((flag == 1) ? 1 : -1)) + ")");
            final BaseAppCompatActivity activity = (BaseAppCompatActivity) mContext;
            Server.setMarkGood(getContext(), mMarkID, flag, new ResultListener<JSONObject>(activity) {
                @Override
                public void onSucc(JSONObject result) {
                    // optInt returns 0 when good_cnt is missing, so the label would then show
                    // "(0)".
                    Integer count = result.optInt("good_cnt");

                    setLikeButtonColor(flag);
                    mIsLiked = flag;
                    mLikeCount = count;
                    mLickCountTextView.setText(mContext.getString(R.string.do_like) +
                            " (" + count + ")");
                }

                @Override
                public void onFail(int code) {
                    setLikeButtonColor(mIsLiked);
                    mLickCountTextView.setText(mContext.getString(R.string.do_like) +
                            " (" + String.valueOf(mLikeCount) + ")");
                }
            });
        }
    }

    /**
     * Shared by the comment count label and the comment button. It opens the comment list for this
     * mark, passing mid and position.
     */
    class OnCommentsListClickListener implements View.OnClickListener {
        public OnCommentsListClickListener() {}

        @Override
        public void onClick(View v) {
            final Intent intent =  new Intent(mContext, CommentsListActivity.class);
            intent.putExtra("mid", mMarkID);
            intent.putExtra("position",position);
            mContext.startActivity(intent);
        }
    }

    /**
     * Asks for confirmation first. Only the positive button calls RemoveMark with this card's mark
     * id. The negative button gets no listener.
     */
    class OnDeleteTextViewListener implements View.OnClickListener {
        public OnDeleteTextViewListener() {}

        @Override
        public void onClick(View v) {

            DialogUtil.showMessage(mContext, "删除确认", "确定删除此打卡记录？","确定", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemoveMark(mMarkID);
                }
            }, null);
        }
    }

    /**
     * Opens the full-size viewer with both image paths; path2 may be null when only one image was
     * set. The fade transition requires mContext to be an Activity.
     */
    class OnImagePreviewListener implements View.OnClickListener {
        public OnImagePreviewListener() {}

        @Override
        public void onClick(View v) {
            final Intent intent =  new Intent(mContext, ImageViewActivity.class);
            intent.putExtra("path1", imagePath1);
            intent.putExtra("path2", imagePath2);
            mContext.startActivity(intent);
            ((Activity)mContext).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        }
    }
}
