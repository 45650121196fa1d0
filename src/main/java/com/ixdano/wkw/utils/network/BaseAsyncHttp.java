/*
 * Sends every GET through one shared AsyncHttpClient, joining a fixed base URL to the given path,
 * and passes the reply to the given HttpResponseHandler.
 */
package com.ixdano.wkw.utils.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * GET requests to the public book database (the ISBN lookup). The system property "wkw.server"
 * points it at the loopback stand-in, which answers the same paths.
 */
public class BaseAsyncHttp {

	/**
	 * Read once when the class loads, so setting the property later has no effect.
	 */
	private static final String BASE_URL = System.getProperty("wkw.server", "https://api.douban.com");

	private static final AsyncHttpClient client = new AsyncHttpClient();

	static {
		// The timeout is in milliseconds, here 30 seconds, and applies to every request from this
		// client.
		client.setTimeout(30000);
	}

	public static void getReq(String path, RequestParams params, HttpResponseHandler handler) {
		client.get(BASE_URL + path, params, handler);
	}
}
