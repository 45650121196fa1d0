/*
 * Binds the views of a TargetTimeLineDetail layout to the target's fields and routes the taps on
 * its twelve action buttons to a single Click method. bind looks up each view by resource id
 * through the supplied Finder, casts it to the field's declared type and stores it on the target.
 * For each button it also installs a debouncing click listener that forwards the tapped view to
 * target.Click. unbind later nulls the same fields. bind must run before the target reads any of
 * these fields, and unbind only after the views are no longer needed.
 */
package com.ixdano.wkw.activity.book;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixdano.wkw.R;

/**
 * Generic over T so that a subclass of TargetTimeLineDetail can reuse this binder; every field
 * written here must stay reachable from the target's type. The class keeps no state of its own,
 * and all results are stored on the target passed in.
 */
public class TargetTimeLineDetail$$ViewBinder<T extends com.ixdano.wkw.activity.book.TargetTimeLineDetail> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch reference is reused for every lookup. Each listener is attached to whatever view
    // holds at that moment, so a listener must be set before the next lookup overwrites it.
    View view;
    // The quoted description is only used in the exception message when the id is absent or the
    // view has the wrong type, for example "field 'ivBookIcon'". It does not change which view is
    // found.
    view = finder.findRequiredView(source, R.id.iv_book_icon, "field 'ivBookIcon'");
    target.ivBookIcon = finder.castView(view, R.id.iv_book_icon, "field 'ivBookIcon'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    // The description names both the field and the Click method because this one lookup serves
    // both. A failure message therefore points at both bindings.
    view = finder.findRequiredView(source, R.id.button_delbook, "field 'buttonDelbook' and method 'Click'");
    target.buttonDelbook = finder.castView(view, R.id.button_delbook, "field 'buttonDelbook'");
    // The listener is set on the found view itself, which is the same object just stored in
    // buttonDelbook. DebouncingOnClickListener keeps an enabled flag shared by all of its
    // instances and re-enables it on the view's next posted message. A second tap arriving before
    // then, on this or any other bound button, is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // Every button forwards to the same target.Click and passes the tapped view. Click must
        // therefore tell the buttons apart itself, for example by the view's id, because nothing
        // here tags which button fired.
        target.Click(p0);
      }
    });
    // The book block's add button is bound the same way as its delete button just above, with its
    // own listener instance feeding the same Click.
    view = finder.findRequiredView(source, R.id.button_addbook, "field 'buttonAddbook' and method 'Click'");
    target.buttonAddbook = finder.castView(view, R.id.button_addbook, "field 'buttonAddbook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.Click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_author, "field 'tvAuthor'");
    target.tvAuthor = finder.castView(view, R.id.tv_author, "field 'tvAuthor'");
    view = finder.findRequiredView(source, R.id.tv_publisher_date, "field 'tvPublisherDate'");
    target.tvPublisherDate = finder.castView(view, R.id.tv_publisher_date, "field 'tvPublisherDate'");
    view = finder.findRequiredView(source, R.id.tv_page_size, "field 'tvPageSize'");
    target.tvPageSize = finder.castView(view, R.id.tv_page_size, "field 'tvPageSize'");
    view = finder.findRequiredView(source, R.id.tv_book_publicer, "field 'tvBookPublicer'");
    target.tvBookPublicer = finder.castView(view, R.id.tv_book_publicer, "field 'tvBookPublicer'");
    view = finder.findRequiredView(source, R.id.tv_isbn, "field 'tvIsbn'");
    target.tvIsbn = finder.castView(view, R.id.tv_isbn, "field 'tvIsbn'");
    view = finder.findRequiredView(source, R.id.tv_price, "field 'tvPrice'");
    target.tvPrice = finder.castView(view, R.id.tv_price, "field 'tvPrice'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    // llBook is the container of the book section; the app, group, net-resource and net-course
    // sections below each end with a matching container (llApp, llGroup, llNetres, llNetcourse).
    view = finder.findRequiredView(source, R.id.ll_book, "field 'llBook'");
    target.llBook = finder.castView(view, R.id.ll_book, "field 'llBook'");
    view = finder.findRequiredView(source, R.id.iv_app_icon, "field 'ivAppIcon'");
    target.ivAppIcon = finder.castView(view, R.id.iv_app_icon, "field 'ivAppIcon'");
    view = finder.findRequiredView(source, R.id.tv_app_title, "field 'tvAppTitle'");
    target.tvAppTitle = finder.castView(view, R.id.tv_app_title, "field 'tvAppTitle'");
    // The app, group, net-resource and net-course sections repeat the book section's pattern of an
    // icon, a title, and a delete and add button pair, each pair wired to Click.
    view = finder.findRequiredView(source, R.id.button_app_delbook, "field 'buttonAppDelbook' and method 'Click'");
    target.buttonAppDelbook = finder.castView(view, R.id.button_app_delbook, "field 'buttonAppDelbook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.Click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.button_app_addbook, "field 'buttonAppAddbook' and method 'Click'");
    target.buttonAppAddbook = finder.castView(view, R.id.button_app_addbook, "field 'buttonAppAddbook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.Click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_download, "field 'tvDownload'");
    target.tvDownload = finder.castView(view, R.id.tv_download, "field 'tvDownload'");
    view = finder.findRequiredView(source, R.id.tv_app_content, "field 'tvAppContent'");
    target.tvAppContent = finder.castView(view, R.id.tv_app_content, "field 'tvAppContent'");
    view = finder.findRequiredView(source, R.id.ll_app, "field 'llApp'");
    target.llApp = finder.castView(view, R.id.ll_app, "field 'llApp'");
    view = finder.findRequiredView(source, R.id.iv_group_icon, "field 'ivGroupIcon'");
    target.ivGroupIcon = finder.castView(view, R.id.iv_group_icon, "field 'ivGroupIcon'");
    view = finder.findRequiredView(source, R.id.tv_group_title, "field 'tvGroupTitle'");
    target.tvGroupTitle = finder.castView(view, R.id.tv_group_title, "field 'tvGroupTitle'");
    view = finder.findRequiredView(source, R.id.button_group_delbook, "field 'buttonGroupDelbook' and method 'Click'");
    target.buttonGroupDelbook = finder.castView(view, R.id.button_group_delbook, "field 'buttonGroupDelbook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.Click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.button_group_addbook, "field 'buttonGroupAddbook' and method 'Click'");
    target.buttonGroupAddbook = finder.castView(view, R.id.button_group_addbook, "field 'buttonGroupAddbook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.Click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_group_master, "field 'tvGroupMaster'");
    target.tvGroupMaster = finder.castView(view, R.id.tv_group_master, "field 'tvGroupMaster'");
    view = finder.findRequiredView(source, R.id.tv_group_task, "field 'tvGroupTask'");
    target.tvGroupTask = finder.castView(view, R.id.tv_group_task, "field 'tvGroupTask'");
    view = finder.findRequiredView(source, R.id.tv_group_member, "field 'tvGroupMember'");
    target.tvGroupMember = finder.castView(view, R.id.tv_group_member, "field 'tvGroupMember'");
    view = finder.findRequiredView(source, R.id.tv_group_content, "field 'tvGroupContent'");
    target.tvGroupContent = finder.castView(view, R.id.tv_group_content, "field 'tvGroupContent'");
    view = finder.findRequiredView(source, R.id.ll_group, "field 'llGroup'");
    target.llGroup = finder.castView(view, R.id.ll_group, "field 'llGroup'");
    view = finder.findRequiredView(source, R.id.iv_icon_group, "field 'ivIconGroup'");
    target.ivIconGroup = finder.castView(view, R.id.iv_icon_group, "field 'ivIconGroup'");
    view = finder.findRequiredView(source, R.id.iv_netres_icon, "field 'ivNetresIcon'");
    target.ivNetresIcon = finder.castView(view, R.id.iv_netres_icon, "field 'ivNetresIcon'");
    view = finder.findRequiredView(source, R.id.tv_netres_title, "field 'tvNetresTitle'");
    target.tvNetresTitle = finder.castView(view, R.id.tv_netres_title, "field 'tvNetresTitle'");
    view = finder.findRequiredView(source, R.id.button_netres_delbook, "field 'buttonNetresDelbook' and method 'Click'");
    target.buttonNetresDelbook = finder.castView(view, R.id.button_netres_delbook, "field 'buttonNetresDelbook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.Click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.button_netres_addbook, "field 'buttonNetresAddbook' and method 'Click'");
    target.buttonNetresAddbook = finder.castView(view, R.id.button_netres_addbook, "field 'buttonNetresAddbook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.Click(p0);
      }
    });
    // The second net-resource title and the website and URL views are plain lookups with no
    // listener. Only the twelve buttons in this method receive click handling.
    view = finder.findRequiredView(source, R.id.tv_netres_title_01, "field 'tvNetresTitle01'");
    target.tvNetresTitle01 = finder.castView(view, R.id.tv_netres_title_01, "field 'tvNetresTitle01'");
    view = finder.findRequiredView(source, R.id.t_netres_website, "field 'tNetresWebsite'");
    target.tNetresWebsite = finder.castView(view, R.id.t_netres_website, "field 'tNetresWebsite'");
    view = finder.findRequiredView(source, R.id.tv_netres_url, "field 'tvNetresUrl'");
    target.tvNetresUrl = finder.castView(view, R.id.tv_netres_url, "field 'tvNetresUrl'");
    view = finder.findRequiredView(source, R.id.ll_netres, "field 'llNetres'");
    target.llNetres = finder.castView(view, R.id.ll_netres, "field 'llNetres'");
    view = finder.findRequiredView(source, R.id.iv_netcourse_icon, "field 'ivNetcourseIcon'");
    target.ivNetcourseIcon = finder.castView(view, R.id.iv_netcourse_icon, "field 'ivNetcourseIcon'");
    view = finder.findRequiredView(source, R.id.tv_netcourse_title, "field 'tvNetcourseTitle'");
    target.tvNetcourseTitle = finder.castView(view, R.id.tv_netcourse_title, "field 'tvNetcourseTitle'");
    view = finder.findRequiredView(source, R.id.button_netcourse_delbook, "field 'buttonNetcourseDelbook' and method 'Click'");
    target.buttonNetcourseDelbook = finder.castView(view, R.id.button_netcourse_delbook, "field 'buttonNetcourseDelbook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.Click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.button_netcourse_addbook, "field 'buttonNetcourseAddbook' and method 'Click'");
    target.buttonNetcourseAddbook = finder.castView(view, R.id.button_netcourse_addbook, "field 'buttonNetcourseAddbook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.Click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_netcourse_name, "field 'tvNetcourseName'");
    target.tvNetcourseName = finder.castView(view, R.id.tv_netcourse_name, "field 'tvNetcourseName'");
    view = finder.findRequiredView(source, R.id.t_netcourse_website, "field 'tNetcourseWebsite'");
    target.tNetcourseWebsite = finder.castView(view, R.id.t_netcourse_website, "field 'tNetcourseWebsite'");
    view = finder.findRequiredView(source, R.id.tv_netcourses_url, "field 'tvNetcoursesUrl'");
    target.tvNetcoursesUrl = finder.castView(view, R.id.tv_netcourses_url, "field 'tvNetcoursesUrl'");
    view = finder.findRequiredView(source, R.id.tv_netcourses_price, "field 'tvNetcoursesPrice'");
    target.tvNetcoursesPrice = finder.castView(view, R.id.tv_netcourses_price, "field 'tvNetcoursesPrice'");
    view = finder.findRequiredView(source, R.id.ll_netcourse, "field 'llNetcourse'");
    target.llNetcourse = finder.castView(view, R.id.ll_netcourse, "field 'llNetcourse'");
    // The field name flowTitle does not follow the id ft_group_title. The description string uses
    // the field name, so a missing view reports 'flowTitle'.
    view = finder.findRequiredView(source, R.id.ft_group_title, "field 'flowTitle'");
    target.flowTitle = finder.castView(view, R.id.ft_group_title, "field 'flowTitle'");
    // The two detail buttons come last among the clickable views. They share the same Click entry
    // point as the delete and add buttons, so Click sees fourteen ids in total only if it also
    // handles these two.
    view = finder.findRequiredView(source, R.id.button_netcourse_detail, "field 'btnNetcoureDetail' and method 'Click'");
    target.btnNetcoureDetail = finder.castView(view, R.id.button_netcourse_detail, "field 'btnNetcoureDetail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.Click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.button_netres_detail, "field 'btnNetresDetail' and method 'Click'");
    target.btnNetresDetail = finder.castView(view, R.id.button_netres_detail, "field 'btnNetresDetail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.Click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_group, "field 'rlGroup'");
    target.rlGroup = finder.castView(view, R.id.rl_group, "field 'rlGroup'");
    // rlGroupLine skips castView and takes the found View directly. Its field must therefore
    // accept a plain View, and no type check is made for it.
    view = finder.findRequiredView(source, R.id.rl_group_line, "field 'rlGroupLine'");
    target.rlGroupLine = view;
  }

  /**
   * Clears each of the 51 references that bind assigned, so the target stops holding the views
   * once its layout is gone. Calling this before bind, or twice, simply writes null again.
   */
  @Override public void unbind(T target) {
    // Fields are cleared in the same order bind set them. A field added to bind needs a matching
    // line here, or the target keeps that view after unbinding.
    target.ivBookIcon = null;
    target.tvTitle = null;
    target.buttonDelbook = null;
    target.buttonAddbook = null;
    target.tvAuthor = null;
    target.tvPublisherDate = null;
    target.tvPageSize = null;
    target.tvBookPublicer = null;
    target.tvIsbn = null;
    target.tvPrice = null;
    target.tvContent = null;
    target.llBook = null;
    target.ivAppIcon = null;
    target.tvAppTitle = null;
    target.buttonAppDelbook = null;
    target.buttonAppAddbook = null;
    target.tvDownload = null;
    target.tvAppContent = null;
    target.llApp = null;
    target.ivGroupIcon = null;
    target.tvGroupTitle = null;
    target.buttonGroupDelbook = null;
    target.buttonGroupAddbook = null;
    target.tvGroupMaster = null;
    target.tvGroupTask = null;
    target.tvGroupMember = null;
    target.tvGroupContent = null;
    target.llGroup = null;
    target.ivIconGroup = null;
    target.ivNetresIcon = null;
    target.tvNetresTitle = null;
    target.buttonNetresDelbook = null;
    target.buttonNetresAddbook = null;
    target.tvNetresTitle01 = null;
    target.tNetresWebsite = null;
    target.tvNetresUrl = null;
    target.llNetres = null;
    target.ivNetcourseIcon = null;
    target.tvNetcourseTitle = null;
    target.buttonNetcourseDelbook = null;
    target.buttonNetcourseAddbook = null;
    target.tvNetcourseName = null;
    target.tNetcourseWebsite = null;
    target.tvNetcoursesUrl = null;
    target.tvNetcoursesPrice = null;
    target.llNetcourse = null;
    target.flowTitle = null;
    target.btnNetcoureDetail = null;
    target.btnNetresDetail = null;
    target.rlGroup = null;
    target.rlGroupLine = null;
  }
}
