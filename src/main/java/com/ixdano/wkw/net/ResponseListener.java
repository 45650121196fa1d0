/*
 * Adapts raw replies for a ResultListener: Request fills jsonobject and calls onSucc, onFail or
 * onProgress, which forward only while the wrapped listener's activity is alive.
 */
package com.ixdano.wkw.net;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixdano.wkw.activity.book.BaseAppCompatActivity;
import com.ixdano.wkw.activity.login.ActivityMainView;
import com.ixdano.wkw.utils.json.JsonStreamReader;

import org.json.JSONObject;

public abstract class ResponseListener {
	public final ResultListener<?> resultListener;
    /**
     * Set by Request from the re element just before onSucc.
     */
    public JSONObject jsonobject= null;
    private static Context context;
	public ResponseListener(ResultListener<?> resultListener) {
		this.resultListener = resultListener;
        this.context = context;
	}

	public abstract void onSucc(JsonStreamReader jsonReader);

	/**
	 * Null without a result listener, which every gate treats as a gone target.
	 */
	public BaseAppCompatActivity getTarget() {
		return resultListener == null ? null : resultListener.target;
	}

	public void onFail(int code) {
		if (resultListener == null || getTarget() == null || (resultListener != null
				&& (getTarget() == null || getTarget().isActivityDestroyed()))) {
			Log.w("ResponseListener", "response#%d interrupted because taret is destroyed.");
			return;
		}
		// Session and decryption failures open ActivityMainView instead of reaching the result
		// listener; other codes are forwarded.
		if(code == ServerError.SESSION_ERROR || code == ServerError.RSA_DECRYPT_FAILED){
			Intent intent = new Intent(resultListener.target,ActivityMainView.class);
			resultListener.target.startActivity(intent);
		}else{
			resultListener.onFail(code);
		}
	}

	public void onProgress(long bytesWritten, long totalSize) {
		if (resultListener == null || getTarget() == null || (resultListener != null
				&& (getTarget() == null || getTarget().isActivityDestroyed()))) {
			Log.w("ResponseListener", "response#%d interrupted because taret is destroyed.");
			return;
		}
		resultListener.onProgress(bytesWritten,totalSize);
	}
}
