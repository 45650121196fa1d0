/*
 * Looks up the task list screen's four views by id in source and stores them in
 * GroupTaskFragment's listView, tvCountPerson, btnInvate and llTips fields, and unbind clears the
 * same four fields. findRequiredView fails if an id is absent and castView checks the type, so the
 * layout must hold all four views with matching types.
 */
package com.ixdano.wkw.activity.chat;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gc.materialdesign.views.ButtonRectangle;
import com.ixdano.wkw.R;

public class GroupTaskFragment$$ViewBinder<T extends GroupTaskFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) finder.castView(view, R.id.listView, "field 'listView'");
    view = (View) finder.findRequiredView(source, R.id.tv_count_person, "field 'tvCountPerson'");
    target.tvCountPerson = (TextView) finder.castView(view, R.id.tv_count_person, "field 'tvCountPerson'");
    view = (View) finder.findRequiredView(source, R.id.btn_invate, "field 'btnInvate'");
    target.btnInvate = (ButtonRectangle) finder.castView(view, R.id.btn_invate, "field 'btnInvate'");
    view = (View) finder.findRequiredView(source, R.id.ll_tips, "field 'llTips'");
    target.llTips = (LinearLayout) finder.castView(view, R.id.ll_tips, "field 'llTips'");
  }

  /**
   * Nulls the four fields so the fragment no longer holds these views once they are gone.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.tvCountPerson = null;
    target.btnInvate = null;
    target.llTips = null;
  }
}
