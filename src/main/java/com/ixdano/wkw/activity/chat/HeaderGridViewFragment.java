/*
 * Adds only a factory to GroupInformationFragment, so its layout, loading and events all come from
 * that parent.
 */
package com.ixdano.wkw.activity.chat;

/**
 * The members of a group in a grid under a header with the group's information, shown by
 * WebViewActivity when the group's introduction page opens "tiaotiao://groupmembers/open"
 * (EventsFragment). That link starts WebViewActivity with the group bundle (gid, mbnum, name,
 * desc, c_time, icon, title_url, is_a) that GroupInformationFragment reads from its host's intent,
 * so this is that fragment's screen.
 */
public class HeaderGridViewFragment extends GroupInformationFragment {

    /**
     * No arguments are set; the group comes from the host's intent.
     */
    public static HeaderGridViewFragment newInstance() {
        HeaderGridViewFragment fragment = new HeaderGridViewFragment();
        return fragment;
    }
}
