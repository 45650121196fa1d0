/*
 * Binds FragmentSplash02's three image views through ButterKnife's ViewBinder: bind finds each
 * required id in the source and casts it to ImageView, and unbind nulls the three fields.
 */
package com.ixdano.wkw.activity.login;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ixdano.wkw.R;

public class FragmentSplash02$$ViewBinder<T extends FragmentSplash02> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_splash_02_02, "field 'ivSplash02'");
    target.ivSplash02 = (ImageView) finder.castView(view, R.id.iv_splash_02_02, "field 'ivSplash02'");
    view = finder.findRequiredView(source, R.id.iv_splash_02_01, "field 'ivSplash01'");
    target.ivSplash01 = (ImageView) finder.castView(view, R.id.iv_splash_02_01, "field 'ivSplash01'");
    // The tv_splash02_top_left id is cast to ImageView, so the view in the layout must be an image
    // view or binding fails.
    view = finder.findRequiredView(source, R.id.tv_splash02_top_left, "field 'ivSplash02TopLeft'");
    target.ivSplash02TopLeft = (ImageView) finder.castView(view, R.id.tv_splash02_top_left, "field 'ivSplash02TopLeft'");
  }

  @Override public void unbind(T target) {
    target.ivSplash02 = null;
    target.ivSplash01 = null;
    target.ivSplash02TopLeft = null;
  }
}
