/*
 * Looks up the list view and the empty-state text view by id in an AppListFragment's inflated
 * layout, fails with the field name if either id is absent, and casts each into its field; unbind
 * clears both references.
 */
package com.ixdano.wkw.activity.book;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixdano.wkw.R;

public class AppListFragment$$ViewBinder<T extends AppListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.tv_empty, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, R.id.tv_empty, "field 'tvEmpty'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.tvEmpty = null;
  }
}
