/*
 * A cardslib card for one book. When its inner views are set up, it loads the cover through the
 * shared ImageLoader and fills in the title, plus author, publisher, date and price on the search
 * layout. Tapping it opens BookInfoActivity, with extras chosen by the layout resource the card
 * was built with. setMBook must be called before either, because both read mBook.
 */
package com.ixdano.wkw.utils.mywidget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BookInfoActivity;
import com.ixdano.wkw.application.ApplicationTemplate;
import com.ixdano.wkw.model.Book;

import it.gmariotti.cardslib.library.internal.Card;

public class SearchBookCard extends Card {
    private ImageView icon;
    private TextView name;
    private TextView author;
    private Book mBook;

    public void setMBook(Book mBook) {
        this.mBook = mBook;
    }

    public Book getMBook() {
        return mBook;
    }

    private Integer resID;

    public SearchBookCard(Context context, Integer resID) {
        super(context, resID);
        // mContext is inherited from Card; the click listener uses it to start the activity.
        this.mContext = context;
        this.resID = resID;

        init();
    }

    private void init() {
        //listener
        setOnClickListener(new OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                Intent intent = new Intent(mContext, BookInfoActivity.class);
                Bundle mBundle = new Bundle();
                // resID is an Integer, so this comparison unboxes it and compares values. The
                // search layout passes the whole Book and its Douban JSON; other layouts pass only
                // its id, with detail set to "1".
                if(resID == R.layout.listview_searchbook) {
                    mBundle.putParcelable("book", mBook);
                    mBundle.putInt("search", 1);
                    mBundle.putString("douban", mBook.getDoubanJson());
                }
                else {
                    mBundle.putString("detail", "1");
                    mBundle.putString("isbn", "");
                    mBundle.putLong("bookid", Long.valueOf(mBook.getId()));
                }
                mBundle.putInt("otype", 1);
                intent.putExtras(mBundle);
                mContext.startActivity(intent);
            }
        });
    }


    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        icon = (ImageView)parent.findViewById(R.id.iv_search_icon);
        name = (TextView)parent.findViewById(R.id.tv_search_item_title);
        author = (TextView)parent.findViewById(R.id.tv_search_item_author);

        ImageLoader.getInstance().displayImage(mBook.getBitmap(), icon, ApplicationTemplate.getBookImageDisplayImageOptions());
        name.setText(mBook.getTitle());
        if(resID == R.layout.listview_searchbook)
            author.setText("作者：" + mBook.getAuthor() + "\n出版商：" + mBook.getPublisher() + "\n出版日期：" + mBook.getPublishDate() + "\n价格：" + mBook.getPrice() + "元");
    }
}
