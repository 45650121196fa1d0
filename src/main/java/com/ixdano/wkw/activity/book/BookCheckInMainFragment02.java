/*
 * Loads the server's hot books and apps into a RecyclerView that can show them as a grid or as a
 * list, and marks which ones the user follows. onCreateView registers with EventBus, installs a
 * grid layout and MyAdapter, and then calls requestHotBooks. The success callback casts the
 * current adapter according to isGrid, so the flag and the installed adapter must always be
 * changed together. Shared state is mItem (the rows both adapters show), addList (the followed
 * ids) and isGrid. onEventMainThread swaps layout and adapter, refetches, or recomputes follow
 * flags from addList. Row taps open an activity chosen by type and follow state.
 */
package com.ixdano.wkw.activity.book;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdano.wkw.R;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.model.App;
import com.ixdano.wkw.model.Book;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.event.MessageEvent;
import com.ixdano.wkw.utils.mywidget.FlowTitle;
import com.ixdano.wkw.utils.mywidget.RoundAngleImageView;
import com.ixdano.wkw.utils.util.ApplicationDataController;
import com.ixdano.wkw.utils.util.Debug;
import com.ixdano.wkw.utils.util.FlowTitleControl;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.wujingchao.android.view.SimpleTagImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookCheckInMainFragment02 extends BaseFragment implements ApplicationDataController{
	private static final String TAG = BookCheckInMainFragment.class.getSimpleName();
	private RecyclerView recyclerView;
	/**
	 * Number of grid columns, computed once in onCreateView and reused whenever the grid layout is
	 * rebuilt from an event.
	 */
	private Integer mSpanCount;
	private RelativeLayout empty;
	/**
	 * Static, so every instance of this fragment shares it; true means MyAdapter with a
	 * GridLayoutManager, false means MyHorizontalAdapter with a LinearLayoutManager.
	 */
	private static boolean isGrid = false;// 判断布局为list还是grid
	private ImageView ivGb;
	private boolean ischanged = false;
	/**
	 * Ids of followed objects, refilled from the "follows" array on each successful load and then
	 * changed by the add and delete events; follow flags are derived from membership in this list.
	 */
	private List<Long> addList = new ArrayList<Long>();
	private TextView tvContent;
	/**
	 * Reassigned on every bind, so it holds only the listener from the most recent bind; each view
	 * keeps its own listener instance.
	 */
	private OnClickListener clickListener;
	private OnLongClickListener longClickListener;
	/**
	 * Rows currently shown, replaced by each successful load; the event handler builds new
	 * adapters over this same list and edits its follow flags in place.
	 */
	private ArrayList<BookGridItem> mItem;
	private RelativeLayout rlMyBook;
	private LinearLayout llHotBook;

	public static BookCheckInMainFragment02 newInstance() {
		BookCheckInMainFragment02 fragment = new BookCheckInMainFragment02();
		return fragment;
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.book_chickinmain, menu);
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registration happens here, so events are delivered only while a view exists.
		EventBus.getDefault().register(this);
		// With this false, onCreateOptionsMenu is not called and the menu resource is not
		// inflated.
		setHasOptionsMenu(false);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Columns are the screen width minus padding on both sides, divided by one item width and
		// rounded down. For example, a width of 1080 px, a padding of 20 px and an item size of
		// 200 px give floor(1040 / 200) = 5.
		mSpanCount = (int) Math.floor((outMetrics.widthPixels - 2 * getResources().getDimension(R.dimen.gridview_left_padding)) / getResources().getDimension(R.dimen.item_size));
		View contentView = inflater.inflate(R.layout.activity_chickinmain_recyclerviews, container, false);
		recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
		empty = (RelativeLayout) contentView.findViewById(R.id.emptyView);
		tvContent = (TextView) contentView.findViewById(R.id.textView9);
		rlMyBook = (RelativeLayout) contentView.findViewById(R.id.rl_mybook);
		llHotBook = (LinearLayout) contentView.findViewById(R.id.rl_hotbook);
		/** 添加布局管理器 */
		final GridLayoutManager mgr = new GridLayoutManager(getMyActivity(), mSpanCount);
		ivGb = (ImageView) contentView.findViewById(R.id.iv_bg);
		ivGb.setVisibility(View.INVISIBLE);
		recyclerView.setLayoutManager(mgr);
		// The same list backs both mItem and the first adapter, so clearing either one clears the
		// other until a load replaces them.
		ArrayList<BookGridItem> mItems = new ArrayList<BookGridItem>();
		mItem = mItems;
		final MyAdapter adapter = new MyAdapter(mItems);
		recyclerView.setAdapter(adapter);
		/** 设置ItemDecoration */
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

			@Override
			public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
				Drawable divider;
				// GridLayoutManager is checked by instanceof, so the grid picks the grid drawable
				// and any other layout manager picks the list drawable.
				if (parent.getLayoutManager() instanceof GridLayoutManager) {
					divider = getMyActivity().getResources().getDrawable(
							R.drawable.listview_book_dividers);
				} else {
					divider = getMyActivity().getResources().getDrawable(
							R.drawable.listview_book_divider2);
				}
				if (divider == null)
					return;
				final int left = parent.getPaddingLeft();
				final int right = parent.getWidth() - parent.getPaddingRight();
				final int childCount = parent.getChildCount();
				// Draws a 1 px strip across the full padded width just below each visible child,
				// offset by the child's bottom margin.
				for (int i = 0; i < childCount; i++) {
					final View child = parent.getChildAt(i);
					final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
							.getLayoutParams();
					final int top = child.getBottom() + params.bottomMargin;
					final int bottom = top + 1;
					divider.setBounds(left, top, right, bottom);
					divider.draw(c);
				}
			}

			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Reserves the 1 px at the bottom of every item that onDraw paints into, so the
				// divider does not overlap the next row.
				outRect.set(0, 0, 0, 1);
			}
		});
		//这里是网格布局
		isGrid = true;
		requestHotBooks();
		return contentView;
	}
	
	private void requestHotBooks() {
		// The progress indicator is dismissed in both onSucc and onFail.
		getMyActivity().showProgress();
		Server.getHotBooks(getMyActivity(), 1, new ResultListener<JSONObject>(getMyActivity()) {
			@Override
			public void onSucc(JSONObject result) {
				// addList is cleared and rebuilt from the server's follows array, so earlier local
				// add or delete events are replaced by the server's state.
				if(addList.size()>0){
					addList.clear();
				}
				getMyActivity().dismissProgress();
				// Both branches parse the same response. The grid branch keeps only objects whose
				// otype is 1 (book) or 4 (app). The list branch adds every object, and a row of
				// another otype has neither a book nor an app set.
				if (isGrid) {
					MyAdapter ap = (MyAdapter) recyclerView.getAdapter();
					// This clears the list shared with mItem, so mItem is empty until the new list
					// is assigned further down.
					if(ap.mItems!=null){
						ap.mItems.clear();
					}
					//取出JSON中的 关注的数据保存到一个LIST中
					JSONArray follows = result.optJSONArray("follows");
					Log.e("Tag", follows.toString());
					Debug.print(follows.toString());
					List<Follows> followes = new ArrayList<Follows>();
					// Each follow entry contributes its oid to addList; optLong yields 0 when the
					// key is missing.
					for (int i = 0; i < follows.length(); i++) {
						Follows follows2 = new Follows();
						follows2.otype = follows.optJSONObject(i).optInt("otype");
						follows2.oid = follows.optJSONObject(i).optLong("oid");
						follows2.oid_str = follows.optJSONObject(i).optString("oid_str");
						followes.add(follows2);
						//save all id
						addList.add(follows2.oid);
					}

					ArrayList<BookGridItem> mItems = new ArrayList<BookGridItem>();
					//取出JSON中热书的数据
					JSONArray array = result.optJSONArray("objects");
					for (int i = 0; i < array.length(); i++) {
						//新建一个书的对象
						Book book1 = new Book();
						//新建一个APP对象
						App app1 = new App();
						//新建一个BookGrid对象
						BookGridItem bookGridItem = new BookGridItem();
						//取出热书
						JSONObject jsonObject = array.optJSONObject(i);
						int otype = jsonObject.optInt("otype");
						String oname = jsonObject.optString("oname");
						String oid_str = jsonObject.optString("oid_str");
						// optLong gives 0 for a missing oid. It is boxed so that addList.contains
						// compares by Long value.
						Long oid = jsonObject.optLong("oid");
						if (otype == 1) {
							JSONObject bookJsonObject = jsonObject.optJSONObject("book");
							String title = bookJsonObject.optString("title");
							String isbn = bookJsonObject.optString("isbn");
							String small_image = bookJsonObject.optString("small_image");
							String medium_image = bookJsonObject.optString("medium_image");
							String large_image = bookJsonObject.optString("large_image");
						
							// The book id is kept as the oid string; later code parses it with
							// Long.valueOf, so it must be a decimal number.
							book1.setId(oid_str);
							book1.setType(0);
							book1.setISBN(isbn);
							book1.setTitle(title);
							// Stores the large image URL, which the adapters later pass to
							// ImageLoader.
							book1.setBitmap(large_image);
						
							bookGridItem.book = book1;
							long addtime = array.optJSONObject(i).optLong("add_time");

							bookGridItem.otype = otype;
							
							bookGridItem.addTime = addtime;
							bookGridItem.type = 1;
							bookGridItem.headTitle = oname;
							
							// All three branches add the item, and isFollowed ends up equal to
							// addList.contains(oid). For example, with follows holding oids 5 and
							// 9, an object with oid 9 is followed and one with oid 7 is not.
							if(follows.length()==0){
								bookGridItem.isFollowed = false;
								mItems.add(bookGridItem);
							}else if(addList.contains(oid)){
								bookGridItem.isFollowed = true;
								mItems.add(bookGridItem);
							}else{
								bookGridItem.isFollowed = false;
								mItems.add(bookGridItem);
							}
							
						} else if (otype == 4) {
							JSONObject appBook = jsonObject.optJSONObject("app");
							String name = appBook.optString("name");
							String small_icon = appBook.optString("small_icon");
							String large_icon = appBook.optString("large_icon");
							
							app1.oname = name;
							app1.otype = otype;
							app1.oid = oid;
							app1.small_icon = small_icon;
							app1.large_icon = large_icon;
							app1.oid_str = oid_str;
							
							bookGridItem.app = app1;
							long addtime = array.optJSONObject(i).optLong("add_time");
							bookGridItem.otype = otype;
							
							bookGridItem.addTime = addtime;
							bookGridItem.type = 1;
							bookGridItem.headTitle = oname;
							if(follows.length()==0){
								bookGridItem.isFollowed = false;
								mItems.add(bookGridItem);
							}else if(addList.contains(oid)){
								bookGridItem.isFollowed = true;
								mItems.add(bookGridItem);
							}else{
								bookGridItem.isFollowed = false;
								mItems.add(bookGridItem);
							}
						}
					}
					if (ap.mItems.size()>0) {
						ap.mItems.clear();
					}
					// The adapter and mItem are pointed at the freshly built list, so earlier
					// listeners keep references to the old list.
					ap.mItems = mItems;
					mItem =mItems;
					ap.notifyDataSetChanged();
					} else {
					// List mode: the adapter must be a MyHorizontalAdapter here, which holds
					// whenever isGrid was set to false together with installing that adapter.
					MyHorizontalAdapter adapter = (MyHorizontalAdapter) recyclerView.getAdapter();
					if(adapter.mItems!=null){
						adapter.mItems.clear();
					}
					JSONArray follows = result.optJSONArray("follows");
					Log.e("Tag", follows.toString());
					Debug.print(follows.toString());
					List<Follows> followes = new ArrayList<Follows>();
					for (int i = 0; i < follows.length(); i++) {
						Follows follows2 = new Follows();
						follows2.otype = follows.optJSONObject(i).optInt("otype");
						follows2.oid = follows.optJSONObject(i).optLong("oid");
						follows2.oid_str = follows.optJSONObject(i).optString("oid_str");
						followes.add(follows2);
						addList.add(follows2.oid);
					}
					

					ArrayList<BookGridItem> mItems = new ArrayList<BookGridItem>();

					JSONArray array = result.optJSONArray("objects");
					for (int i = 0; i < array.length(); i++) {
						Book book1 = new Book();
						App app1 = new App();
						BookGridItem bookGridItem = new BookGridItem();
						JSONObject jsonObject = array.optJSONObject(i);
						int otype = jsonObject.optInt("otype");
						String oname = jsonObject.optString("oname");
						String oid_str = jsonObject.optString("oid_str");
						Long oid = jsonObject.optLong("oid");
						if (otype == 1) {
							JSONObject bookJsonObject = jsonObject.optJSONObject("book");
							String title = bookJsonObject.optString("title");
							String isbn = bookJsonObject.optString("isbn");
							String small_image = bookJsonObject.optString("small_image");
							String medium_image = bookJsonObject.optString("medium_image");
							String large_image = bookJsonObject.optString("large_image");
							
							book1.setId(oid_str);
							book1.setType(0);
							book1.setISBN(isbn);
							book1.setTitle(title);
							book1.setBitmap(large_image);
							
							bookGridItem.book = book1;

						} else if (otype == 4) {
							JSONObject appBook = jsonObject.optJSONObject("app");
							String name = appBook.optString("name");
							String small_icon = appBook.optString("small_icon");
							String large_icon = appBook.optString("large_icon");
							
							app1.oname = name;
							app1.otype = otype;
							app1.oid = oid;
							app1.small_icon = small_icon;
							app1.large_icon = large_icon;
							app1.oid_str = oid_str;
							
							bookGridItem.app = app1;
						}
						// Unlike the grid branch, these fields and the follow flag are set for
						// every object, whatever its otype.
						long addtime = array.optJSONObject(i).optLong("add_time");
						
						bookGridItem.otype = otype;
						
						bookGridItem.addTime = addtime;
						
						bookGridItem.type = 1;
						bookGridItem.headTitle = oname;
						if(follows.length()==0){
							bookGridItem.isFollowed = false;
							mItems.add(bookGridItem);
						}else if(addList.contains(oid)){
							bookGridItem.isFollowed = true;
							mItems.add(bookGridItem);
						}else{
							bookGridItem.isFollowed = false;
							mItems.add(bookGridItem);
						}
					}
					if (adapter.mItems.size()>0) {
						adapter.mItems.clear();
					}
					adapter.mItems = mItems;
					mItem = mItems;
					adapter.notifyDataSetChanged();
				}
				//这里对mItem进行一次判断，如果是空的话，就刷出置空的页面
				if(mItem.size()==0){
					empty.setVisibility(View.VISIBLE);
					llHotBook.setVisibility(View.VISIBLE);
					rlMyBook.setVisibility(View.GONE);
				}else{
					empty.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFail(int code) {
				// The callback can arrive after the fragment has left its activity; returning here
				// avoids touching a missing context.
				if (getMyActivity() == null) {
					return;
				}
				// The error code is appended in parentheses; for example, code 500 gives the
				// message text followed by " (500)".
				String errMessage = getActivity().getString(R.string.error_get_follow_books) + " (" + String.valueOf(code) + ")";
				showToast(getMyActivity(), errMessage, Toast.LENGTH_LONG);
				getMyActivity().dismissProgress();
			}
		});
	}
	
	/**
	 * Holds one parsed entry of the "follows" array; only its oid is used afterwards, through
	 * addList.
	 */
	class Follows {
		public int otype;
		public Long oid;
		public String oid_str;

		public int getOtype() {
			return otype;
		}

		public Long getOid() {
			return oid;
		}

		public String getOid_str() {
			return oid_str;
		}
	}
	
	
	/**
	 * 书对象
	 */
	public class BookGridItem {
		public Integer type;
		public Book book;
		
		public String headTitle;
		public long addTime;
		public Integer otype;
		//关注的App
		public App app;
		public boolean isFollowed;
		public Integer getType() {
			return type;
		}

		public Book getBook() {
			return book;
		}

		public String getHeadTitle() {
			return headTitle;
		}

		public long getAddTime() {
			return addTime;
		}

		public Integer getOtype() {
			return otype;
		}

		public boolean isFollowed() {
			return isFollowed;
		}

		public App getApp() {
			return app;
		}

		/**
		 * Calls book.setType, so this constructor needs a non-null book and overwrites its type
		 * with the row type. The parser uses the empty constructor and sets fields directly.
		 */
		BookGridItem(Integer type, String headTitle, long addTime, Book book, App app, Integer otype, boolean isFollowed) {
			this.type = type;
			this.headTitle = headTitle;
			this.book = book;
			this.addTime = addTime;
			this.book.setType(type);
			this.otype = otype;
			this.app = app;
			this.isFollowed = isFollowed;
		}

		BookGridItem() {

		}

	}
	
	/**
	 * 网格布局的Adapter
	 */
	class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

		private ArrayList<BookGridItem> mItems = new ArrayList<BookGridItem>();

		public MyAdapter(ArrayList<BookGridItem> mItems) {
			this.mItems = mItems;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			final View v = getMyActivity().getLayoutInflater().inflate(
					R.layout.fragment_chickinmain_recyclerview_grid, null);

			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, final int position) {
			// A fresh listener captures this position and the adapter's current list. A tap
			// therefore looks up the row at the position it had when it was last bound.
			clickListener = new OnClickListener();
			clickListener.OnClick(position, mItems);
			longClickListener = new OnLongClickListener();
			longClickListener.OnLongClick(position, mItems);
			viewHolder.linearLayout.setOnClickListener(clickListener);
			viewHolder.linearLayout.setOnLongClickListener(longClickListener);
			// otype 1 shows the book cover in imageView; otype 4 shows the app's small icon in
			// roundAngleImageView. Any other otype leaves the recycled views as they were.
			if (mItems.get(position).getOtype() == 1) {
				viewHolder.roundAngleImageView.setVisibility(View.GONE);
				viewHolder.imageView.setVisibility(View.VISIBLE);
				viewHolder.textView.setText(mItems.get(position).getBook()
						.getTitle());
				ImageLoader.getInstance().displayImage(
						mItems.get(position).getBook().getBitmap(),
						viewHolder.imageView,
						ApplicationTemplate.getBookImageDisplayImageOptions());
			} else if (mItems.get(position).getOtype() == 4) {
				viewHolder.roundAngleImageView.setVisibility(View.VISIBLE);
				viewHolder.imageView.setVisibility(View.GONE);
				viewHolder.textView.setText(mItems.get(position).getApp()
						.getOname());
				ImageLoader.getInstance().displayImage(
						mItems.get(position).getApp().small_icon,
						viewHolder.roundAngleImageView,
						ApplicationTemplate.getAppImageDisplayImageOptions());
			}
		}

		@Override
		public int getItemCount() {
			return mItems.size();
		}

		/**
		 * Returns true for the first row whose book id equals bid, skipping rows whose book type
		 * is 1. It calls getBook() on every row, so every row must carry a book.
		 */
		public Boolean findBookByID(String bid) {
			for (BookGridItem isb : mItems) {
				Integer type = isb.getBook().getType();
				if (type == 1)
					continue;
				String fid = isb.getBook().getId();
				if (fid != null && fid.equals(bid))
					return true;
			}
			return false;
		}

		/**
		 * Returning right after the remove ends the for-each loop, so the list is not iterated
		 * again after it has been modified.
		 */
		public Boolean deleteBookByID(String bid) {
			for (BookGridItem isb : mItems) {
				Integer type = isb.getBook().getType();
				if (type == 1)
					continue;
				String fid = isb.getBook().getId();
				if (fid != null && fid.equals(bid)) {
					mItems.remove(isb);
					return true;
				}
			}
			return false;
		}

		class ViewHolder extends RecyclerView.ViewHolder {

			LinearLayout linearLayout;
			SimpleTagImageView imageView;
			TextView textView;
			SimpleTagImageView roundAngleImageView;

			public ViewHolder(View itemView) {
				super(itemView);
				imageView = (SimpleTagImageView) itemView
						.findViewById(R.id.profile_imageView);
				textView = (TextView) itemView.findViewById(R.id.tv_name);
				roundAngleImageView = (SimpleTagImageView) itemView
						.findViewById(R.id.roundangle);
				linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_btn);
			}
		}

	}
	
	/**
	 * Routes a tap by otype and follow state. Followed rows open BookCheckInActivity with the add
	 * time; other rows open BookInfoActivity. setter OnClick must run before any tap, or mItems is
	 * null.
	 */
	class OnClickListener implements View.OnClickListener {
		private int position;
		private ArrayList<BookGridItem> mItems;

		public void OnClick(int position, ArrayList<BookGridItem> mItems) {
			this.position = position;
			this.mItems = mItems;
		}

		@Override
		public void onClick(View v) {
			BookGridItem bookGridItem = mItems.get(position);
			if (bookGridItem.getOtype() == 1) {
				if (bookGridItem.isFollowed) {
					Intent it = new Intent(getActivity(),
							BookCheckInActivity.class);
					it.putExtra("book", bookGridItem.getBook());
					it.putExtra("add_time", bookGridItem.getAddTime());
					it.putExtra("otype", bookGridItem.getOtype());
					getActivity().startActivity(it);
				} else {
					Intent i = new Intent(getActivity(),
							BookInfoActivity.class);
					i.putExtra("detail", "1");
					// The book id string is parsed as a long for the "bookid" extra; a non-numeric
					// id throws NumberFormatException here.
					i.putExtra("bookid", Long.valueOf(bookGridItem.getBook().getId()));
					i.putExtra("otype", bookGridItem.getOtype());
					i.putExtra("isTimeLine", false);
					getMyActivity().startActivity(i);
				}
			} else if (bookGridItem.getOtype() == 4) {
				if (bookGridItem.isFollowed) {
					Intent it = new Intent(getActivity(),
							BookCheckInActivity.class);
					Bundle data = new Bundle();
					// A new App is built from the row's fields and passed as a parcelable; oid_str
					// is rebuilt from oid, so oid 42 gives "42".
					App associatedApp = new App();
					associatedApp.otype = mItems.get(position).otype;
					associatedApp.oid = mItems.get(position).app.oid;
					associatedApp.oid_str = String
							.valueOf(associatedApp.oid);
					associatedApp.oname = mItems.get(position).app.oname;
					associatedApp.small_icon = mItems.get(position).app.small_icon;
					associatedApp.large_icon = mItems.get(position).app.large_icon;
					associatedApp.followed = mItems.get(position).app.followed;
					data.putParcelable("app", associatedApp);
					data.putLong("add_time", bookGridItem.getAddTime());
					data.putInt("otype", bookGridItem.getOtype());
					it.putExtras(data);
					getActivity().startActivity(it);
				} else {
					Intent i = new Intent(getMyActivity(),
							BookInfoActivity.class);
					Bundle data = new Bundle();
					App associatedApp = new App();
					associatedApp.otype = mItems.get(position).otype;
					associatedApp.oid = mItems.get(position).app.oid;
					associatedApp.oid_str = String
							.valueOf(associatedApp.oid);
					associatedApp.oname = mItems.get(position).app.oname;
					associatedApp.small_icon = mItems.get(position).app.small_icon;
					associatedApp.large_icon = mItems.get(position).app.large_icon;
					associatedApp.followed = mItems.get(position).app.followed;
					// BookInfoActivity receives empty desc and download_url strings, because the
					// parsed row holds neither value.
					associatedApp.desc = "";
					associatedApp.download_url = "";
					data.putParcelable("app", associatedApp);
					i.putExtras(data);
					i.putExtra("otype", mItems.get(position).otype);
					i.putExtra("isTimeLine", false);
					getMyActivity().startActivity(i);
				}
			}
		}
	}
	
	/**
	 * 横向布局的Adapter
	 *
	 */
	class MyHorizontalAdapter extends
			RecyclerView.Adapter<MyHorizontalAdapter.ViewHolders> {
		private ArrayList<BookGridItem> mItems = new ArrayList<BookGridItem>();

		public MyHorizontalAdapter(ArrayList<BookGridItem> mItems) {
			this.mItems = mItems;
		}

		@Override
		public MyHorizontalAdapter.ViewHolders onCreateViewHolder(
				ViewGroup viewGroup, int i) {
			final View v = getMyActivity().getLayoutInflater().inflate(
					R.layout.fragment_targetpath_list_item, null);

			return new ViewHolders(v);
		}

		@Override
		public void onBindViewHolder(MyHorizontalAdapter.ViewHolders viewHolder,
				final int position) {
			// Only a click listener is attached in list mode, so long presses are not handled
			// here.
			clickListener = new OnClickListener();
			clickListener.OnClick(position, mItems);
			viewHolder.layout.setOnClickListener(clickListener);
			viewHolder.author.setVisibility(View.GONE);
			viewHolder.use.setVisibility(View.GONE);
			// Styles the flow title from the row's otype before the type-specific image and title
			// are set.
			FlowTitleControl.setStyle(viewHolder.ft_title, mItems.get(position)
					.getOtype());
			if (mItems.get(position).getOtype() == 1) {
				viewHolder.roundAngleImageView.setVisibility(View.GONE);
				viewHolder.imageView.setVisibility(View.VISIBLE);
				viewHolder.title.setText(mItems.get(position).getBook()
						.getTitle());
				ImageLoader.getInstance().displayImage(
						mItems.get(position).getBook().getBitmap(),
						viewHolder.imageView,
						ApplicationTemplate.getBookImageDisplayImageOptions());
			} else if (mItems.get(position).getOtype() == 4) {
				viewHolder.roundAngleImageView.setVisibility(View.VISIBLE);
				viewHolder.imageView.setVisibility(View.GONE);
				viewHolder.title.setText(mItems.get(position).getApp()
						.getOname());
				ImageLoader.getInstance().displayImage(
						mItems.get(position).getApp().small_icon,
						viewHolder.roundAngleImageView,
						ApplicationTemplate.getAppImageDisplayImageOptions());
			}
		}

		@Override
		public int getItemCount() {
			return mItems.size();
		}

		class ViewHolders extends RecyclerView.ViewHolder {

			RelativeLayout layout;
			ImageView imageView;
			TextView title;
			TextView author;
			FlowTitle ft_title;
			RoundAngleImageView roundAngleImageView;
			TextView use;

			public ViewHolders(View itemView) {
				super(itemView);
				layout = (RelativeLayout) itemView.findViewById(R.id.root);
				imageView = (ImageView) itemView
						.findViewById(R.id.iv_search_icon);
				title = (TextView) itemView
						.findViewById(R.id.tv_search_item_title);
				author = (TextView) itemView
						.findViewById(R.id.textview_checkin_count);
				ft_title = (FlowTitle) itemView.findViewById(R.id.ft_title);
				roundAngleImageView = (RoundAngleImageView) itemView
						.findViewById(R.id.app_imageView);
				use = (TextView) itemView.findViewById(R.id.textview_use);
			}
		}

		/**
		 * Same lookup rules as MyAdapter.findBookByID, applied to this adapter's list.
		 */
		public Boolean findBookByID(String bid) {
			for (BookGridItem isb : mItems) {
				Integer type = isb.getBook().getType();
				if (type == 1)
					continue;
				String fid = isb.getBook().getId();
				if (fid != null && fid.equals(bid))
					return true;
			}
			return false;
		}

		public Boolean deleteBookByID(String bid) {
			for (BookGridItem isb : mItems) {
				Integer type = isb.getBook().getType();
				if (type == 1)
					continue;
				String fid = isb.getBook().getId();
				if (fid != null && fid.equals(bid)) {
					mItems.remove(isb);
					return true;
				}
			}
			return false;
		}

	}
	
	/**
	 * 处理视图切换和关注状态变化的消息
	 * @param event
	 */
	public void onEventMainThread(MessageEvent event) {
		// Forces grid mode: a new grid adapter over mItem is shown at once, and then the data is
		// reloaded.
		if(event.messageid == MessageEvent.MESSAGE_HOTREFRESH){//切换成网格视图
			isGrid = true;
			final GridLayoutManager mgr = new GridLayoutManager(getMyActivity(), mSpanCount);
			recyclerView.setLayoutManager(mgr);
			recyclerView.setAdapter(new MyAdapter(mItem));
			recyclerView.getAdapter().notifyDataSetChanged();
			requestHotBooks();
		}else if(event.messageid == MessageEvent.MESSAGE_CHECKIN_CHANGE){//切换视图模式
			// event.data is compared with boxed Integer values: 0 switches to list mode with no
			// reload, 1 switches to grid mode and reloads. Any other value changes nothing.
			if(event.data.equals(0)){
				isGrid = false;
				// 添加布局管理器
				LinearLayoutManager layoutManager = new LinearLayoutManager(
						getMyActivity());
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.setAdapter(new MyHorizontalAdapter(mItem));
				recyclerView.getAdapter().notifyDataSetChanged();
				
			}else if(event.data.equals(1)){
				isGrid = true;
				/** 添加布局管理器 */
				final GridLayoutManager mgr = new GridLayoutManager(getMyActivity(), mSpanCount);
				recyclerView.setLayoutManager(mgr);
				recyclerView.setAdapter(new MyAdapter(mItem));
				recyclerView.getAdapter().notifyDataSetChanged();
				requestHotBooks();
			}
			
		}else if(event.messageid == MessageEvent.MESSAGE_BOOKADDED){
			// event.data must be a decimal id string once converted. mItem is the list both the
			// grid and the list adapter show.
			Long object = Long.valueOf(event.data.toString());
			addList.add(object);
			// Marks rows as followed when their id is now in addList. The flag is only set here,
			// never cleared, and book rows parse their id string with Long.valueOf.
			for(int i=0;i<mItem.size();i++){
				if(mItem.get(i).otype == 1){
					if(addList.contains(Long.valueOf(mItem.get(i).book.getId()))){
						mItem.get(i).isFollowed = true;
					}
				}else if(mItem.get(i).otype== 4){
					if(addList.contains((mItem.get(i).app.getOid()))){
						mItem.get(i).isFollowed = true;
					}
				}
			}
			// Refreshes whichever adapter is currently installed; both adapters read the same
			// mItem rows.
			recyclerView.getAdapter().notifyDataSetChanged();
		}else if(event.messageid == MessageEvent.MESSAGE_DEL_BOOK){
			// The id must be a decimal string. List.remove with a Long argument removes by value,
			// and only its first occurrence, so an id present twice stays followed.
			Long obj = Long.valueOf(event.data.toString());
			if(addList.contains(obj)){
				addList.remove(obj);
			}
			// Unlike the add case, every book and app row is recomputed, so flags go both true and
			// false to match addList.
			for(int i=0;i<mItem.size();i++){
				if(mItem.get(i).otype==1){
					if(addList.contains(Long.valueOf(mItem.get(i).book.getId()))){
						mItem.get(i).isFollowed= true;
					}else{
						mItem.get(i).isFollowed= false;
					}
				}else if(mItem.get(i).otype==4){
					if(addList.contains((mItem.get(i).app.getOid()))){
						mItem.get(i).isFollowed= true;
					}else{
						mItem.get(i).isFollowed= false;
					}
				}
				
			}
			
			recyclerView.getAdapter().notifyDataSetChanged();
		}
	}
	
	class OnLongClickListener implements View.OnLongClickListener{
		private int position;
		private ArrayList<BookGridItem> mItems;
		public void OnLongClick(int position, ArrayList<BookGridItem> mItem){
			this.position = position;
			this.mItems = mItem;
		}
		@Override
		public boolean onLongClick(View view) {
			BookGridItem book = mItems.get(position);
			return book.type == 0;
		}
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * 
	 * @param dp里的数
	 * @return px里的数
	 */
    public float dp2px(float dp) {
        // Multiplies by the screen density and adds 0.5 so that a later cast to int rounds to the
        // nearest pixel; for example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0.
        float scale = getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }
}
