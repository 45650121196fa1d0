/*
 * Stand-in for Umeng update's UpdateResponse (com.umeng.update.UpdateResponse), written from this
 * project's callers: the answer of an update check; here it always says there is no update.
 */
package com.umeng.update;

public class UpdateResponse {

    /**
     * Only hasUpdate exists here; the library's response also carries the new version's details.
     */
    public final boolean hasUpdate;

    UpdateResponse(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }
}
