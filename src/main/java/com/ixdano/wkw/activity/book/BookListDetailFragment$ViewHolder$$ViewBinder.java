/*
 * Fills the four ViewHolder fields of one book list row from its inflated view, each looked up as
 * a required view and cast to the field's type, and unbind sets the same four fields back to null.
 */
package com.ixdano.wkw.activity.book;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixdano.wkw.R;

public class BookListDetailFragment$ViewHolder$$ViewBinder<T extends com.ixdano.wkw.activity.book.BookListDetailFragment.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name passed with each lookup is only the label for a lookup error; ivIcon
    // and tvName map to ids whose names differ from the fields.
    view = finder.findRequiredView(source, R.id.iv_search_icon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.iv_search_icon, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.tv_search_item_author, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_search_item_author, "field 'tvName'");
    // R.id.root is the row's outer layout, which the adapter later uses as the click target for
    // the whole row.
    view = finder.findRequiredView(source, R.id.root, "field 'layout'");
    target.layout = finder.castView(view, R.id.root, "field 'layout'");
    view = finder.findRequiredView(source, R.id.iv_list, "field 'iv_list'");
    target.iv_list = finder.castView(view, R.id.iv_list, "field 'iv_list'");
  }

  @Override public void unbind(T target) {
    target.ivIcon = null;
    target.tvName = null;
    target.layout = null;
    target.iv_list = null;
  }
}
