/*
 * Binds ActivitySplash's pager and page indicator through ButterKnife's ViewBinder: bind finds
 * each required id in the source view and casts it to the field's declared type, and unbind clears
 * both fields again.
 */
package com.ixdano.wkw.activity.login;

import android.view.View;

import butterknife.ButterKnife;

import com.ixdano.wkw.R;
import com.ixdano.wkw.utils.mywidget.CirclePageIndicator;
import com.ixdano.wkw.utils.mywidget.MyViewPager;

public class ActivitySplash$$ViewBinder<T extends ActivitySplash> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field in the error raised when the id is absent or the view
    // has another type.
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = (MyViewPager) finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = (CirclePageIndicator) finder.castView(view, R.id.indicator, "field 'indicator'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
    target.indicator = null;
  }
}
