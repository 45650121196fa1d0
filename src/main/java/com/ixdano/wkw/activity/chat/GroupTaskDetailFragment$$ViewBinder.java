/*
 * Connects the fragment's listView field to the view with id listView found in the source when
 * bound, failing if that view is absent, and sets the field back to null on unbind.
 */
package com.ixdano.wkw.activity.chat;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.ixdano.wkw.R;

public class GroupTaskDetailFragment$$ViewBinder<T extends GroupTaskDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}
