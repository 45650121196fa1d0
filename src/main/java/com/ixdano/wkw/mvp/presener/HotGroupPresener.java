/*
 * Presenter actions the view triggers: load hot groups, follow, unfollow by id.
 */
package com.ixdano.wkw.mvp.presener;

public interface HotGroupPresener {
    void getHotGroup();
    void followGroup(Long gid);
    void unFollowGroup(Long gid);
}
