/*
 * Lists recommended books for the category in the "category" extra, defaulting to 10001, and uses
 * the "title" extra as the action bar title when it is given. onCreate installs an empty
 * BookItemAdapter, and getPromotionBookList fills it from Server.getRecommendBooks, replacing any
 * earlier rows. Tapping a row opens BookInfoActivity for that book's id. The static
 * BookItemAdapter takes its row layout as a parameter, and the layout id decides whether the
 * author and publisher details are filled in.
 */
package com.ixdano.wkw.activity.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdano.wkw.R;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.model.Book;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionListActivity extends BaseAppCompatActivity {
    private Integer category;
    private ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_list);
        category = getIntent().getIntExtra("category",10001);
        String title = getIntent().getStringExtra("title");
        // The title is changed only when the extra is non-empty and the activity has an action
        // bar; otherwise the default title stays.
        if (title != null && !title.isEmpty()){
            ActionBar ab = getSupportActionBar();
            if (ab!=null){
                ab.setTitle(title);
            }
        }
        listview = (ListView)findViewById(R.id.listView);
        // With the listview_promotionbook row layout, getView fills only the cover and title.
        BookItemAdapter adapter = new BookItemAdapter(this, new ArrayList<Book>(),R.layout.listview_promotionbook);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookItemAdapter adapter = (BookItemAdapter)listview.getAdapter();
                Book book = (Book)adapter.getItem(position);
                Intent intent = new Intent(PromotionListActivity.this, BookInfoActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("detail", "1");
                mBundle.putString("isbn","");
                // The book id is held as a string and parsed here; a value that is not a whole
                // number throws NumberFormatException.
                mBundle.putLong("bookid",Long.valueOf(book.getId()));
                mBundle.putInt("otype",1);
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        });
        getPromotionBookList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_promotion_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getPromotionBookList(){
        showProgress();
        RequestParams parmas = new RequestParams();
        parmas.put("q", "热门");
        Server.getRecommendBooks(this,category, new ResultListener<JSONObject>(getMyActivity()) {
            @Override
            public void onSucc(JSONObject result) {
                BookItemAdapter adapter = (BookItemAdapter)listview.getAdapter();
                // Cleared before refilling, so each successful reply replaces the list instead of
                // adding to it.
                adapter.mItems.clear();
                JSONArray jsonbooks = result.optJSONArray("books");
                for (int i = 0;i< jsonbooks.length();i++){
                    Book mBook = new Book();
                    // bid, large_image and title are read with opt getters, so a missing field
                    // becomes an empty string.
                    mBook.setId(jsonbooks.optJSONObject(i).optString("bid"));
                    mBook.setBitmap(jsonbooks.optJSONObject(i).optString("large_image"));
                    mBook.setTitle(jsonbooks.optJSONObject(i).optString("title"));
                    mBook.setType(0);
                    adapter.mItems.add(mBook);
                }
                // The list is redrawn once, after every book has been added.
                adapter.notifyDataSetChanged();
                dismissProgress();
            }

            @Override
            public void onFail(int code) {
                // On failure the rows already shown stay in place, and a short toast shows the
                // error text with the numeric code.
                dismissProgress();
                String errMessage = getString(R.string.error_promotion_book) + " ("
                        + String.valueOf(code) + ")";
                showToast(getMyActivity(), errMessage, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Static and public, so it holds no reference to this activity and can be built from any
     * Context. mItems is public and is edited directly by callers, who must call
     * notifyDataSetChanged afterwards.
     */
    public static class BookItemAdapter extends BaseAdapter{
        public ArrayList<Book> mItems ;
        private Context mContext;
        private Integer layoutResID;

       public  BookItemAdapter(Context context, ArrayList<Book> items, Integer layoutResID){
            super();
            mContext = context;
            mItems = items;
            this.layoutResID = layoutResID;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item gets id 0, so rows can be told apart only by position.
            return 0;
        }

        private class ViewHolder{
            private ImageView icon;
            private TextView name;
            private TextView author;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row view is inflated only when none is recycled; the holder keeps its three child
            // views so later binds skip findViewById.
            if (convertView == null){
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutResID, null);
                holder.icon = (ImageView)convertView.findViewById(R.id.iv_search_icon);
                holder.name = (TextView)convertView.findViewById(R.id.tv_search_item_title);
                holder.author = (TextView)convertView.findViewById(R.id.tv_search_item_author);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }
            Book book = mItems.get(position);
            ImageLoader.getInstance().displayImage(book.getBitmap(), holder.icon, ApplicationTemplate.getBookImageDisplayImageOptions());
            holder.name.setText(book.getTitle());
            // Only the listview_searchbook layout gets the multi-line author, publisher, date and
            // price text; with any other layout the author view keeps whatever text it was
            // inflated with.
            if (layoutResID == R.layout.listview_searchbook) {
                holder.author.setText("作者：" + book.getAuthor() + "\n出版商：" + book.getPublisher() + "\n出版日期：" + book.getPublishDate() + "\n价格：" + book.getPrice() + "元");
            }
            return convertView;
        }
    }

}
