/*
 * Logs, in milliseconds, the time since the previous mark call, or since construction for the
 * first call.
 */
package com.ixdano.wkw.utils;

import android.util.Log;

/**
 * time check tool
 */
public final class TimeCount {
	private static final String TAG = TimeCount.class.getSimpleName();
	private long fromTime;
	/**
	 * The chained assignment also starts fromTime at construction, so the first mark measures from
	 * then.
	 */
	private final long startTime = fromTime = System.nanoTime();

	/**
	 * mark a time slot
	 *
	 * @param message
	 */
	public void mark(String message) {
		final long now = System.nanoTime();
		final long spentTime = now - fromTime;
		fromTime = now;
		// Nanoseconds divided by 1,000,000 give milliseconds: a gap of 2,500,000 ns logs as 2.5.
		Log.i(TAG, "Spent " + (spentTime / 1000000f) + " " + message);
	}
}
