/*
 * Loads a user's tracked books and apps with their check-in counts from Server.countMarks2 and
 * lists them in a ListView through TargetPathListAdapter. onCreate reads the arguments and
 * registers with EventBus. onCreateView then installs an empty adapter and starts the request.
 * When the request succeeds, the adapter's list is swapped for the parsed rows. onEventMainThread
 * later changes those same TargetPath objects in place when books are checked in, added or
 * removed. Tapping a row opens a detail screen for unfollowed entries and a check-in screen for
 * followed ones.
 */
package com.ixdano.wkw.activity.book;

import android.app.Activity;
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
import android.widget.LinearLayout;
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
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.FlowTitleControl;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TargetMyBooksFragment extends BaseFragment implements
        ApplicationDataController {

    /**
     * Bundle keys written by newInstance; onCreate reads back only the first two.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_POSITION = "position";

    /**
     * Sent as the third argument of Server.countMarks2; zero, the default when the key is missing,
     * makes getMyTargetPath skip the request entirely.
     */
    private Integer mParam1;
    /**
     * Owner id for the request; zero is replaced with the logged-in user's uid just before the
     * call.
     */
    private Long mParam2;
    private Long mUserID;
    private ListView listview;

    /**
     * Values go into the fragment's arguments Bundle rather than fields, so they are restored if
     * the framework re-creates the fragment.
     */
    public static TargetMyBooksFragment newInstance(Integer param1, Long param2, int position) {
        TargetMyBooksFragment fragment = new TargetMyBooksFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putLong(ARG_PARAM2, param2);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment; newInstance
     * is the path that sets arguments.
     */
    public TargetMyBooksFragment() {

    }

    /**
     * Balances the register in onCreate; without it EventBus would keep delivering events to, and
     * holding on to, a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registration happens here, before any view exists, so an event could arrive before
     * onCreateView has set listview.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1, 0);
            mParam2 = getArguments().getLong(ARG_PARAM2, 0);
        }

    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added, so
     * the wrapper is unwrapped to reach the TargetPathListAdapter set in onCreateView. Callers
     * rely on listview already being assigned.
     */
    private TargetPathListAdapter getAdapter() {
        Adapter adapter = listview.getAdapter();
        TargetPathListAdapter localAdapter;
        if (adapter instanceof HeaderViewListAdapter) {
            localAdapter = (TargetPathListAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        } else {
            localAdapter = (TargetPathListAdapter) adapter;
        }
        return localAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_target_my_books,
                container, false);

        // Shown by the ListView whenever the adapter is empty, that is, before data arrives or
        // when the server returns no rows.
        LinearLayout emptyView = (LinearLayout) rootView
                .findViewById(R.id.emptyView);

        // Starts empty; getMyTargetPath replaces the adapter's list reference on success rather
        // than filling this one.
        ArrayList<TargetPath> path = new ArrayList<>();

        listview = (ListView) rootView.findViewById(R.id.listView);
        // No dividers while the list is empty; onSucc switches to 1 once rows exist.
        listview.setDividerHeight(0);
        listview.setAdapter(new TargetPathListAdapter(getMyActivity(), path));
        listview.setEmptyView(emptyView);
        // Dispatch depends on two flags. follow 0 opens BookInfoActivity and follow 1 opens
        // BookCheckInActivity. Within each, otype 1 is a book and otype 4 is an app. Any other
        // combination does nothing. position indexes mlist directly, which holds because no header
        // views are added.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent intent;
                TargetPathListAdapter adapter = getAdapter();
                TargetPath path = adapter.mlist.get(position);

                if (path.book != null) {
                    if (path.follow == 0) {
                        // Book ids come from oid_str, so Long.valueOf parses them back; an id of
                        // "123" is sent as 123L under "bookid".
                        if (path.otype == 1) {
                            intent = new Intent(getMyActivity(),
                                    BookInfoActivity.class);
                            intent.putExtra("detail", "1");
                            intent.putExtra("bookid", Long.valueOf(path.book.getId()));
                            intent.putExtra("follow", path.follow);
                            intent.putExtra("otype", path.otype);
                            getMyActivity().startActivity(intent);
                        } else if (path.otype == 4) {
                            intent = new Intent(getMyActivity(),
                                    BookInfoActivity.class);

                            Bundle bundle = new Bundle();
                            com.ixdano.wkw.model.App ap = new com.ixdano.wkw.model.App();
                            ap.otype = path.otype;
                            ap.oid = path.app.getOid();
                            ap.oid_str = String.valueOf(ap.oid);
                            ap.oname = path.app.name;
                            ap.small_icon = path.app.small_icon;
                            ap.large_icon = path.app.large_icon;
                            ap.followed = path.follow;
                            ap.desc = "";
                            bundle.putParcelable("app", ap);
                            intent.putExtras(bundle);

                            intent.putExtra("otype", path.otype);
                            getMyActivity().startActivity(intent);

                        }
                    } else if (path.follow == 1) {
                        if (path.otype == 1) {
                            intent = new Intent(getMyActivity(),
                                    BookCheckInActivity.class);
                            // Unlike the detail case, the whole Book object is passed rather than
                            // its id.
                            intent.putExtra("book", path.book);
                            intent.putExtra("otype", path.otype);
                            getMyActivity().startActivity(intent);
                        } else if (path.otype == 4) {
                            intent = new Intent(getActivity(),
                                    BookCheckInActivity.class);

                            Bundle bundle = new Bundle();
                            com.ixdano.wkw.model.App ap = new com.ixdano.wkw.model.App();
                            ap.otype = path.otype;
                            ap.oid = path.app.getOid();
                            ap.oid_str = String.valueOf(ap.oid);
                            ap.oname = path.app.name;
                            ap.small_icon = path.app.small_icon;
                            ap.large_icon = path.app.large_icon;
                            ap.followed = path.follow;
                            bundle.putParcelable("app", ap);
                            // otype is placed in the Bundle here, so after putExtras it ends up
                            // under the same "otype" extra key as in the other branches.
                            bundle.putInt("otype", path.otype);
                            intent.putExtras(bundle);

                            getActivity().startActivity(intent);
                        }
                    }
                }
            }
        });

        // Called only after setAdapter, because the success callback fetches the adapter through
        // getAdapter.
        getMyTargetPath();
        return rootView;
    }

    /**
     * Issues a single request for the current parameters. The progress indicator shown here is
     * dismissed in both onSucc and onFail.
     */
    private void getMyTargetPath() {

        if (mParam1 == 0) {
            return;
        }

        if (mParam2 == 0) {
            // For example, with mParam2 0 and a logged-in uid of 42, the request is made for user
            // 42, and mParam2 keeps 42 for later calls.
            mParam2 = ApplicationDataController.getApplicationData.userLogin.uid;
        }

        getMyActivity().showProgress();
        Server.countMarks2(getMyActivity(), mParam2, mParam1, new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc(JSONObject result) {
                ArrayList<TargetPath> books = new ArrayList<TargetPath>();
                JSONArray datas = result.optJSONArray("datas");
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject data = datas.optJSONObject(i);
                    int times = data.optInt("times");
                    int fllw = data.optInt("fllw");

                    JSONObject object = data.optJSONObject("object");
                    int otype = object.optInt("otype");
                    Long oid = object.optLong("oid");
                    String oid_str = object.optString("oid_str");

                    // A Book and an App are both created for every row, with one of them left
                    // unfilled, because getView reads fields from both regardless of otype.
                    Book newbook = new Book();
                    App app = new App();
                    if (otype == 1) {
                        JSONObject book = object.optJSONObject("book");
                        String isbn = book.optString("isbn");
                        String title = book.optString("title");
                        String medium_image = book
                                .optString("medium_image");
                        newbook.setId(oid_str);
                        newbook.setISBN(isbn);
                        newbook.setTitle(title);
                        newbook.setBitmap(medium_image);
                        newbook.setType(0);

                    } else if (otype == 4) {
                        JSONObject appz = object.optJSONObject("app");
                        app.name = appz.optString("name");
                        app.small_icon = appz.optString("small_icon");
                        app.large_icon = appz.optString("large_icon");
                        app.oid = oid;
                        app.oid_str = oid_str;
                    }
                    // times becomes checkin and fllw becomes follow; totalCheckin is always 0 for
                    // rows built here.
                    books.add(new TargetPath(newbook, app, times, 0, fllw, otype));
                }

                TargetPathListAdapter adapter = getAdapter();
                // An empty result leaves the existing empty list and zero divider in place, so the
                // empty view stays visible. Otherwise the list reference is replaced, and later
                // events modify this new list.
                if (books.size() != 0) {
                    listview.setDividerHeight(1);
                    adapter.mlist = books;
                    adapter.notifyDataSetChanged();
                }

                getMyActivity().dismissProgress();
            }

            @Override
            public void onFail(int code) {
                if (getMyActivity() != null)
                    getMyActivity().dismissProgress();
                String errMessage = getActivity().getString(
                        R.string.error_get_user_target)
                        + " ("
                        + String.valueOf(code)
                        + ")";
                showToast(getMyActivity(), errMessage,Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * EventBus calls onEventMainThread methods on the UI thread, so the adapter can be changed and
     * notified directly. In each branch only the first row whose book id matches is updated, then
     * the loop stops.
     */
    public void onEventMainThread(MessageEvent event) {

        if (event.messageid == MessageEvent.MESSAGE_BOOK_CHECKIN) {
            // For check-in events the payload is the book id, taken as its string form.
            String bid = event.data.toString();
            if (bid.isEmpty())
                return;

            TargetPathListAdapter adapter = getAdapter();
            Integer count = adapter.mlist.size();
            for (int i = 0; i < count; i++) {
                TargetPath path = adapter.mlist.get(i);
                if (bid.equals(path.book.getId())) {
                    // One check-in raises the shown count by one, e.g. 3 becomes 4 and the row
                    // then reads "4次".
                    path.checkin = path.checkin + 1;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }

        } else if (event.messageid == MessageEvent.MESSAGE_ADD_BOOK) {
            // Add-book events carry the Book itself; a matching row switches to followed, so its
            // next tap opens the check-in screen.
            Book book = (Book) event.data;
            if (book == null || book.getId().isEmpty())
                return;

            TargetPathListAdapter adapter = getAdapter();
            Integer count = adapter.mlist.size();
            for (int i = 0; i < count; i++) {
                TargetPath path = adapter.mlist.get(i);
                if (book.getId().equals(path.book.getId())) {
                    path.follow = 1;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if (event.messageid == MessageEvent.MESSAGE_DEL_BOOK) {
            // Delete-book events carry the book id; a matching row switches back to unfollowed, so
            // its next tap opens the detail screen.
            String bid = event.data.toString();
            if (bid.isEmpty())
                return;
            TargetPathListAdapter adapter = getAdapter();
            Integer count = adapter.mlist.size();
            for (int i = 0; i < count; i++) {
                TargetPath path = adapter.mlist.get(i);
                if (bid.equals(path.book.getId())) {
                    path.follow = 0;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }

        }
    }

    /**
     * Reads "uid" from the hosting activity's intent, defaulting to 0 when absent.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mUserID = activity.getIntent().getLongExtra("uid", 0L);
    }

    /**
     * mlist is public so the fragment can replace or mutate it directly; any such change must be
     * followed by notifyDataSetChanged to reach the ListView.
     */
    public static class TargetPathListAdapter extends BaseAdapter {

        private Context context;
        public List<TargetPath> mlist;

        public TargetPathListAdapter(Context context, ArrayList<TargetPath> list) {
            this.context = context;
            this.mlist = list;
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
            // Rows have no stable id, so the list position serves as one.
            return position;
        }

        /**
         * Recycles rows through a ViewHolder stored in the view's tag, so the view lookups run
         * only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(
                        R.layout.fragment_targetpath_list_item, null);

                holder.title = (TextView) convertView
                        .findViewById(R.id.tv_search_item_title);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.iv_search_icon);
                holder.flowTitle = (FlowTitle) convertView
                        .findViewById(R.id.ft_title);
                holder.time = (TextView) convertView
                        .findViewById(R.id.textview_checkin_count);
                holder.use = (TextView) convertView.findViewById(R.id.textview_use);
                holder.roundAngleImageView = (RoundAngleImageView) convertView.findViewById(R.id.app_imageView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            TargetPath path = mlist.get(position);
            // Book rows show the square cover view, and app rows show the rounded icon view in its
            // place.
            if (path.otype ==1) {
                holder.roundAngleImageView.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
            } else if (path.otype ==4) {
                holder.roundAngleImageView.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
            }
            holder.title.setText(path.otype == 4 ? path.app.name : path.book.getTitle());

            // Both images are requested for every row, whichever view is visible, which depends on
            // book and app both being non-null.
            ImageLoader.getInstance().displayImage(path.app.small_icon,
                    holder.roundAngleImageView,ApplicationTemplate.getAppImageDisplayImageOptions());

            ImageLoader.getInstance().displayImage(path.book.getBitmap(),
                    holder.image,
                    ApplicationTemplate.getBookImageDisplayImageOptions());


            // The count digits keep normal style and the trailing "次" is drawn at half size. For
            // checkin 12 the text is "12次", with the normal span over 0–2 and the size span over
            // 2–3.
            SpannableString span = new SpannableString(path.checkin + "次");
            span.setSpan(new StyleSpan(Typeface.NORMAL),
                    0, String.valueOf(path.checkin).length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new RelativeSizeSpan(0.5f), String.valueOf(path.checkin).length(),
                    String.valueOf(path.checkin).length() + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.time.setText(span);
            holder.use.setText("使用次数");
            FlowTitleControl.setStyle(holder.flowTitle, path.otype);
            return convertView;
        }

    }

    /**
     * Caches the child views of one inflated row.
     */
    public static class ViewHolder {
        TextView title;
        ImageView image;
        FlowTitle flowTitle;
        TextView time;
        TextView use;
        RoundAngleImageView roundAngleImageView;
    }

    /**
     * One list row. checkin and follow are changed in place by onEventMainThread after the list is
     * loaded.
     */
    public static class TargetPath {
        public Book book;
        public Integer checkin;
        public Integer totalCheckin;
        public Integer follow; // 是否关注过该图书 0为没有关注，1为关注
        public App app;
        public Integer otype;

        public TargetPath(Book book, App app, Integer checkin,
                          Integer totalCheckIn, Integer follow, Integer otype) {
            this.book = book;
            this.checkin = checkin;
            this.totalCheckin = totalCheckIn;
            this.follow = follow;
            this.app =app;
            this.otype = otype;
        }
    }

    /**
     * Parsed fields of an otype 4 entry, copied into com.ixdano.wkw.model.App before being handed to
     * another activity.
     */
    private class App {
        /**
         * Filled from the object's "oid"; optLong yields 0 when it is missing.
         */
        public Long oid;
        public String oid_str;
        public String name;
        public String small_icon;
        public String large_icon;
        public String getName() {
            return name;
        }
        public String getSmall_icon() {
            return small_icon;
        }
        public String getLarge_icon() {
            return large_icon;
        }
        public Long getOid(){
            return oid;
        }
        public String getOid_str() {
            return oid_str;
        }
    }

}
