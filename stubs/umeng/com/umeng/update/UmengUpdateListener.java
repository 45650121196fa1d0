/*
 * Stand-in for Umeng update's UmengUpdateListener (com.umeng.update.UmengUpdateListener), written
 * from this project's callers: receives the answer of an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int status, UpdateResponse response);
}
