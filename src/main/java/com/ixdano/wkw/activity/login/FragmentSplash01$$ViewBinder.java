/*
 * Binds FragmentSplash01's seven view fields through ButterKnife's ViewBinder: bind finds each
 * required id in the source and casts it to the field's declared type, and unbind nulls the same
 * seven fields.
 */
package com.ixdano.wkw.activity.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixdano.wkw.R;

public class FragmentSplash01$$ViewBinder<T extends FragmentSplash01> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Field and id names differ: ivSplash01 maps to iv_splash_01_01, and so on. The quoted string
    // is the field description reported if the id is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.iv_splash_01_01, "field 'ivSplash01'");
    target.ivSplash01 = (ImageView) finder.castView(view, R.id.iv_splash_01_01, "field 'ivSplash01'");
    view = finder.findRequiredView(source, R.id.iv_splash_01_02, "field 'ivSplash02'");
    target.ivSplash02 = (ImageView) finder.castView(view, R.id.iv_splash_01_02, "field 'ivSplash02'");
    view = finder.findRequiredView(source, R.id.iv_splash_01_03, "field 'ivSplash03'");
    target.ivSplash03 = (ImageView) finder.castView(view, R.id.iv_splash_01_03, "field 'ivSplash03'");
    view = finder.findRequiredView(source, R.id.splash01, "field 'splash01'");
    target.splash01 = (LinearLayout) finder.castView(view, R.id.splash01, "field 'splash01'");
    view = finder.findRequiredView(source, R.id.tv_splash01_top, "field 'tvSplash01Top'");
    target.tvSplash01Top = (TextView) finder.castView(view, R.id.tv_splash01_top, "field 'tvSplash01Top'");
    view = finder.findRequiredView(source, R.id.tv_splash01_top_left, "field 'tvSplash01TopLeft'");
    // This tv_ id is cast to ImageView, not TextView, so the view type in the layout and this cast
    // must change together or castView fails at bind time.
    target.tvSplash01TopLeft = (ImageView) finder.castView(view, R.id.tv_splash01_top_left, "field 'tvSplash01TopLeft'");
    view = finder.findRequiredView(source, R.id.tv_splash01_Bottom, "field 'tvSplash01Bottom'");
    target.tvSplash01Bottom = (TextView) finder.castView(view, R.id.tv_splash01_Bottom, "field 'tvSplash01Bottom'");
  }

  /**
   * Lists every field that bind set, so the fragment keeps no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.ivSplash01 = null;
    target.ivSplash02 = null;
    target.ivSplash03 = null;
    target.splash01 = null;
    target.tvSplash01Top = null;
    target.tvSplash01TopLeft = null;
    target.tvSplash01Bottom = null;
  }
}
