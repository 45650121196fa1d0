/*
 * Loads the user's followed items from Server.getFollowBooks and shows them in one RecyclerView,
 * either as a grid through MyAdapter or as a vertical list through MyHorizontalAdapter. Items with
 * otype 1 are books and items with otype 4 are apps; any other otype is dropped while the response
 * is parsed into BookGridItem objects. EventBus messages handled in onEventMainThread reload the
 * data or switch between grid and list, and the static isGrid flag must always match the adapter
 * class in use, because the load callback casts the adapter by that flag. A tap opens
 * BookCheckInActivity, and a long press in grid mode opens a bottom DialogPlus menu to view or
 * unfollow the item. A successful unfollow posts MESSAGE_DEL_BOOK, which this fragment receives in
 * turn, and that triggers a reload.
 */
package com.ixdano.wkw.activity.book;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.ixdano.wkw.R;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.enums.NewObjectType;
import com.ixdano.wkw.model.App;
import com.ixdano.wkw.model.Book;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.adapter.IconTextAdapter;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.mywidget.FlowTitle;
import com.ixdano.wkw.utils.mywidget.RoundAngleImageView;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.FlowTitleControl;
import com.ixdano.wkw.utils.util.SharedUtils;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.tooltip.TooltipManager;

import java.util.ArrayList;
import java.util.List;

import net.wujingchao.android.view.SimpleTagImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 正在阅读中的书籍
 */
 public class BookCheckInMainFragment01  extends BaseFragment implements ApplicationDataController {
     private static final String TAG = BookCheckInMainFragment.class.getSimpleName();
     public static String MNAME= "BookCheckInMainFragment01";
     /**
      * Key passed to SharedUtils that records that the first-item tooltip was closed; while that
      * flag is set, the tooltip is not shown again.
      */
     public static String MNAMES= "BookCheckInMainFragment011";
     /**
      * Number of grid columns, computed once in onCreateView from the screen width and reused
      * whenever onEventMainThread switches back to grid mode.
      */
     private  Integer mSpanCount;
     /**
      * Static, so it is shared by every instance; true means the RecyclerView holds a MyAdapter
      * and false means a MyHorizontalAdapter. requestFollowBooks casts the adapter based on this
      * value.
      */
     public static boolean isGrid=false;


     /**
      * Static and reassigned on every onCreateView, so it refers to the most recently created
      * view.
      */
     public static RecyclerView recyclerView;
     /**
      * Reassigned for every bound row, so after binding it holds only the listener of the last row
      * bound.
      */
     private OnClickListener clickListener;
     private OnLongClickListener longClickListener;
     /**
      * The list currently on screen; after each load it is the same object as the adapter's list,
      * so layout switches rebuild adapters from it without refetching.
      */
     private ArrayList<BookGridItem> mItems;
     /**
      * Shown only when a load returns no items; hidden otherwise.
      */
     private static RelativeLayout empty;
     private static RelativeLayout rlMyBook;
     private static LinearLayout llHotBook;
     private ToolTipView mToolTipView;
     /**
      * Id of the book being unfollowed, stored here so the success callback can put it into the
      * delete event.
      */
     private String bid;

     /**
      * Tooltip id passed to TooltipManager.create in Booktip.
      */
     private static int BOOK = 1004;
     private static TooltipManager bookTooltipManager;

     public static BookCheckInMainFragment01 newInstance() {
         BookCheckInMainFragment01 fragment = new BookCheckInMainFragment01();
         return fragment;
     }

     @Override
     public void onDestroyView() {
         super.onDestroyView();
         // Pairs with the register call in onCreateView, so events reach onEventMainThread only
         // while the view exists.
         EventBus.getDefault().unregister(this);
     }

     public BookCheckInMainFragment01() {
         // Required empty public constructor
     }
     @Override
     public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
         inflater.inflate(R.menu.book_chickinmain, menu);
         super.onCreateOptionsMenu(menu,inflater);
     }
     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         item.getItemId();
         return super.onOptionsItemSelected(item);
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Subscribes this fragment so that onEventMainThread receives add, delete, layout-change,
         // refresh and tooltip messages.
         EventBus.getDefault().register(this);
         // With this set to false, the fragment does not contribute the menu inflated in
         // onCreateOptionsMenu.
         setHasOptionsMenu(false);
         bookTooltipManager = TooltipManager.getInstance();

         Display display = getActivity().getWindowManager().getDefaultDisplay();
         DisplayMetrics outMetrics = new DisplayMetrics ();
         display.getMetrics( outMetrics);
         int width = outMetrics.widthPixels;
         float leftPadding =  getResources().getDimension(R.dimen.gridview_left_padding);
         float size =  getResources().getDimension(R.dimen.item_size);
         // Counts the whole item cells that fit between the two side paddings; for example, a
         // width of 1080 px, padding of 16 px and item size of 200 px give floor((1080 - 32) /
         // 200) = floor(5.24) = 5 columns.
         int num = (int)Math.floor((width-2*leftPadding)/size);
         mSpanCount = num;
         float space = getResources().getDimension(R.dimen.gridview_left_padding);
         View content = inflater.inflate(R.layout.activity_chickinmain_recyclerviews, container, false);
         recyclerView = (RecyclerView) content.findViewById(R.id.recyclerView);
         empty = (RelativeLayout) content.findViewById(R.id.emptyView);
         rlMyBook = (RelativeLayout) content.findViewById(R.id.rl_mybook);
         llHotBook = (LinearLayout) content.findViewById(R.id.rl_hotbook);
         // 创建网格布局管理器
         GridLayoutManager mgr=new GridLayoutManager(getMyActivity(),mSpanCount) ;
         recyclerView.setLayoutManager(mgr);
          // 创建数据集合
         // 创建适配器，并将数据集合传递给该适配器
         mItems = new ArrayList<BookGridItem>();
         MyAdapter adapter = new MyAdapter(mItems);
         recyclerView.setAdapter(adapter);
         //设置分界线
         recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
             @Override
             public void onDraw(Canvas c, RecyclerView recyclerView, RecyclerView.State state) {
                 // 按布局管理器类型选择分界线
                 Drawable dvider = null;

                 // Chooses the divider by the current layout manager, so after onEventMainThread
                 // swaps to a LinearLayoutManager the list-style drawable is used instead.
                 if(recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                     dvider = getMyActivity().getResources().getDrawable(R.drawable.listview_book_dividers);
                 }else{
                     dvider = getMyActivity().getResources().getDrawable(R.drawable.listview_book_divider2);
                 }
                 if (dvider == null)
                     return;
                 // Each divider spans the padded width and is drawn 1 px high, directly below each
                 // visible child and its bottom margin.
                 int left = recyclerView.getPaddingLeft();
                 int right = recyclerView.getWidth()-recyclerView.getPaddingRight();
                 int childSize = recyclerView.getChildCount();
                 for (int i = 0;i < childSize;i ++){
                     View child = recyclerView.getChildAt( i);
                     RecyclerView.LayoutParams layoutParams = ( RecyclerView.LayoutParams )
                             child.getLayoutParams();
                     int top = child .getBottom () + layoutParams .bottomMargin ;
                     int bottom = top + 1;
                     dvider .setBounds(left,top,right,bottom);
                     dvider .draw(c);
                 }
             }

             @Override
             public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                 // Reserves exactly 1 px under each item, matching the 1 px height drawn in
                 // onDraw, so the line does not cover the next row.
                 outRect .set(0,0,0,1);
             }

         });

         // Starts in grid mode to match the MyAdapter just set; the load callback depends on this
         // pairing when it casts the adapter.
         isGrid=true;
         requestFollowBooks();
         return content;
     }




     /**
      * Shows the progress indicator, fetches the followed objects and rebuilds the list; the
      * indicator is dismissed in both the success and the failure callback.
      */
     private void requestFollowBooks() {
         getMyActivity().showProgress();

         Server.getFollowBooks(getMyActivity(), 1, new ResultListener<JSONObject>(getMyActivity()) {
             @Override
             public void onSucc(JSONObject result) {
                 getMyActivity().dismissProgress();
                 JSONArray array = result.optJSONArray("objects");
                 ArrayList<BookGridItem>  list = new ArrayList<BookGridItem>();
                 // Each element has a top-level "add_time" and an "object" carrying otype, oid,
                 // oid_str and oname; only otype 1 reads the nested "book" and only otype 4 reads
                 // the nested "app".
                 for (int j = 0; j < array.length(); j++) {
                     JSONObject obj = array.optJSONObject(j).optJSONObject("object");
                     Long add_time = array.optJSONObject(j).optLong("add_time");
                     // A Book and an App are created for every element, even though only one of
                     // them gets filled, because the BookGridItem constructor calls book.setType
                     // and findBookByID/deleteBookByID read item.book for every item.
                     Book book = new Book();
                     App app = new App();
                     int otype = obj.optInt("otype");
                     Long oid = obj.optLong("oid");
                     String oid_str = obj.optString("oid_str");
                     String oname = obj.optString("oname");
                     if (otype == 1) {
                         JSONObject bookobj = obj.optJSONObject("book");
                         book.setISBN(bookobj.optString("isbn"));
                         book.setType(0);//正在阅读
                         book.setTitle(oname);
                         book.setBitmap(bookobj.optString("large_image"));
                         book.setId(oid_str);
                         // Type 0 is the value OnLongClickListener requires before it shows the
                         // book menu; the constructor also copies it into the book.
                         BookGridItem gridItem = new BookGridItem(0, "正在阅读",add_time, book,app,otype);
                         list.add(gridItem);
                     } else if (otype == 4) {
                         JSONObject appobj = obj.optJSONObject("app");
                         app.oname = oname;
                         app.oid = oid;
                         app.oid_str = oid_str;

                         app.small_icon = appobj.optString("small_icon");
                         app.large_icon = appobj.optString("large_icon");

                         BookGridItem gridItem = new BookGridItem(0, "正在阅读",add_time, book,app,otype);
                         list.add(gridItem);
                     }

                 }

                 // The new list replaces the adapter's list, after the old one is emptied, through
                 // whichever adapter class isGrid says is installed.
                 if(isGrid){
                     MyAdapter adapter =  (MyAdapter)recyclerView.getAdapter();
                     if(adapter.mItems!=null)
                         adapter.mItems.clear();

                     adapter.mItems=list;
                     // Re-points the fragment's list to the fresh one, so later layout switches in
                     // onEventMainThread build their adapters from current data.
                     mItems=adapter.mItems;
                     adapter.notifyDataSetChanged();
                 }else
                 {
                     MyHorizontalAdapter  adapter =  (MyHorizontalAdapter)recyclerView.getAdapter();
                     if(adapter.mItems!=null)
                         adapter.mItems.clear();

                     adapter.mItems=list;
                     mItems=adapter.mItems;
                     adapter.notifyDataSetChanged();
                 }

                 // An empty result shows the empty view and the my-book area and hides the
                 // hot-book area; a non-empty result only hides the empty view and leaves the
                 // other two as they were.
                 if(mItems.size()==0)
                 {
                     empty.setVisibility(View.VISIBLE);
                     rlMyBook.setVisibility(View.VISIBLE);
                     llHotBook.setVisibility(View.GONE);
                 }else
                     empty.setVisibility(View.GONE);
             }

             @Override
             public void onFail(int code) {
                 // The fragment may already be detached when the request fails; without an
                 // activity there is nothing to toast or dismiss.
                 if (getMyActivity() == null) {
                     return;
                 }
                 // Builds the error text from the string resource followed by the code in
                 // parentheses, for example "... (500)".
                 String errMessage = getActivity().getString(R.string.error_get_follow_books) + " (" + String.valueOf(code) + ")";
                 showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                 getMyActivity().dismissProgress();
             }
         });
     }



     /**
      * Grid adapter: each cell shows either a book cover or an app icon and carries both a click
      * and a long-click listener.
      */
     public class MyAdapter extends  RecyclerView.Adapter<MyAdapter.ViewHolder>{
         private ArrayList<BookGridItem> mItems = new ArrayList<BookGridItem>();
         /**
          * Every bound image view is appended here and none is removed, so the list grows with
          * each bind; index 0 is the first cell ever bound and serves as the tooltip anchor in
          * onEventMainThread.
          */
         public List<View> list = new ArrayList<View>();

         public MyAdapter(ArrayList<BookGridItem> mItems)
         {
             this.mItems=mItems;
         }
         @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
             View v = getMyActivity().getLayoutInflater().inflate(R.layout.fragment_chickinmain_recyclerview_grid, null);
             return new ViewHolder(v);
         }
         @Override
         public int getItemViewType(int position) {
             return super.getItemViewType(position);
         }
         @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
             // A new listener is created for each bind and captures this position together with
             // the list, so the click always acts on the item that was at this position when the
             // row was bound.
             clickListener = new OnClickListener();
             clickListener.OnClick(position,mItems);
             longClickListener = new OnLongClickListener();
             longClickListener.OnLongClick(position,mItems);
             viewHolder.linearLayout.setOnClickListener(clickListener);
             viewHolder.linearLayout.setOnLongClickListener(longClickListener);

             list.add(viewHolder.imageView);

             // Visibility is set both ways in each branch because holders are recycled between
             // book and app rows.
             if(mItems.get(position).otype==1){
                 viewHolder.roundAngleImageView.setVisibility(View.GONE);
                 viewHolder.imageView.setVisibility(View.VISIBLE);
                 viewHolder.textView.setText(mItems.get(position).book.getTitle());
                 ImageLoader.getInstance().displayImage(mItems.get(position).book.getBitmap(), viewHolder.imageView, ApplicationTemplate.getBookImageDisplayImageOptions());
             }else if(mItems.get(position).otype==4)
             {
                 viewHolder.roundAngleImageView.setVisibility(View.VISIBLE);
                 viewHolder.imageView.setVisibility(View.GONE);

                 viewHolder.textView.setText(mItems.get(position).app.getOname());
                 ImageLoader.getInstance().displayImage(mItems.get(position).app.small_icon,   viewHolder.roundAngleImageView, ApplicationTemplate.getAppImageDisplayImageOptions());

             }


         }
         @Override
        public int getItemCount() {
             return mItems.size();
         }

         /**
          * Linear scan that skips items whose book type is 1 and returns true at the first book
          * whose id equals bid; items with a null id never match.
          */
         public Boolean findBookByID(String bid) {
             Boolean finded = false;
             for (BookGridItem item : mItems) {
                 Integer bookType = item.book.getType();
                 if (bookType == 1) {
                     continue;
                 }
                 String fid = item.book.getId();
                 if (fid != null && fid.equals(bid)) {
                     finded = true;
                     break;
                 }
             }

             return finded;
         }

         /**
          * Removes at most the first matching item; the break right after remove keeps the
          * for-each loop from advancing over the modified list, which would throw
          * ConcurrentModificationException. The adapter is not notified here.
          */
         public Boolean deleteBookByID(String bid) {
             Boolean deleted = false;
             for (BookGridItem item : mItems) {
                 Integer bookType = item.book.getType();
                 if (bookType == 1) {
                     continue;
                 }
                 String fid = item.book.getId();
                 if (fid != null && fid.equals(bid)) {
                     mItems.remove(item);
                     deleted = true;
                     break;
                 }
             }
             return deleted;
         }



         /**
          * Holds two image views: imageView is used for book covers and roundAngleImageView for
          * app icons.
          */
         class ViewHolder extends RecyclerView.ViewHolder {
             SimpleTagImageView imageView;
             ToolTipRelativeLayout toolTipRelativeLayout;
             TextView textView;
             SimpleTagImageView roundAngleImageView;
             LinearLayout linearLayout;

             public ViewHolder(View itemView) {
                 super(itemView);
                 imageView = (SimpleTagImageView) itemView.findViewById(R.id.profile_imageView);
                 toolTipRelativeLayout = (ToolTipRelativeLayout) itemView.findViewById(R.id.activity_main_tooltipframelayout);

                 textView = (TextView) itemView.findViewById(R.id.tv_name);
                 roundAngleImageView= (SimpleTagImageView) itemView.findViewById(R.id.roundangle);

                 linearLayout=(LinearLayout)itemView.findViewById(R.id.ll_btn);

             }

         }



     }


     /**
      * OnLongClick must be called before the listener is attached, because onLongClick reads the
      * position and list it stores.
      */
     class OnLongClickListener implements View.OnLongClickListener{
         private ArrayList<BookGridItem> mItems;
         private int position;
         public void OnLongClick(int position,  ArrayList<BookGridItem> mItems){
             this.position = position;
             this.mItems = mItems;
         }


         @Override
        public boolean onLongClick(View v) {

            // Returns true only when a menu was opened: books need type 0, apps always qualify.
            // Other cases return false so the long press is not consumed.
            if(mItems.get(position).otype==1) {
                BookGridItem item = mItems.get(position);
                if (item.type == 0) {

                    showContextMenu(item);
                    return true;
                }
            }else if(mItems.get(position).otype==4)
            {
                showAppContextMenu(mItems.get(position));
                return true;
            }
             return false;
         }
     }

     /**
      * OnClick must be called first to store the position and list that onClick reads.
      */
     class OnClickListener implements  View.OnClickListener{
         private ArrayList<BookGridItem> mItems;
         private int position;
         public void OnClick(int position, ArrayList<BookGridItem> mItems){
             this.position = position;
             this.mItems = mItems;
         }
         @Override
        public void onClick(View v) {
              BookGridItem item = mItems.get(position);
             if(item.otype==1) {
                 Intent intent = new Intent(getActivity(), BookCheckInActivity.class);
                 intent.putExtra("book", item.book);
                 intent.putExtra("add_time",item.addTime);
                 intent.putExtra("otype", item.otype);
                 getActivity().startActivity(intent);
             }else if(item.otype==4)
             {
                 Intent intent = new Intent(getActivity(), BookCheckInActivity.class);

                 Bundle bundle=new Bundle();

                 // Builds a new App from the stored fields rather than passing the stored one;
                 // oid_str is rebuilt from oid, so an oid of 42 becomes "42".
                 App app=new App();
                 app.otype=mItems.get(position).otype;
                 app.oid = mItems.get(position).app.oid;
                 app.oid_str = String.valueOf(app.oid);
                 app.oname = mItems.get(position).app.oname;
                 app.small_icon = mItems.get(position).app.small_icon;
                 app.large_icon = mItems.get(position).app.large_icon;
                 app.followed = mItems.get(position).app.followed;
                 bundle.putParcelable("app", app);
                 bundle.putLong("add_time",item.addTime);
                 bundle.putInt("otype", item.otype);
                 intent.putExtras(bundle);

                 getActivity().startActivity(intent);

             }
         }
     }


     /**
      * Menu with two entries: position 0 opens BookInfoActivity for the app and any other position
      * unfollows it. The dialog is dismissed after either choice.
      */
     private void showAppContextMenu(BookGridItem bookitem) {
         if(bookitem.book!=null)
         {

             final ArrayList<TargetListFragment.TargetEntry> newTargets = new ArrayList<TargetListFragment.TargetEntry>();

             newTargets.add(new TargetListFragment.TargetEntry(0L,
                     R.drawable.ic_class_black_48dp, "查看APP"));
             newTargets.add(new TargetListFragment.TargetEntry(0L,
                     R.drawable.ic_close_black_48dp, "删除APP"));

             IconTextAdapter<TargetListFragment.TargetEntry> adapter = new IconTextAdapter<>(getMyActivity(),
                     newTargets);

             OnItemClickListener itemClickListener = new OnItemClickListener() {
                 @Override
                public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                     if (position == 0) {
                         Intent intent = new Intent(getMyActivity(), BookInfoActivity.class);

                         Bundle bundle=new Bundle();

                         // Copies the app fields, including desc, into a fresh App that travels as
                         // a Parcelable in the bundle.
                         App app=new App();
                         app.otype=bookitem.otype;
                         app.oid = bookitem.app.oid;
                         app.oid_str = String.valueOf(app.oid);
                         app.oname = bookitem.app.oname;
                         app.small_icon = bookitem.app.small_icon;
                         app.large_icon = bookitem.app.large_icon;
                         app.followed = bookitem.app.followed;
                         app.desc = bookitem.app.desc;

                         bundle.putParcelable("app", app);
                         intent.putExtras(bundle);
                         intent.putExtra("otype", bookitem.otype);


                         getMyActivity().startActivity(intent);

                     } else {

                         unfollowApp(bookitem.app);

                     }
                     dialog.dismiss();
                 }
             };

             // Bottom-anchored list dialog that can be cancelled by the user without choosing
             // anything.
             DialogPlus dialog = DialogPlus.newDialog(getMyActivity())
                     .setContentHolder(new ListHolder())
                     .setCancelable(true)
                     .setGravity(Gravity.BOTTOM)
                     .setAdapter(adapter)
                     .setOnItemClickListener(itemClickListener)
                     .create();
             dialog.show();



         }

     }

     /**
      * Unfollows by the numeric app.oid; on success it posts MESSAGE_DEL_BOOK carrying that oid,
      * and this fragment reacts to that message by reloading the list.
      */
     private void unfollowApp(App app) {
         if(app!=null){

             getMyActivity().showProgress();

             String obid = app.getOid_str();

             Server.unfollowBook(getMyActivity(), NewObjectType.APP, app.oid,
                     new ResultListener<JSONObject>(getMyActivity()) {
                         @Override
                         public void onSucc(JSONObject jsonObj) {
                             // Posting the event, rather than editing the list here, is what makes
                             // the item disappear, because onEventMainThread answers
                             // MESSAGE_DEL_BOOK with requestFollowBooks.
                             EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DEL_BOOK, app.oid));
                             getMyActivity().dismissProgress();
                         }

                         @Override
             public void onFail(int code) {
                             if (getMyActivity() == null) {
                                 return;
                             }
                             String errMessage = getActivity().getString(R.string.error_follow_book) + " (" + String.valueOf(code) + ")";
                             showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                             getMyActivity().dismissProgress();
                         }
                     });
         }
     }


     /**
      * Shows the view/delete menu only for books whose id parses as a non-zero long; for example,
      * "123" opens the menu, while "0" or "abc" return silently.
      */
     private void showContextMenu(BookGridItem bookitem) {

         if(bookitem.book!=null)
         {
           String isbn = bookitem.book.getISBN();
           long tmpBookid;
           try {
               // Long.valueOf throws NumberFormatException for a null or non-numeric id; the catch
               // below turns that into a silent return.
               tmpBookid = Long.valueOf(bookitem.book.getId());
               if(tmpBookid==0)
               {

                   return ;
               }
           }catch(Exception e)
           {

               return ;
           }
           final long bookid = tmpBookid;

           final ArrayList<TargetListFragment.TargetEntry> newTargets = new ArrayList<TargetListFragment.TargetEntry>();

           newTargets.add(new TargetListFragment.TargetEntry(0L,
                   R.drawable.ic_class_black_48dp, "查看图书"));
           newTargets.add(new TargetListFragment.TargetEntry(0L,
                   R.drawable.ic_close_black_48dp, "删除图书"));

           IconTextAdapter<TargetListFragment.TargetEntry> adapter = new IconTextAdapter<>(getMyActivity(),
                   newTargets);

             OnItemClickListener itemClickListener = new OnItemClickListener() {
                 @Override
                public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                     if (position == 0) {
                         Intent intent = new Intent(getActivity(), BookInfoActivity.class);

                         // Detail mode gets the numeric book id and the follow flag, instead of a
                         // Book object, as extras.
                         intent.putExtra("detail", "1");
                         intent.putExtra("bookid", bookid);
                         intent.putExtra("follow", 1);
                         intent.putExtra("otype",bookitem.otype);

                         getActivity().startActivity(intent);

                     } else {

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


     }

     /**
      * Unfollows a book by its id parsed as a long and, on success, posts MESSAGE_DEL_BOOK with
      * the string id kept in bid.
      */
     private void unfollowBook(Book book) {

         if(book!=null){
             // Stored in a field because the anonymous success callback reads it later.
             bid = book.getId();

             getMyActivity().showProgress();

             Server.unfollowBook(getMyActivity(), NewObjectType.BOOK, Long.parseLong(book.getId()),
                     new ResultListener<JSONObject>(getMyActivity()) {
                         @Override
                         public void onSucc(JSONObject jsonObj) {
                             EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DEL_BOOK, bid));
                             getMyActivity().dismissProgress();
                         }

                         @Override
             public void onFail(int code) {
                             if (getMyActivity() == null) {
                                 return;
                             }
                             String errMessage = getActivity().getString(R.string.error_follow_book) + " (" + String.valueOf(code) + ")";
                             showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
                             getMyActivity().dismissProgress();
                         }
                     });
         }

     }
     /**
      * List-mode adapter: rows get only a click listener, so long press opens no menu in this
      * mode. The author and use texts are always hidden.
      */
     class MyHorizontalAdapter extends  RecyclerView.Adapter<MyHorizontalAdapter.ViewHolders>{
         private ArrayList<BookGridItem> mItems = new ArrayList<BookGridItem>();
         public MyHorizontalAdapter(ArrayList<BookGridItem> mItems)
         {
             this.mItems=mItems;
         }
         @Override
        public ViewHolders onCreateViewHolder(ViewGroup viewGroup, int i) {
             View v = getMyActivity().getLayoutInflater().inflate(R.layout.fragment_targetpath_list_item, null);
             return new ViewHolders(v);
         }
         @Override
        public void onBindViewHolder(ViewHolders viewHolder, int position) {
             clickListener = new OnClickListener();
             clickListener.OnClick(position,mItems);
             viewHolder.layout.setOnClickListener(clickListener);
             viewHolder.author.setVisibility(View.GONE);
             viewHolder.use.setVisibility(View.GONE);

             // Styles the row's title widget according to otype before the book or app content is
             // filled in.
             FlowTitleControl.setStyle(viewHolder.ft_title, mItems.get(position).otype);

             if(mItems.get(position).otype==1) {
                 viewHolder.roundAngleImageView.setVisibility(View.GONE);
                 viewHolder.imageView.setVisibility(View.VISIBLE);
                 viewHolder.title.setText(mItems.get(position).book.getTitle());
                 ImageLoader.getInstance().displayImage(mItems.get(position).book.getBitmap(), viewHolder.imageView, ApplicationTemplate.getBookImageDisplayImageOptions());
             }else if(mItems.get(position).otype==4)
             {
                 viewHolder.roundAngleImageView.setVisibility(View.VISIBLE);
                 viewHolder.imageView.setVisibility(View.GONE);
                 viewHolder.title.setText(mItems.get(position).app.getOname());
                 ImageLoader.getInstance().displayImage(mItems.get(position).app.small_icon,   viewHolder.roundAngleImageView, ApplicationTemplate.getAppImageDisplayImageOptions());

             }

         }
         @Override
        public int getItemCount() {
             return mItems.size();
         }

         /**
          * Same lookup as MyAdapter.findBookByID: skips book type 1 and compares ids, ignoring
          * null ids.
          */
         public Boolean findBookByID(String bid) {
             Boolean finded = false;
             for (BookGridItem item : mItems) {
                 Integer bookType = item.book.getType();
                 if (bookType == 1) {
                     continue;
                 }
                 String fid = item.book.getId();
                 if (fid != null && fid.equals(bid)) {
                     finded = true;
                     break;
                 }
             }

             return finded;
         }

         /**
          * Same removal as MyAdapter.deleteBookByID; it stops right after removing so the for-each
          * loop never continues over the changed list, and the adapter is not notified here.
          */
         public Boolean deleteBookByID(String bid) {
             Boolean deleted = false;
             for (BookGridItem item : mItems) {
                 Integer bookType = item.book.getType();
                 if (bookType == 1) {
                     continue;
                 }
                 String fid = item.book.getId();
                 if (fid != null && fid.equals(bid)) {
                     mItems.remove(item);
                     deleted = true;
                     break;
                 }
             }
             return deleted;
         }


         /**
          * Row holder for the list layout; books use the plain imageView and apps use
          * roundAngleImageView.
          */
         class ViewHolders extends RecyclerView.ViewHolder {
             TextView title;TextView author;TextView use ;RoundAngleImageView roundAngleImageView;
             FlowTitle ft_title;
             ImageView imageView; RelativeLayout layout;
             public ViewHolders(View itemView) {
                 super(itemView);
                 layout = (RelativeLayout) itemView.findViewById(R.id.root);
                 imageView = (ImageView) itemView.findViewById(R.id.iv_search_icon);
                 title = (TextView) itemView.findViewById(R.id.tv_search_item_title);
                 author= (TextView) itemView.findViewById(R.id.textview_checkin_count);
                 ft_title = (FlowTitle) itemView.findViewById(R.id.ft_title);
                 roundAngleImageView = (RoundAngleImageView)itemView. findViewById(R.id.app_imageView);
                 use = (TextView) itemView.findViewById(R.id.textview_use);
             }

         }



     }



     /**
      * Delivered on the main thread by EventBus because of the onEventMainThread name. Add and
      * delete messages reload the list. A layout change with data 0 switches to list mode without
      * reloading, while data 1 switches to grid mode and reloads. A refresh forces grid mode and
      * reloads.
      */
     public void onEventMainThread(MessageEvent event) {
         if (event.messageid == MessageEvent.MESSAGE_ADD_BOOK) {
             requestFollowBooks();
         } else if (event.messageid == MessageEvent.MESSAGE_DEL_BOOK) {

             requestFollowBooks();

         } else  if (event.messageid == MessageEvent.MESSAGE_CHECKIN_CHANGE) {
             if(event.data.equals(0)){

                 // Set before the new adapter is installed, so a load finishing later casts to
                 // MyHorizontalAdapter.
                 isGrid=false;

                 LinearLayoutManager layoutManager = new LinearLayoutManager(getMyActivity());
                 recyclerView.setLayoutManager(layoutManager);
                 // The new adapter wraps the list last loaded, so the rows appear immediately
                 // without a request.
                 recyclerView.setAdapter(new MyHorizontalAdapter(mItems));
                 recyclerView.getAdapter().notifyDataSetChanged();
             }else if(event.data.equals(1))
             {
                 isGrid=true;

                 GridLayoutManager mgr = new GridLayoutManager(getMyActivity(), mSpanCount);
                 recyclerView.setLayoutManager(mgr);
                 recyclerView.setAdapter(new MyAdapter(mItems));
                 recyclerView.getAdapter().notifyDataSetChanged();
                 requestFollowBooks();
             }
         }else if (event.messageid == MessageEvent.MESSAGE_BOOKREFRESH) {
             // Same as switching to grid with data 1: grid manager, MyAdapter over the current
             // list, then a fresh load.
             isGrid = true;
             GridLayoutManager mgr = new GridLayoutManager(getMyActivity(), mSpanCount);
             recyclerView.setLayoutManager(mgr);
             recyclerView.setAdapter(new MyAdapter(mItems));
             recyclerView.getAdapter().notifyDataSetChanged();
             requestFollowBooks();
         }else if(event.messageid ==MessageEvent.MESSAGE_FIRSTRESOURCES)
         {
             // Casts to MyAdapter, so this message expects the fragment to be in grid mode; the
             // anchor is the first image view that adapter ever bound.
             final MyAdapter  adapter =  (MyAdapter)recyclerView.getAdapter();
             if(adapter.list.size()>0)
             {
                 // The 100 ms delay lets layout run first, so that getLocationOnScreen in Booktip
                 // reads the placed position of the view.
                 adapter.list.get(0).postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         // 提示只显示一次
                         if(!SharedUtils.getTaskLockedBollean(BookCheckInMainFragment01.this.getMyActivity(), BookCheckInMainFragment01.MNAMES))
                             Booktip(adapter.list.get(0));
                     }
                 }, 100);
             }

         }
     }

     /**
      * Anchors the tooltip at the bottom centre of the view; for example, a view at screen
      * position (100, 300) with width 200 and height 150 gives the anchor (200, 450).
      */
     public void  Booktip(View view){

         int[] location = new int[2];
         view.getLocationOnScreen(location);
         int x = location[0]+view.getWidth()/2;
         int y = location[1]+view.getHeight();

         Point anchor=new Point(x,y);

         // The tooltip closes on a touch outside it, activates after 400 ms and is at most 500
         // wide.
         bookTooltipManager.create(getMyActivity(),BOOK)
                  .anchor(anchor, TooltipManager.Gravity.BOTTOM)
                  .closePolicy(TooltipManager.ClosePolicy.TouchOutsideExclusive, 0)
                  .activateDelay(400)
                 .text("条条已经把它放入这里，记得每次用过它之后来打卡哦！")
                 .withStyleId(R.style.ToolTipLayoutCustomStyle).maxWidth(500)
                 .withCallback(new TooltipManager.onTooltipClosingCallback() {
             @Override
             public void onClosing(int i, boolean b, boolean b1) {
                 // Closing the tooltip sets the MNAMES flag, which the delayed runnable in
                 // onEventMainThread checks before showing it again.
                 SharedUtils.setTaskLockedBollean(BookCheckInMainFragment01.this.getMyActivity(), true, BookCheckInMainFragment01.MNAMES);
             }
         })
                  .show();

     }


     @Override
     public void onDestroy() {
         super.onDestroy();
         // Unregisters again on destroy, in addition to onDestroyView.
         EventBus.getDefault().unregister(this);
     }


     @Override
     public void onDetach() {
         super.onDetach();
     }


     /**
      * Converts dp to pixels using the display density; the added 0.5 rounds to the nearest value
      * when the caller truncates, for example 10 dp at density 1.5 gives 15.5, which truncates to
      * 15 as an int.
      */
     public float dp2px(float dp) {
         float scale = getResources().getDisplayMetrics().density;
         return dp * scale + 0.5f;
     }


     /**
      * One displayed entry: otype selects whether book (1) or app (4) is shown, and type is the
      * value the long-press handler checks for books.
      */
     public static class BookGridItem {
         public  Integer type;
         public  String headTitle;
         public  Book book;
         public  long addTime;
         public  Integer otype;
         public App app;

         public BookGridItem(Integer type, String headTitle, long addTime,Book book,App app,Integer otype) {
             this.type = type;
             this.headTitle = headTitle;
             this.book = book;
             this.addTime = addTime;
             // Requires a non-null book; copying type into it keeps the book's type equal to the
             // item's, which is what findBookByID and deleteBookByID read.
             this.book.setType(type);
             this.otype = otype;
             this.app=app;
         }



     }


 }
