/*
 * Binds eleven views from the fragment's layout into its annotated fields and clears them again.
 * `bind` resolves each id through the finder, then casts the view to the field's declared type
 * before assigning it. `unbind` nulls the same eleven fields, so the fragment holds no view
 * references after teardown. The fields must be bound before any fragment code touches them and
 * must not be used after `unbind`.
 */
package com.ixdano.wkw.activity.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ixdano.wkw.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class GroupInformationFragment$$ViewBinder<T extends GroupInformationFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls does the same two steps. `findRequiredView` looks up the id in `source` and
   * fails, using the quoted field name in its message, when the view is absent. `castView` then
   * checks and converts it to the field type. Order does not matter between pairs, but all eleven
   * must succeed before the fragment reads any of them.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // `recyclerView` is bound first only by declaration order; the header and refresh layout below
    // are independent lookups.
    view = (View) finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = (View) finder.findRequiredView(source, R.id.recyclerViewHeader, "field 'recyclerviewheader'");
    target.recyclerviewheader = (RecyclerViewHeader) finder.castView(view, R.id.recyclerViewHeader, "field 'recyclerviewheader'");
    view = (View) finder.findRequiredView(source, R.id.swipyrefreshlayout, "field 'mSwipyRefreshLayout'");
    target.mSwipyRefreshLayout = (SwipyRefreshLayout) finder.castView(view, R.id.swipyrefreshlayout, "field 'mSwipyRefreshLayout'");
    view = (View) finder.findRequiredView(source, R.id.ivBackground, "field 'ivBackground'");
    target.ivBackground = (ImageView) finder.castView(view, R.id.ivBackground, "field 'ivBackground'");
    view = (View) finder.findRequiredView(source, R.id.iv_group, "field 'ivGroup'");
    target.ivGroup = (CircleImageView) finder.castView(view, R.id.iv_group, "field 'ivGroup'");
    view = (View) finder.findRequiredView(source, R.id.tv_group_detail, "field 'tvGroupDetail'");
    target.tvGroupDetail = (TextView) finder.castView(view, R.id.tv_group_detail, "field 'tvGroupDetail'");
    view = (View) finder.findRequiredView(source, R.id.scroll_view_head, "field 'scrollViewHead'");
    target.scrollViewHead = (RelativeLayout) finder.castView(view, R.id.scroll_view_head, "field 'scrollViewHead'");
    view = (View) finder.findRequiredView(source, R.id.tv_group_desc, "field 'tvGroupDesc'");
    target.tvGroupDesc = (TextView) finder.castView(view, R.id.tv_group_desc, "field 'tvGroupDesc'");
    view = (View) finder.findRequiredView(source, R.id.iv_icon_master, "field 'ivIconMaster'");
    target.ivIconMaster = (CircleImageView) finder.castView(view, R.id.iv_icon_master, "field 'ivIconMaster'");
    view = (View) finder.findRequiredView(source, R.id.tv_group_master, "field 'tvGroupMaster'");
    target.tvGroupMaster = (TextView) finder.castView(view, R.id.tv_group_master, "field 'tvGroupMaster'");
    view = (View) finder.findRequiredView(source, R.id.tv_group_size, "field 'tvGroupSize'");
    target.tvGroupSize = (TextView) finder.castView(view, R.id.tv_group_size, "field 'tvGroupSize'");
  }

  /**
   * Mirrors `bind` field for field. Any field added to `bind` must also be nulled here, or the
   * fragment keeps a stale view after its layout is destroyed.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.recyclerviewheader = null;
    target.mSwipyRefreshLayout = null;
    target.ivBackground = null;
    target.ivGroup = null;
    target.tvGroupDetail = null;
    target.scrollViewHead = null;
    target.tvGroupDesc = null;
    target.ivIconMaster = null;
    target.tvGroupMaster = null;
    target.tvGroupSize = null;
  }
}
