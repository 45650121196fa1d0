/*
 * A ButterKnife binder for list rows that finds the icon, the name text and the clickable row
 * layout by id and assigns them to the ViewHolder's fields; it runs when the ViewHolder
 * constructor calls ButterKnife.bind. Each lookup is required, so a row layout without one of
 * these ids fails during binding. unbind sets all three fields back to null.
 */
package com.ixdano.wkw.activity.book;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixdano.wkw.R;
import com.ixdano.wkw.utils.mywidget.RoundAngleImageView;

public class AppListDetailFragment$ViewHolder$$ViewBinder<T extends AppListDetailFragment.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.iv_icon, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.ll_item, "field 'layout'");
    target.layout = finder.castView(view, R.id.ll_item, "field 'layout'");
  }

  @Override public void unbind(T target) {
    target.ivIcon = null;
    target.tvName = null;
    target.layout = null;
  }
}
