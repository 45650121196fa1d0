/*
 * Shows the user's followed books and then popular books in one grid split by sticky headers, and
 * keeps that grid in step with follow and unfollow events. onCreateView wires the grid to an inner
 * adapter and starts requestFollowBooks, whose success handler fills the list and only then calls
 * requestHotBooks, so items of type 0 always come before items of type 1. Clicks open check-in,
 * detail or add-book screens, and a long press offers view or unfollow. Unfollowing posts an
 * EventBus message that onEventMainThread handles on the main thread, and the same method inserts
 * books followed elsewhere.
 */
package com.ixdano.wkw.activity.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapterWrapper;
import com.ixdano.wkw.R;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.enums.NewObjectType;
import com.ixdano.wkw.model.Book;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.adapter.IconTextAdapter;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.util.ApplicationDataController;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Grid screen whose items are BookGridItem objects held in the inner adapter's mItems list; the
 * StickyGridHeaders wrappers sit between the grid and that adapter, so code reaches the list
 * through getWrappedAdapter.
 */
public class BookCheckInMainFragment extends BaseFragment implements AdapterView.OnItemClickListener, ApplicationDataController, AdapterView.OnItemLongClickListener
{
    private static final String TAG = BookCheckInMainFragment.class.getSimpleName();

    private StickyGridHeadersGridView mGridView;

    public static BookCheckInMainFragment newInstance()
    {
        BookCheckInMainFragment fragment = new BookCheckInMainFragment();
        return fragment;
    }

    public BookCheckInMainFragment()
    {
        // Required empty public constructor
    }

    /**
     * Pairs with the register call in onCreateView, so each created view registers once and is
     * released when the view goes away; without this the bus would keep delivering events to a
     * fragment with no grid.
     */
    public void onDestroyView()
    {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_book, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean rv = true;

        int id = item.getItemId();
        if(id == R.id.action_checkin) {
            Intent intent = new Intent(getActivity(), com.ixdano.wkw.activity.book.AddBooksActivity.class);
            getActivity().startActivity(intent);
        }
        else {
            rv = super.onOptionsItemSelected(item);
        }

        return rv;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Registration happens before any request starts, so add or delete messages posted while
        // loading still reach onEventMainThread.
        EventBus.getDefault().register(this);

        // Without this flag the framework never calls onCreateOptionsMenu, and the check-in action
        // would not appear.
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_book_check_in_main, container, false);
        View root_v = rootView.findViewById(R.id.root);

        mGridView = (StickyGridHeadersGridView)rootView.findViewById(R.id.bookgridView);
        mGridView.setAdapter(new BooklistArrayAdapter(getActivity(), R.layout.bookcheckin_grid_headerview, R.layout.bookcheckin_grid_header, R.layout.bookcheckin_grid_item));

        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);

        // The flags pause image loading only during a fling and not during a normal scroll, which
        // keeps covers loading while the user drags slowly.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        mGridView.setOnScrollListener(listener);

        requestFollowBooks();

        return rootView;
    }

    private void requestFollowBooks()
    {
        // The progress shown here is dismissed in either callback; on success the hot-books
        // request shows it again straight away.
        getMyActivity().showProgress();

        int updateTime = 0;   //当前只请求第0页
        Server.getFollowBooks(getMyActivity(), updateTime, new ResultListener<JSONObject>(getMyActivity())
        {
            @Override
            public void onSucc(JSONObject result)
            {
                getMyActivity().dismissProgress();

                BooklistArrayAdapter adapter = getWrappedAdapter();

                // Each entry wraps the book under a "book" key plus its own "add_time", whereas
                // the hot-books response holds book objects directly.
                JSONArray array = result.optJSONArray("books");
                for(int j = 0; j < array.length(); j++) {
                    Book book = new Book();

                    JSONObject bookObject = array.optJSONObject(j).optJSONObject("book");
                    getMyActivity().getBookInfoFromJSONObject(book, bookObject);

                    // Books with an empty cover URL are skipped, so the grid only holds tiles with
                    // an image to load; optLong yields 0 when "add_time" is missing.
                    if(!book.getBitmap().isEmpty()) {
                        long addTime = array.optJSONObject(j).optLong("add_time");
                        adapter.mItems.add(new BookGridItem(0, "正在阅读", addTime, book));
                    }
                }

                // Only an empty response adds the placeholder, an item whose book has an empty
                // title, which getView draws as an add icon and onItemClick turns into a link to
                // AddBooksActivity.
                if(array.length() == 0) {
                    //显示添加图书
                    adapter.mItems.add(new BookGridItem(0, "正在阅读", 0, new Book("", "")));
                }
                // Hot books are requested only after follow books succeed; appending them later
                // keeps header id 1 after header id 0, which sticky headers need because they
                // group neighbouring items with the same id.
                adapter.notifyDataSetChanged();

                //继续请求热门图书
                requestHotBooks();
            }

            @Override
            public void onFail(int errCode)
            {
                // A null activity means the fragment has already been detached, so toasting or
                // touching the progress dialog would have nothing to attach to.
                if(getMyActivity() == null) {
                    //页面已不可用时不处理
                    return;
                }

                String errString = getActivity().getString(R.string.error_get_follow_books);
                errString += " (" + String.valueOf(errCode) + ")";
                showToast(getMyActivity(), errString, Toast.LENGTH_LONG);
                getMyActivity().dismissProgress();
            }
        });
    }

    /**
     * Same flow as requestFollowBooks, but every kept book is appended as type 1 under the second
     * header, after whatever the follow request added.
     */
    private void requestHotBooks()
    {
        getMyActivity().showProgress();

        int updateTime = 0;   //当前只请求第0页
        Server.getHotBooks(getMyActivity(), updateTime, new ResultListener<JSONObject>(getMyActivity())
        {
            @Override
            public void onSucc(JSONObject result)
            {
                getMyActivity().dismissProgress();

                BooklistArrayAdapter adapter = getWrappedAdapter();

                JSONArray array = result.optJSONArray("books");
                for(int j = 0; j < array.length(); j++) {
                    Book book = new Book();

                    JSONObject bookObject = array.optJSONObject(j);
                    getMyActivity().getBookInfoFromJSONObject(book, bookObject);

                    if(!book.getBitmap().isEmpty()) {
                        long addTime = array.optJSONObject(j).optLong("add_time");
                        adapter.mItems.add(new BookGridItem(1, "热门书籍", addTime, book));
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int errCode)
            {
                if(getMyActivity() == null) {
                    //页面已不可用时不处理
                    return;
                }

                String errString = getActivity().getString(R.string.error_get_follow_books);
                errString += " (" + String.valueOf(errCode) + ")";
                showToast(getMyActivity(), errString, Toast.LENGTH_LONG);
                getMyActivity().dismissProgress();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // getItem falls back to the first item for an out-of-range position, so a stray position
        // still yields an item.
        BookGridItem bookitem = (BookGridItem)getWrappedAdapter().getItem(position);
        String item_title = bookitem.book.getTitle();
        // An empty title marks the placeholder tile, which leads to the add-books screen instead
        // of any book screen.
        if(item_title.isEmpty()) {
            Intent intent = new Intent(getActivity(), com.ixdano.wkw.activity.book.AddBooksActivity.class);
            getActivity().startActivity(intent);
        }
        else {
            if (bookitem.type == 0) {
                // 如果点击的是正在阅读的书籍，转到打卡页面
                if (position != -1) {
                    Intent intent = new Intent(getActivity(), BookCheckInActivity.class);
                    intent.putExtra("book", bookitem.book);
                    intent.putExtra("add_time", bookitem.addTime);
                    getActivity().startActivity(intent);
                }
            }
            else {
                //点击了热门书籍，进入到书籍详细页面
                Intent intent = new Intent(getActivity(), BookInfoActivity.class);
                intent.putExtra("detail", "1"); //传进来的是书籍id号
                // The book id is stored as a string and parsed here; a non-numeric id throws
                // NumberFormatException before the activity starts.
                intent.putExtra("bookid", Long.valueOf(bookitem.book.getId()));
                intent.putExtra("otype", 1);
                getMyActivity().startActivity(intent);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Returning true for followed books consumes the gesture, so the normal click handler does
        // not also run; hot books return false and fall back to the ordinary click.
        boolean rv = false;

        BookGridItem bookitem = (BookGridItem)getWrappedAdapter().getItem(position);
        if(bookitem.type == 0) {    //目前只管“正在阅读”这一项的长按
            showContextMenu(bookitem);
            rv = true;
        }

        return rv;
    }

    /**
     * Builds a bottom sheet with two entries, view and remove, for a followed book; it returns
     * silently when the book is null, its id is not a number (an empty id string fails to parse)
     * or the id parses to 0.
     */
    private void showContextMenu(BookGridItem bookitem)
    {
        long tmpBookid = 0;

        if(bookitem.book != null) {
            String bookIsbn = bookitem.book.getISBN();
            try {
                tmpBookid = Long.valueOf(bookitem.book.getId());
                if(tmpBookid == 0) {
                    return;
                }
            }
            catch(Exception e)
            {
                return;
            }
        }
        else {
            return;
        }

        // Copied into a final local so the anonymous listener below can capture the parsed id.
        final long bookid = tmpBookid;

        ArrayList<TargetListFragment.TargetEntry> newTargets = new ArrayList<TargetListFragment.TargetEntry>();
        newTargets.add(new TargetListFragment.TargetEntry(0, R.drawable.ic_class_black_48dp, "查看图书"));
        newTargets.add(new TargetListFragment.TargetEntry(0, R.drawable.ic_close_black_48dp, "删除图书"));

        IconTextAdapter<TargetListFragment.TargetEntry> adapter = new IconTextAdapter<TargetListFragment.TargetEntry>(getMyActivity(), newTargets);
        OnItemClickListener itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                // Position 0 is the first entry added to newTargets (view); any other position,
                // here only the second entry, unfollows the book.
                if(position == 0) {
                    //查看书籍
                    Intent intent = new Intent(getActivity(), BookInfoActivity.class);
                    intent.putExtra("detail", "1"); //传进来的是书籍id号
                    intent.putExtra("bookid", bookid);
                    intent.putExtra("follow", 1);
                    intent.putExtra("otype", 1);
                    getActivity().startActivity(intent);
                }
                else {
                    //取消关注书籍
                    unfollowBook(bookitem.book);
                }

                dialog.dismiss();
            }
        };

        DialogPlus dialog = DialogPlus.newDialog(getMyActivity())
                .setContentHolder(new ListHolder())
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setAdapter(adapter)
                .setOnItemClickListener(itemClickListener)
                .create();
        dialog.show();
    }

    /**
     * Asks the server to drop the follow; on success the posted MESSAGE_DEL_BOOK event is what
     * removes the tile, through onEventMainThread, rather than this method editing the list
     * itself.
     */
    private void unfollowBook(Book book)
    {
        if(book == null) {
            return ;
        }

        getMyActivity().showProgress();
        // parseLong throws NumberFormatException on a non-numeric id, but showContextMenu has
        // already rejected such ids before this call.
        Server.unfollowBook(getMyActivity(), NewObjectType.BOOK, Long.parseLong(book.getId()), new ResultListener<JSONObject>(getMyActivity())
        {
            @Override
            public void onSucc(JSONObject jsonObj)
            {
                //通知已取消关注该书籍
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DEL_BOOK, book.getId()));
                getMyActivity().dismissProgress();
            }

            @Override
            public void onFail(int errCode)
            {
                String errString = getActivity().getString(R.string.error_follow_book);
                errString += " (" + String.valueOf(errCode) + ")";
                showToast(getMyActivity(), errString, Toast.LENGTH_LONG);
                getMyActivity().dismissProgress();
            }
        });
    }

    /**
     * Unwraps two layers: the grid returns a base-adapter wrapper, which holds a simple-adapter
     * wrapper, which in turn holds this fragment's adapter; any reflection failure is rethrown
     * unchecked.
     */
    public BooklistArrayAdapter getWrappedAdapter()
    {
        StickyGridHeadersBaseAdapterWrapper adapterWrapper1 = (StickyGridHeadersBaseAdapterWrapper) mGridView.getAdapter();
        StickyGridHeadersSimpleAdapterWrapper adapterWrapper2 = (StickyGridHeadersSimpleAdapterWrapper)adapterWrapper1.getWrappedAdapter();
        try { // the served StickyGridHeaders 1.0.1 keeps the wrapped adapter in the private field mDelegate
            java.lang.reflect.Field delegate = StickyGridHeadersSimpleAdapterWrapper.class.getDeclaredField("mDelegate");
            delegate.setAccessible(true);
            return (BooklistArrayAdapter) delegate.get(adapterWrapper2);
        } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }

    /**
     * One grid tile: type is both the section id (0 for followed, 1 for hot) and, through the
     * book, the flag that the adapter's lookups use to skip hot books; addTime is a seconds value
     * taken from "add_time".
     */
    public class BookGridItem {

        public long addTime;
        public Integer type;
        public String headTitle;
        public Book book;

        BookGridItem(Integer type, String headTitle, long addTime, Book book) {
            this.type = type;
            this.headTitle = headTitle;
            this.book = book;
            this.addTime = addTime;
            // Copying the type onto the book is what lets findBookByID and deleteBookByID tell
            // followed books from hot ones, since they read the book's type, not the item's.
            this.book.setType(this.type);
        }
    }

    /**
     * Named by EventBus convention so delivery happens on the main thread, where touching the
     * adapter and calling notifyDataSetChanged is allowed.
     */
    public void onEventMainThread(MessageEvent event) {
        if (event.messageid == MessageEvent.MESSAGE_ADD_BOOK) {
            //新关注了书籍
            Book book = (Book)event.data;
            BooklistArrayAdapter adapter = getWrappedAdapter();
            // Only followed books are compared, so a book already listed as hot can still be added
            // to the followed section, but it will not be added twice there.
            Boolean rv = adapter.findBookByID(book.getId());
            if(!rv) {
                //把新增加的书籍放到正在阅读的第一项
                adapter.mItems.add(0, new BookGridItem(0, "正在阅读", (new Date()).getTime()/1000, book));
                adapter.notifyDataSetChanged();
            }
        } else if(event.messageid == MessageEvent.MESSAGE_DEL_BOOK) {
            //取消关注了书籍
            String bookid = (String)event.data;
            BooklistArrayAdapter adapter = getWrappedAdapter();

            // Removes at most one followed item with that id; hot entries for the same book stay.
            Boolean rv = adapter.deleteBookByID(bookid);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Backs the sticky grid from mItems, using each item's type as its header id so consecutive
     * items with the same type share one header.
     */
    public class BooklistArrayAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
        private LayoutInflater mInflater;
        private int mHeaderResId;
        private int mItemResId;
        private int mHeaderViewResId;

        /**
         * Filled directly by the fragment's request and event handlers, which call
         * notifyDataSetChanged after each change.
         */
        private ArrayList<BookGridItem> mItems = new ArrayList<BookGridItem>();

        public boolean areAllItemsEnabled()
        {
            return false;
        }

        public BooklistArrayAdapter(Context context, int headerViewResID, int headerResId, int itemResId) {
            init(context, headerViewResID, headerResId, itemResId);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public long getHeaderId(int position) {
            BookGridItem item = (BookGridItem) mItems.get(position);
            return item.type;
        }

        /**
         * Type 0 headers use the richer header layout and fill the title, description and image
         * holder fields; other types use the plain header layout; both must contain
         * header_textView, which receives the item's headTitle.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            long type = getHeaderId(position);

            if (convertView == null) {
                holder = new HeaderViewHolder();
                if (type == 0) {
                    convertView = mInflater.inflate(mHeaderViewResId, parent, false);
                    holder.headerView_title = (TextView) convertView.findViewById(R.id.title_textView);
                    holder.headerView_desc = (TextView) convertView.findViewById(R.id.desc_textView);
                    holder.headerView_image = (ImageView) convertView.findViewById(R.id.type_imageView);
                }
                else {
                    convertView = mInflater.inflate(mHeaderResId, parent, false);
                }

                holder.textView = (TextView) convertView.findViewById(R.id.header_textView);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            BookGridItem item = (BookGridItem) getItem(position);
            holder.textView.setText(item.headTitle);

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions are mapped to the first item instead of throwing, which
            // onItemClick and onItemLongClick rely on.
            if(position < 0 || position >= mItems.size()) {
                return mItems.get(0);
            }

            return mItems.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The id is the position itself, so ids shift whenever an item is inserted at the
            // front or removed.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(mItemResId, parent, false);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.item_textView);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.item_imageView);
                holder.imageView.setScaleType(ScaleType.CENTER_CROP);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BookGridItem item = (BookGridItem) getItem(position);
            String item_title = item.book.getTitle();
            // Scale type and color filter are set in both branches because recycled views may come
            // from the other kind of tile; a cover reused from the add tile would otherwise keep
            // its tint and FIT_CENTER.
            if(item_title.isEmpty()) {
                //显示添加图书
                holder.imageView.setScaleType(ScaleType.FIT_CENTER);
                holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_black_48dp));
                holder.imageView.setColorFilter(getResources().getColor(R.color.secondaryColor));
            }
            else {
                holder.imageView.setScaleType(ScaleType.CENTER_CROP);
                holder.imageView.clearColorFilter();
                // Loading is asynchronous; the loader binds the URL to this ImageView, and the
                // scroll listener pauses it during flings.
                ImageLoader.getInstance().displayImage(item.book.getBitmap(), holder.imageView, ApplicationTemplate.getBookImageDisplayImageOptions());
            }

            return convertView;
        }

        private void init(Context context, int headerViewResID, int headerResId, int itemResId) {
            mHeaderViewResId = headerViewResID;
            mHeaderResId = headerResId;
            mItemResId = itemResId;
            mInflater = LayoutInflater.from(context);
        }

        protected class HeaderViewHolder
        {
            public TextView textView;
            public TextView headerView_title;
            public TextView headerView_desc;
            public ImageView headerView_image;
        }

        protected class ViewHolder
        {
            public TextView textView;
            public ImageView imageView;
        }

        /**
         * Linear scan over followed items only; for example, with items [followed id "7", hot id
         * "9"], "7" returns true and "9" returns false because hot entries are skipped.
         */
        public Boolean findBookByID(String bid)
        {
            Boolean rv = false;

            for(BookGridItem item : mItems) {
                Integer type = item.book.getType();
                if(type == 1) {
                    //跳过热门书籍，只比较正在阅读中的书籍ID号
                    continue;
                }

                String fid = item.book.getId();
                if(fid != null && fid.equals(bid)) {
                    rv = true;
                    break;
                }
            }

            return rv;
        }

        public Boolean deleteBookByID(String bid)
        {
            Boolean rv = false;

            for(BookGridItem item : mItems) {
                Integer type = item.book.getType();
                if(type == 1) {
                    //跳过热门书籍，只比较正在阅读中的书籍ID号
                    continue;
                }

                String fid = item.book.getId();
                if(fid != null && fid.equals(bid)) {
                    // Removing inside the for-each loop is only safe because the loop breaks
                    // immediately; continuing to iterate after a removal would throw
                    // ConcurrentModificationException.
                    mItems.remove(item);
                    rv = true;
                    break;
                }
            }

            return rv;
        }

    }
}
