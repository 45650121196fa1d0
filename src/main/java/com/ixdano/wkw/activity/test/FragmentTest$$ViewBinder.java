/*
 * Binds FragmentTest's group, imageView and viewPager fields to the views with ids group,
 * id_tab_line_iv and viewPager. Each view goes through the finder's required lookup and cast, with
 * the field name as the error description. Unbind sets the three fields back to null.
 */
package com.ixdano.wkw.activity.test;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.ixdano.wkw.R;
import com.ixdano.wkw.utils.mywidget.MyViewPager;

public class FragmentTest$$ViewBinder<T extends com.ixdano.wkw.activity.test.FragmentTest> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.group, "field 'group'");
    target.group = finder.castView(view, R.id.group, "field 'group'");
    view = finder.findRequiredView(source, R.id.id_tab_line_iv, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.id_tab_line_iv, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
  }

  /**
   * Called through ButterKnife.unbind, as FragmentTest.onDestroyView does.
   */
  @Override public void unbind(T target) {
    target.group = null;
    target.imageView = null;
    target.viewPager = null;
  }
}
