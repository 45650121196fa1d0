/*
 * Receives list scroll events tagged with a page position, and an adjust-scroll height.
 */
package com.ixdano.wkw.utils;

import android.widget.AbsListView;

public interface ScrollTabHolder {

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);

    public void adjustScroll(int scrollHeight);
}
