/*
 * Fills a GroupTaskFragment.ViewHolder from one list row by looking up nine ids in source and
 * casting each to its field's type: TextView, ImageView or LinearLayout. The ViewHolder
 * constructor reaches this through ButterKnife.bind, so getView always receives a holder with
 * every field set. A missing id or a wrong type makes findRequiredView or castView fail, and the
 * field name in the message shows which one. unbind clears the same nine fields.
 */
package com.ixdano.wkw.activity.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixdano.wkw.R;

public class GroupTaskFragment$ViewHolder$$ViewBinder<T extends GroupTaskFragment.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookup order does not matter, because each pair of lines handles one field on its own.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_task_title, "field 'tvTaskTitle'");
    target.tvTaskTitle = (TextView) finder.castView(view, R.id.tv_task_title, "field 'tvTaskTitle'");
    view = (View) finder.findRequiredView(source, R.id.tv_task_name, "field 'tvTaskName'");
    target.tvTaskName = (TextView) finder.castView(view, R.id.tv_task_name, "field 'tvTaskName'");
    view = (View) finder.findRequiredView(source, R.id.tv_task_desc, "field 'tvTaskDesc'");
    target.tvTaskDesc = (TextView) finder.castView(view, R.id.tv_task_desc, "field 'tvTaskDesc'");
    view = (View) finder.findRequiredView(source, R.id.tv_locked, "field 'tvLocked'");
    target.tvLocked = (TextView) finder.castView(view, R.id.tv_locked, "field 'tvLocked'");
    view = (View) finder.findRequiredView(source, R.id.tv_locked_desc, "field 'tvLockedDesc'");
    target.tvLockedDesc = (TextView) finder.castView(view, R.id.tv_locked_desc, "field 'tvLockedDesc'");
    view = (View) finder.findRequiredView(source, R.id.tv_task_process, "field 'tvTaskProcess'");
    target.tvTaskProcess = (TextView) finder.castView(view, R.id.tv_task_process, "field 'tvTaskProcess'");
    view = (View) finder.findRequiredView(source, R.id.iv_finish, "field 'ivFinish'");
    target.ivFinish = (ImageView) finder.castView(view, R.id.iv_finish, "field 'ivFinish'");
    view = (View) finder.findRequiredView(source, R.id.iv_locked, "field 'ivLocked'");
    target.ivLocked = (ImageView) finder.castView(view, R.id.iv_locked, "field 'ivLocked'");
    view = (View) finder.findRequiredView(source, R.id.ll_task_click, "field 'llTaskClick'");
    target.llTaskClick = (LinearLayout) finder.castView(view, R.id.ll_task_click, "field 'llTaskClick'");
  }

  /**
   * Nulling the fields lets the row's views be released while the holder object itself lives on.
   */
  @Override public void unbind(T target) {
    target.tvTaskTitle = null;
    target.tvTaskName = null;
    target.tvTaskDesc = null;
    target.tvLocked = null;
    target.tvLockedDesc = null;
    target.tvTaskProcess = null;
    target.ivFinish = null;
    target.ivLocked = null;
    target.llTaskClick = null;
  }
}
