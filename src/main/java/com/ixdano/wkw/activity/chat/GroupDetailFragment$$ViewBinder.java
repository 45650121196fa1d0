/*
 * Binds the fragment's six view fields to views in its layout and clears them again: bind finds
 * each view by resource id and casts it to the field's type, and unbind sets the same six fields
 * back to null.
 */
package com.ixdano.wkw.activity.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.ixdano.wkw.R;

// Generated code from Butter Knife. Do not modify!
public class GroupDetailFragment$$ViewBinder<T extends GroupDetailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout missing any of these ids fails here, naming the quoted
   * field, before the fragment can touch a null view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.one, "field 'btnOne'");
    target.btnOne = finder.castView(view, R.id.one, "field 'btnOne'");
    view = finder.findRequiredView(source, R.id.two, "field 'btnTwo'");
    target.btnTwo = finder.castView(view, R.id.two, "field 'btnTwo'");
    view = finder.findRequiredView(source, R.id.three, "field 'btnThree'");
    target.btnThree = finder.castView(view, R.id.three, "field 'btnThree'");
    view = finder.findRequiredView(source, R.id.four, "field 'btnFour'");
    target.btnFour = finder.castView(view, R.id.four, "field 'btnFour'");
    view = finder.findRequiredView(source, R.id.group, "field 'group'");
    target.group = finder.castView(view, R.id.group, "field 'group'");
    view = finder.findRequiredView(source, R.id.id_tab_line_iv, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.id_tab_line_iv, "field 'imageView'");
  }

  /**
   * Reached through ButterKnife.unbind in the fragment's onDestroyView, so these fields stop
   * pointing at the destroyed views.
   */
  @Override public void unbind(T target) {
    target.btnOne = null;
    target.btnTwo = null;
    target.btnThree = null;
    target.btnFour = null;
    target.group = null;
    target.imageView = null;
  }
}
