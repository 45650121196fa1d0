/*
 * Fills one list row's holder: finds the icon, name, row layout and iv_hot views under the row's
 * root by id and casts each into its field, naming the field in the error if an id is missing.
 */
package com.ixdano.wkw.activity.book;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixdano.wkw.R;

public class AppListFragment$ViewHolder$$ViewBinder<T extends AppListFragment.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.iv_icon, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.ll_item, "field 'layout'");
    target.layout = finder.castView(view, R.id.ll_item, "field 'layout'");
    view = finder.findRequiredView(source, R.id.iv_hot, "field 'iv_hot'");
    target.iv_hot = finder.castView(view, R.id.iv_hot, "field 'iv_hot'");
  }

  /**
   * Clears all four view fields so the holder no longer refers to the row's views.
   */
  @Override public void unbind(T target) {
    target.ivIcon = null;
    target.tvName = null;
    target.layout = null;
    target.iv_hot = null;
  }
}
