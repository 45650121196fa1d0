/*
 * Binds the six row views of a target list item into the holder's fields, and clears them again.
 * bind looks each view up by id in the given source and casts it to the field's type. unbind sets
 * the same fields back to null.
 */
package com.ixdano.wkw.activity.book;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gc.materialdesign.views.ButtonRectangle;
import com.ixdano.wkw.R;
import com.ixdano.wkw.utils.mywidget.RoundProgressBar;

/**
 * Receives its target holder from ButterKnife.bind, which the holder's constructor calls on the
 * inflated row view.
 */
public class TargetListFragment$ViewHolder$$ViewBinder<T extends TargetListFragment.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is missing from the row layout, so the layout must contain
   * all six ids. The quoted field names appear only in those error messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.round_progressbar, "field 'roundProgressbar'");
    target.roundProgressbar = finder.castView(view, R.id.round_progressbar, "field 'roundProgressbar'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.tv_count, "field 'tvCount'");
    target.tvCount = finder.castView(view, R.id.tv_count, "field 'tvCount'");
    view = finder.findRequiredView(source, R.id.tv_checkin_number, "field 'tvCheckinNumber'");
    target.tvCheckinNumber = finder.castView(view, R.id.tv_checkin_number, "field 'tvCheckinNumber'");
    view = finder.findRequiredView(source, R.id.delete_button, "field 'deleteButton'");
    target.deleteButton = finder.castView(view, R.id.delete_button, "field 'deleteButton'");
  }

  /**
   * Drops the references to the row views so a holder does not keep its views alive.
   */
  @Override public void unbind(T target) {
    target.roundProgressbar = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.tvCount = null;
    target.tvCheckinNumber = null;
    target.deleteButton = null;
  }
}
