/*
 * A ButterKnife binder that finds the list view by id in the fragment's view and stores it in the
 * fragment's listView field; unbind sets the field back to null. findRequiredView fails with an
 * error naming the field when the id is missing from the layout.
 */
package com.ixdano.wkw.activity.book;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.ixdano.wkw.R;

public class AppListDetailFragment$$ViewBinder<T extends AppListDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}
