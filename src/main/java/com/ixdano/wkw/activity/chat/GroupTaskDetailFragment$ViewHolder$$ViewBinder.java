/*
 * Fills the row holder's fields with the views of one group task detail list item. Each field is
 * looked up by its resource id and cast to the field's declared type. Two fields use custom
 * widgets: ftTitle is a FlowTitle and tvContent is a TextViewFixTouchConsume. bind runs once per
 * holder, from the ViewHolder constructor's ButterKnife.bind call. unbind reverses it by clearing
 * every field it set.
 */
package com.ixdano.wkw.activity.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixdano.wkw.R;
import com.ixdano.wkw.utils.mywidget.FlowTitle;
import com.ixdano.wkw.utils.mywidget.TextViewFixTouchConsume;

public class GroupTaskDetailFragment$ViewHolder$$ViewBinder<T extends GroupTaskDetailFragment.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so a layout without one of these ids makes binding
   * fail and does not leave a null field. The quoted text names the field in that error. castView
   * then checks that the found view fits the field type; this matters here because tvContent must
   * be the touch-consuming text view subclass rather than a plain TextView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_task_name, "field 'tvTaskName'");
    target.tvTaskName = finder.castView(view, R.id.tv_task_name, "field 'tvTaskName'");
    view = finder.findRequiredView(source, R.id.tv_task_title, "field 'tvTaskTitle'");
    target.tvTaskTitle = finder.castView(view, R.id.tv_task_title, "field 'tvTaskTitle'");
    // ftTitle is typed as FlowTitle, so the layout must declare a FlowTitle under this id or the
    // cast fails.
    view = finder.findRequiredView(source, R.id.ft_title, "field 'ftTitle'");
    target.ftTitle = finder.castView(view, R.id.ft_title, "field 'ftTitle'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_task_process, "field 'tvTaskProcess'");
    target.tvTaskProcess = finder.castView(view, R.id.tv_task_process, "field 'tvTaskProcess'");
    view = finder.findRequiredView(source, R.id.iv_finish, "field 'ivFinish'");
    target.ivFinish = finder.castView(view, R.id.iv_finish, "field 'ivFinish'");
    view = finder.findRequiredView(source, R.id.iv_locked, "field 'ivLocked'");
    target.ivLocked = finder.castView(view, R.id.iv_locked, "field 'ivLocked'");
    view = finder.findRequiredView(source, R.id.ll_task_click, "field 'llTaskClick'");
    target.llTaskClick = finder.castView(view, R.id.ll_task_click, "field 'llTaskClick'");
    view = finder.findRequiredView(source, R.id.iv_done, "field 'ivDone'");
    target.ivDone = finder.castView(view, R.id.iv_done, "field 'ivDone'");
    view = finder.findRequiredView(source, R.id.tv_locked, "field 'tvLocked'");
    target.tvLocked = finder.castView(view, R.id.tv_locked, "field 'tvLocked'");
    view = finder.findRequiredView(source, R.id.iv_undone, "field 'ivUndone'");
    target.ivUndone = finder.castView(view, R.id.iv_undone, "field 'ivUndone'");
    view = finder.findRequiredView(source, R.id.rl_left, "field 'rlLeft'");
    target.rlLeft = finder.castView(view, R.id.rl_left, "field 'rlLeft'");
    view = finder.findRequiredView(source, R.id.rl_unlocked, "field 'rlUnlocked'");
    target.rlUnlocked = finder.castView(view, R.id.rl_unlocked, "field 'rlUnlocked'");
    view = finder.findRequiredView(source, R.id.rl_locked, "field 'rlLocked'");
    target.rlLocked = finder.castView(view, R.id.rl_locked, "field 'rlLocked'");
    view = finder.findRequiredView(source, R.id.tv_top, "field 'tvTop'");
    target.tvTop = finder.castView(view, R.id.tv_top, "field 'tvTop'");
    view = finder.findRequiredView(source, R.id.ll_show_top, "field 'llShowTop'");
    target.llShowTop = finder.castView(view, R.id.ll_show_top, "field 'llShowTop'");
    // Bound into the field named expandableTextView, although the holder declares it as a plain
    // TextView, so any TextView under this id is accepted.
    view = finder.findRequiredView(source, R.id.expand_text_view, "field 'expandableTextView'");
    target.expandableTextView = finder.castView(view, R.id.expand_text_view, "field 'expandableTextView'");
    view = finder.findRequiredView(source, R.id.tv_more, "field 'tvMore'");
    target.tvMore = finder.castView(view, R.id.tv_more, "field 'tvMore'");
    view = finder.findRequiredView(source, R.id.ll_show, "field 'llShow'");
    target.llShow = finder.castView(view, R.id.ll_show, "field 'llShow'");
    view = finder.findRequiredView(source, R.id.tv_book_name, "field 'tvBookName'");
    target.tvBookName = finder.castView(view, R.id.tv_book_name, "field 'tvBookName'");
    view = finder.findRequiredView(source, R.id.iv_book_icon, "field 'ivBookIcon'");
    target.ivBookIcon = finder.castView(view, R.id.iv_book_icon, "field 'ivBookIcon'");
    // The cast here succeeds only if the layout uses TextViewFixTouchConsume for tv_content, which
    // getView relies on when it sets that widget's link movement method.
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.tv_more_up, "field 'tvMoreUp'");
    target.tvMoreUp = finder.castView(view, R.id.tv_more_up, "field 'tvMoreUp'");
    view = finder.findRequiredView(source, R.id.tv_chick, "field 'tvChick'");
    target.tvChick = finder.castView(view, R.id.tv_chick, "field 'tvChick'");
  }

  /**
   * Clears the same 24 fields that bind set, so a holder that outlives its row view does not keep
   * that view tree reachable.
   */
  @Override public void unbind(T target) {
    target.tvTaskName = null;
    target.tvTaskTitle = null;
    target.ftTitle = null;
    target.tvName = null;
    target.tvTaskProcess = null;
    target.ivFinish = null;
    target.ivLocked = null;
    target.llTaskClick = null;
    target.ivDone = null;
    target.tvLocked = null;
    target.ivUndone = null;
    target.rlLeft = null;
    target.rlUnlocked = null;
    target.rlLocked = null;
    target.tvTop = null;
    target.llShowTop = null;
    target.expandableTextView = null;
    target.tvMore = null;
    target.llShow = null;
    target.tvBookName = null;
    target.ivBookIcon = null;
    target.tvContent = null;
    target.tvMoreUp = null;
    target.tvChick = null;
  }
}
