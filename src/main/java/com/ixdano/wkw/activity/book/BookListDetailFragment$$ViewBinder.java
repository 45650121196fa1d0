/*
 * Binds the fragment's listView field to the view with id listView when bind runs, and sets it
 * back to null in unbind; the required lookup means the layout must contain that id.
 */
package com.ixdano.wkw.activity.book;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.ixdano.wkw.R;

public class BookListDetailFragment$$ViewBinder<T extends com.ixdano.wkw.activity.book.BookListDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}
