/*
 * Binds SampleListFragment's tagflow field to the required view with id tagflow, cast to
 * TagFlowLayout; unbind clears it to null.
 */
package com.ixdano.wkw.activity.test;

import android.view.View;

import butterknife.ButterKnife;

import cn.hzhang.tagflowlayout_lib.TagFlowLayout;

import com.ixdano.wkw.R;

public class SampleListFragment$$ViewBinder<T extends com.ixdano.wkw.activity.test.SampleListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tagflow, "field 'tagflow'");
    target.tagflow = (TagFlowLayout) finder.castView(view, R.id.tagflow, "field 'tagflow'");
  }

  /**
   * Leaves tagflow null, so it must not be used after unbinding.
   */
  @Override public void unbind(T target) {
    target.tagflow = null;
  }
}
