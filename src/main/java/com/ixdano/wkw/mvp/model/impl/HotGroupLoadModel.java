/*
 * Model contract for the hot group screen: load the list, or follow or unfollow one group by id,
 * reporting each outcome through the given listener's callbacks.
 */
package com.ixdano.wkw.mvp.model.impl;

import com.ixdano.wkw.activity.book.BaseAppCompatActivity;
import com.ixdano.wkw.mvp.presener.listener.OnHotGroupListener;

public interface HotGroupLoadModel {
    void loadEntity(BaseAppCompatActivity context, OnHotGroupListener listener);

    void followEntity(Long gid,BaseAppCompatActivity context,OnHotGroupListener listener);

    void unFollowEntity(Long gid,BaseAppCompatActivity context,OnHotGroupListener listener);
}
