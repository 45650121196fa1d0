/*
 * Shows one user's target as a list of tracked books and apps, under a header of summary counts.
 * onCreate reads two ids from the arguments and registers on the EventBus. onCreateView attaches
 * an empty adapter and calls getUserTarget, which writes the summary into the host activity's
 * mUserTarget, refreshes the header and appends one TargetPath row per returned object. Tapping a
 * row opens BookInfoActivity or BookCheckInActivity, depending on the row's follow flag and object
 * type. Check-in, add and delete events update matching rows in place until onDestroy unregisters.
 */
package com.ixdano.wkw.activity.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdano.wkw.R;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.model.Book;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.mywidget.FlowTitle;
import com.ixdano.wkw.utils.mywidget.RoundAngleImageView;
import com.ixdano.wkw.utils.mywidget.RoundProgressBar;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.FlowTitleControl;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be a TargetDetailsActivity, because the summary is read from and written
 * to its mUserTarget through a cast.
 */
public class TargetDetailFragment extends BaseFragment {

    /**
     * param1 is sent as the second id of the server request, and a value of 0 skips the request.
     * param2 is sent as the first id and is compared with the logged-in user's uid in the header.
     * param1 and param2 are unboxed into the Bundle, so neither may be null.
     */
    public static TargetDetailFragment newInstance(Integer param1, Long param2, int position) {
        TargetDetailFragment fragment = new TargetDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putLong(ARG_PARAM2, param2);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pairs with the register call in onCreate, so events stop reaching onEventMainThread once the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     * Arguments travel only through the Bundle built in newInstance.
     */
    public TargetDetailFragment() {
    }
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_POSITION = "position";

    /**
     * Set from the arguments in onCreate. mParam1 gates and parameterizes the request, and mParam2
     * also chooses the header label.
     */
    private Integer mParam1;
    private Long mParam2;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys read as 0 and 0L, so a fragment without these arguments behaves like
            // target id 0 and makes no request.
            mParam1 = getArguments().getInt(ARG_PARAM1, 0);
            mParam2 = getArguments().getLong(ARG_PARAM2, 0L);
        }
        // Registered here rather than in onCreateView, so the subscription lasts for the whole
        // fragment lifetime.
        EventBus.getDefault().register(this);
    }
    /**
     * Assigned in onCreateView. getAdapter reaches the row list through it.
     */
    private ListView listview;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_target_detail, container, false);

        // The adapter keeps this same list as mlist, so rows added later in getUserTarget appear
        // after notifyDataSetChanged.
        ArrayList<TargetPath> paths = new ArrayList<TargetPath>();

        listview = (ListView) rootView.findViewById(R.id.listView);
        listview.setDividerHeight(1);
        listview.setAdapter(new TargetPathListAdapter(this.getMyActivity(), paths));


        // Routing: follow 0 opens the info screen and follow 1 opens the check-in screen. Within
        // each, otype 1 is a book and otype 4 is an app. Any other combination does nothing.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                TargetPathListAdapter adapter = getAdapter();
                if(position>=0)
                {

                    TargetPath path = adapter.mlist.get(position);
                    // getUserTarget gives every row a non-null Book, including app rows, so this
                    // check passes for all rows built there.
                    if(path.book!=null){
                        if(path.follow==0)
                        {
                            if(path.otype==1) {
                                // A book is opened by its id. The detail flag, follow and otype
                                // are passed as plain extras.
                                Intent intent = new Intent(getMyActivity(), BookInfoActivity.class);
                                intent.putExtra("detail", "1");
                                intent.putExtra("bookid", Long.valueOf(path.book.getId()));
                                intent.putExtra("follow", path.follow);
                                intent.putExtra("otype", path.otype);
                                getMyActivity().startActivity(intent);
                            }
                            else if( path.otype==4){
                                Intent intent = new Intent(getMyActivity(), BookInfoActivity.class);
                                Bundle bundle = new Bundle();
                                // The fully qualified name is needed because the private nested
                                // App class of this fragment hides com.ixdano.wkw.model.App. Only
                                // the model class is put into the Intent as a Parcelable.
                                com.ixdano.wkw.model.App app = new com.ixdano.wkw.model.App();
                                app.otype=path.otype;
                                app.oid = path.app.getOid();
                                // The string id is rebuilt from the numeric oid instead of taken
                                // from the row's oid_str.
                                app.oid_str = String.valueOf(app.oid);
                                app.oname = path.app.name;
                                app.small_icon = path.app.small_icon;
                                app.large_icon = path.app.large_icon;
                                app.followed=path.follow;
                                app.desc="";
                                bundle.putParcelable("app", app);
                                intent.putExtras(bundle);
                                intent.putExtra("otype", path.otype);
                                getMyActivity().startActivity(intent);

                            }
                        }
                        else if(path.follow==1)
                        {
                            if(path.otype==1) {
                                Intent intent = new Intent(getMyActivity(), BookCheckInActivity.class);
                                // The whole Book goes into the Intent, which compiles only because
                                // Book is Parcelable or Serializable.
                                intent.putExtra("book", path.book);
                                intent.putExtra("otype", path.otype);
                                getMyActivity().startActivity(intent);
                            }
                            else if( path.otype==4){
                                Intent intent = new Intent(getActivity(), BookCheckInActivity.class);
                                Bundle bundle = new Bundle();
                                com.ixdano.wkw.model.App app = new com.ixdano.wkw.model.App();
                                app.otype=path.otype;
                                app.oid = path.app.getOid();
                                app.oid_str = String.valueOf(app.oid);
                                app.oname = path.app.name;
                                app.small_icon = path.app.small_icon;
                                app.large_icon = path.app.large_icon;
                                app.followed=path.follow;
                                bundle.putParcelable("app", app);
                                // otype is put into the same bundle as the app, and both reach the
                                // Intent through putExtras.
                                bundle.putInt("otype",path. otype);
                                intent.putExtras(bundle);
                                getActivity().startActivity(intent);
                            }
                        }

                    }
                }

            }
        });


        // The request starts only after the adapter is attached, so onSucc can find it through
        // getAdapter.
        getUserTarget();
        return rootView;
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when header or footer views are
     * present, so the wrapped adapter is unwrapped first. Any other adapter type throws
     * ClassCastException.
     */
    private TargetPathListAdapter getAdapter() {
        Adapter lAdapter = listview.getAdapter();


        if (lAdapter instanceof HeaderViewListAdapter) {
            lAdapter = TargetPathListAdapter.class.cast(HeaderViewListAdapter.class.cast(lAdapter).getWrappedAdapter());
        } else {
            lAdapter = TargetPathListAdapter.class.cast(lAdapter);
        }
        return (TargetPathListAdapter) lAdapter;
    }

    private void getUserTarget() {

        // With a target id of 0 no request is made, the list stays empty and the progress indicator
        // is never shown.
        if(mParam1 == 0) {
            return;
        }

        // Each onSucc path dismisses this again. onFail dismisses it only while the activity is
        // still attached.
        getMyActivity().showProgress();
        // The user id (mParam2) is passed before the target id (mParam1).
        Server.getUserTarget(getMyActivity(), this.mParam2,this.mParam1 , new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc(JSONObject jsonObject) {
                // Without a target object the progress is dismissed and neither the header nor the
                // list changes.
                JSONObject target = jsonObject.optJSONObject("target");
                if (target == null) {
                    getMyActivity().dismissProgress();
                    return;
                }

                // The summary goes into the host's shared object. prog comes from mavr and is
                // later the divisor of the progress ring.
                TargetDetailsActivity.UserTargetInfo info = ((TargetDetailsActivity)getMyActivity()).mUserTarget;
                info.tid = target.optInt("tid");
                info.days = target.optInt("days");
                info.bsum = target.optInt("bsum");
                info.msum = target.optInt("msum");
                info.prog= (float) target.optDouble("mavr");
                // getView() is null once the view is gone. updateTargetHeaderView returns early on
                // a null view or a zero tid.
                updateTargetHeaderView(getView());

                ArrayList<TargetDetailsActivity.BookProgress> bookProgresses = new ArrayList<TargetDetailsActivity.BookProgress>();

                TargetPathListAdapter adapter = getAdapter();

                Long tid = target.optLong("tid");
                String tname =target.optString("tname");
                String ticon = target.optString("ticon");
                Integer days =target.optInt("days");
                Integer bsum = target.optInt("bsum");
                Integer msum = target.optInt("msum");
                Double mavr = target.optDouble("mavr");


                JSONArray objects =target.optJSONArray("objects");
                // One row is appended for every entry, whatever its otype. Only otype 1 fills the
                // Book and only otype 4 fills the App, so each row carries an empty instance of
                // the other.
                for (int i = 0; i < objects.length(); i++) {
                    JSONObject obj = objects.optJSONObject(i);
                    // fllw_cnt becomes the row's displayed count, mnum its totalCheckin and fllw
                    // its follow flag. mcnt is used only by BookProgress.
                    Integer mcnt = obj.optInt("mcnt");
                    Integer mnum = obj.optInt("mnum");
                    Integer fllw = obj.optInt("fllw");
                    Integer fllw_cnt=obj.optInt("fllw_cnt");
                    JSONObject object = obj.optJSONObject("object");
                    Integer otype = object.optInt("otype");
                    Long oid = object.optLong("oid");
                    String oid_str = object.optString("oid_str");
                    String oname= object.optString("oname");
                    Book newbook=new Book();
                    App app=new App();
                    if (otype == 1) {
                        JSONObject bookobj = object.optJSONObject("book");
                        Books book = new Books();
                        book.isbn = bookobj.optString("isbn");
                        book.title = bookobj.optString("title");
                        book.small_image = bookobj.optString("small_image");
                        book.medium_image = bookobj.optString("medium_image");
                        book.large_image = bookobj.optString("large_image");
                        // The Book id is the string oid, the same form that onEventMainThread
                        // compares with the id carried by an event.
                        book.bid = oid_str;

                        newbook.setId(book.getBid());
                        newbook.setISBN(book.getIsbn());
                        newbook.setTitle(book.getTitle());
                        // The medium image URL is stored as the Book bitmap, which getView loads
                        // into the book icon.
                        newbook.setBitmap(book.getMedium_image());
                        newbook.setType(0);

                        bookProgresses.add(new TargetDetailsActivity.BookProgress(mcnt, mnum, newbook));

                    } else if (otype == 4) {
                        JSONObject appobj = object.optJSONObject("app");
                        app.name = appobj.optString("name");
                        app.small_icon = appobj.optString("small_icon");
                        app.large_icon = appobj.optString("large_icon");

                        app.oid = oid;
                        app.oid_str = oid_str;

                    } else if (otype == 5) {
                        JSONObject cellobj = object.optJSONObject("cell");
                        Cell cell = new Cell();
                        cell.title = cellobj.optString("title");
                        cell.small_image = cellobj.optString("small_image");

                    }

                    if(object.has("in_group")){
                        JSONObject in_group=object.optJSONObject("in_group");
                        InGroup inGroup=new InGroup();
                        if(in_group!=null){
                            inGroup.cid=in_group.optLong("cid");
                            inGroup.cid_str=in_group.optString("cid_str");
                        }
                    }



                    // Rows are appended, not replaced. The list starts empty because each
                    // onCreateView creates a new one.
                    adapter.mlist.add(new TargetPath(                           newbook,
                               app ,fllw_cnt,mnum,fllw,otype));
                }
                // info.books is replaced only when at least one otype 1 entry was read. The list is
                // refreshed in either case.
                if (bookProgresses.size() != 0) {
                    info.books = bookProgresses;
                }
                // One refresh after the loop covers all added rows.
                adapter.notifyDataSetChanged();




                getMyActivity().dismissProgress();
            }

            @Override
            public void onFail(int statusCode) {
                // The response can arrive after the fragment has been detached, so the activity is
                // checked before the progress is dismissed.
                if (getMyActivity() != null) {
                    getMyActivity().dismissProgress();
                }

                // Builds the localized error text followed by the status code in parentheses. For
                // example, code 500 ends the message with " (500)".
                String errMessage = getActivity().getString(R.string.error_get_user_target)+" ("+ String.valueOf(statusCode)+")";
                showToast(getMyActivity(),errMessage,Toast.LENGTH_LONG);
            }
        });


    }


    /**
     * header is the fragment's root view. When mParam2 is 0 only the progress label is set, and
     * the ring and the three counts are filled only for a nonzero user id.
     */
    public void updateTargetHeaderView(View header) {
        if (header == null || ((TargetDetailsActivity)getMyActivity()).mUserTarget.tid == 0) {
            return;
        }
        TextView textProgress= (TextView)header.findViewById(R.id.textView_progress);
        if(mParam2==0){
            textProgress.setText("你的打卡是平均打卡的");
        }else {
            TextView textProgress1 = (TextView)header.findViewById(R.id.textView_progress);
            // The first-person label is used only when the user (mParam2) is the logged-in one.
            // Otherwise the third-person label is used.
            if(mParam2 == ApplicationDataController.getApplicationData.userLogin.getUid()){
                textProgress1.setText("我的打卡是平均打卡的");
            }else {
                textProgress1.setText("TA的打卡是平均打卡的");
            }

            RoundProgressBar progress = (RoundProgressBar)header.findViewById(R.id.round_progressbar);
            // Ring value is msum * 100 / prog, truncated and floored at 1. For msum 30 and prog
            // 20.0 it is 150. For msum 3 and prog 400.0 it is 0.75, which truncates to 0 and is
            // raised to 1. A prog of 0 divides to Infinity, which the int cast turns into
            // Integer.MAX_VALUE.
            progress.setProgress(Math.max(1,(int)(((TargetDetailsActivity)getMyActivity()).mUserTarget.msum * 100.0 / ((TargetDetailsActivity)getMyActivity()).mUserTarget.prog)));

            TextView day = (TextView)header.findViewById(R.id.textView_day_count);
            // The day, book and check-in counts are formatted as integers followed by a unit
            // suffix.
            day.setText(String.format("%d 天",((TargetDetailsActivity)getMyActivity()).mUserTarget.days));

            TextView books = (TextView)header.findViewById(R.id.textView_books_count);
            books.setText(String.format("%d 本", ((TargetDetailsActivity)getMyActivity()).mUserTarget.bsum));

            TextView checkin = (TextView)header.findViewById(R.id.textView_checkin_count);
            checkin.setText(String.format("%d 次", ((TargetDetailsActivity)getMyActivity()).mUserTarget.msum));

        }



    }

    /**
     * mlist is the caller's list, not a copy. The fragment appends to it and changes rows in
     * place, then calls notifyDataSetChanged.
     */
    public static class TargetPathListAdapter extends BaseAdapter
    {
        public List<TargetPath> mlist;


        private Context context;
        //构造函数
        public TargetPathListAdapter(Context context, ArrayList<TargetPath> ps)
        {
            this.context = context;
            mlist = ps;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids change whenever rows are inserted or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This holder is used only for a freshly inflated row. A recycled row replaces it with
            // the holder stored as the view's tag.
            ViewHolder viewHolder = new ViewHolder();
            if (convertView == null) {
                //获取list_item布局文件的视图
                convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.fragment_targetpath_list_item, null);
                viewHolder.title= (TextView)convertView.findViewById(R.id.tv_search_item_title);
                viewHolder.image= (ImageView)convertView.findViewById(R.id.iv_search_icon);
                viewHolder.flowTitle= (FlowTitle)convertView.findViewById(R.id.ft_title);
                viewHolder.time=(TextView)convertView.findViewById(R.id.textview_checkin_count);
                viewHolder.use=(TextView)convertView.findViewById(R.id.textview_use);
                viewHolder.roundAngleImageView=(RoundAngleImageView)convertView.findViewById(R.id.app_imageView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            TargetPath item=mlist.get(position);
            // Visibility changes only for otype 1 and 4. A row of any other type keeps whatever
            // icon visibility its recycled view last had.
            if(item.otype==1){
                viewHolder.roundAngleImageView.setVisibility(View.GONE);
                viewHolder.image.setVisibility(View.VISIBLE);

            }
            else if(item.otype==4){
                viewHolder.roundAngleImageView.setVisibility(View.VISIBLE);
                viewHolder.image.setVisibility(View.GONE);
            }

            // App rows show the app name and all other rows show the Book title.
            viewHolder.title.setText(item.otype == 4 ? item.app.name : item.book.getTitle());
            // Both images are requested on every bind, even though one of the two views is hidden
            // for the row's type.
            ImageLoader.getInstance().displayImage(item.app.small_icon, viewHolder.roundAngleImageView, ApplicationTemplate.getAppImageDisplayImageOptions());
            ImageLoader.getInstance().displayImage(item.book.getBitmap(), viewHolder.image, ApplicationTemplate.getBookImageDisplayImageOptions());


            // The text is the count followed by one character. For checkin 12 the text has three
            // characters: index 0 to 2 gets the normal style and index 2 to 3 is drawn at half
            // size.
            SpannableString durationString = new SpannableString(item.checkin+"人");

            durationString.setSpan(new StyleSpan(Typeface.NORMAL),
                    0,
                    String.valueOf(item.checkin).length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            /**
             * 0.5表示默认大小的0.5倍大小
             */
            durationString.setSpan(new RelativeSizeSpan(0.5f),
                    String.valueOf(item.checkin).length(),
                    String.valueOf(item.checkin).length()+1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.time.setText(durationString);
            viewHolder.use.setText("使用人数");

            // The label style is chosen by otype.
            FlowTitleControl.setStyle(viewHolder.flowTitle, item.otype);

            return convertView;
        }

    }
    /**
     * EventBus delivers to methods with this name on the main thread. Each branch updates only the
     * first row whose Book id matches the event, then refreshes the list.
     */
    public void onEventMainThread(MessageEvent event) {
        if (event.messageid == MessageEvent.MESSAGE_BOOK_CHECKIN) {
            // The event data's string form is the book id and is compared with the ids built from
            // oid_str.
            String bid = event.data.toString();
            if (!bid.isEmpty()) {
                TargetPathListAdapter adapter = getAdapter();
                Integer count = adapter.mlist.size();
                for (int i = 0; i < count; i++) {
                    TargetPath path = adapter.mlist.get(i);
                    if (bid.equals(path.book.getId())) {

                        Integer test=path.checkin;
                        // Only the displayed count of the matched row goes up by one. The header
                        // totals are not changed.
                        path.checkin = path.checkin+1;

                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else if (event.messageid == MessageEvent.MESSAGE_ADD_BOOK) {
            // Unlike the other two messages, this one carries a Book object rather than an id
            // string.
            Book book = (Book) event.data;
            if (book != null && !book.getId().isEmpty()) {
                TargetPathListAdapter adapter = getAdapter();
                Integer count = adapter.mlist.size();
                for (int i = 0; i < count; i++) {
                    TargetPath path = adapter.mlist.get(i);
                    if (book.getId().equals(path.book.getId())) {
                        // With follow set to 1, a tap on the row now opens the check-in screen.
                        path.follow = 1;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        else if (event.messageid == MessageEvent.MESSAGE_DEL_BOOK) {
            String bid = event.data.toString();
            if (!bid.isEmpty()) {
                TargetPathListAdapter adapter = getAdapter();
                Integer count = adapter.mlist.size();
                for (int i = 0; i < count; i++) {
                    TargetPath path = adapter.mlist.get(i);
                    if (bid.equals(path.book.getId())) {
                        // With follow reset to 0, a tap on the row opens the info screen again.
                        path.follow = 0;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }


    /**
     * One list row. checkin is the displayed count, follow (0 or 1) drives click routing, and
     * otype chooses the icon, title source and label style.
     */
    public static class TargetPath{
        public Book book;
        public Integer checkin;
        public Integer totalCheckin;
        public Integer follow;
        public Integer otype;

        public App app;

        public TargetPath(Book book, App app, Integer checkin, Integer totalCheckin, Integer follow, Integer otype){
            this.book = book;
            this.checkin = checkin;
            this.totalCheckin=totalCheckin;
            this.follow=follow;
            this.otype=otype;
            this.app=app;
        }
    }

    /**
     * Holds the title and image parsed for an otype 5 object.
     */
    private class Cell{

        public String title;
        public String small_image;

        public String getTitle(){
            return title;
        }
        public String getSmall_image(){
            return  small_image;
        }

    }
    /**
     * Intermediate holder for the parsed book JSON, which is copied into a model Book field by
     * field.
     */
    private class Books
    {
        public String isbn;
        public String title;
        public String small_image;
        public String medium_image;
        public String large_image;
        public String bid;

        public String getIsbn(){
            return  isbn;
        }
        public String getTitle(){
            return  title;
        }
        public String getSmall_image(){
            return small_image;
        }
        public String getMedium_image(){
            return medium_image;
        }
        public String getLarge_image(){
            return large_image;
        }
        public String getBid(){
            return bid;
        }

    }
    /**
     * Row-side app data parsed from JSON. It is copied into the model App when an app screen is
     * opened.
     */
    private class App{
        public Long oid;
        public String oid_str;
        public String name;
        public String small_icon;
        public String large_icon;

        public Long getOid(){
            return  oid;
        }
        public String getOid_str(){
            return  oid_str;
        }
        public String getName(){
            return name;
        }
        public String getSmall_icon(){

            return  small_icon;
        }
        public String getLarge_icon(){

            return  large_icon;
        }

    }

    /**
     * Holds the cid and cid_str parsed from an object's in_group entry when it is present.
     */
    private class InGroup{
        public Long cid;
        public String cid_str;
        public Long getCid(){
            return  cid;
        }

        public String getCid_str(){
            return  cid_str;
        }

    }

    /**
     * Child views of one row, cached as the row view's tag so a recycled row skips the
     * findViewById lookups.
     */
    public static class ViewHolder {
        TextView title;
        ImageView image;
        TextView time;
        TextView use;
        FlowTitle flowTitle;
        RoundAngleImageView roundAngleImageView;
    }

}
