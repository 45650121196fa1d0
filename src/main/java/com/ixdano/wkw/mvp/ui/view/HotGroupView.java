/*
 * Screen callbacks the presenter drives: data, follow results, loading indicator, errors.
 */
package com.ixdano.wkw.mvp.ui.view;

public interface HotGroupView<T> {
    void setEntityInfo(T entity);
    void followGroup(Object result);
    void unFollow(Object result);
    void showLoading();
    void hideLoading();
    void showError();
}
