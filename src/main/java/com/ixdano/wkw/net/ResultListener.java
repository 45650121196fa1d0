/*
 * Typed result callback bound to an activity; onProgress does nothing unless overridden, so only
 * onSucc and onFail are required.
 */
package com.ixdano.wkw.net;

import com.ixdano.wkw.activity.book.BaseAppCompatActivity;

public abstract class ResultListener<T> {
	public final BaseAppCompatActivity target;

	public ResultListener(BaseAppCompatActivity target) {
		this.target = target;
	}

	public abstract void onSucc(T result);

	public abstract void onFail(int code) ;
	public void onProgress(long bytesWritten, long totalSize) {}
}
