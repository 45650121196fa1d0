/*
 * Subclass that differs from its parent only by installing a cookie store when it is built.
 */
package com.ixdano.wkw.net;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.impl.client.BasicCookieStore;

/**
 * The HTTP client of Request. It keeps the cookies the backend sets (its session cookie) for the
 * life of the process and sends them back with every later call and upload.
 */
class AutoHttpClient extends AsyncHttpClient {

	AutoHttpClient() {
		super();
		// The store is in memory only and belongs to this instance, so two AutoHttpClient objects
		// share no cookies.
		setCookieStore(new BasicCookieStore());
	}
}
