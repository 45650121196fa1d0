/*
 * Model result callbacks: a success and an error method for each of load, follow and unfollow.
 */
package com.ixdano.wkw.mvp.presener.listener;

public interface OnHotGroupListener<T>{
    void onSuccess(T entity);
    void onFollowSuccess(Object result);
    void onUnFollowSucceess(Object result);
    void onFollowError(int code);
    void onUnFollowError(int code);
    void onError(int code);
}
