/*
 * Turns the async HTTP library's JSON reply callbacks into two outcomes. Only a successful reply
 * whose body is a JSON object reaches jsonSuccess. Every other success or failure overload calls
 * jsonFail.
 */
package com.ixdano.wkw.utils.network;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of the book database: a JSON object on success; anything else (an error status, a
 * network failure, a body that is not an object) is a failure, with the error body when there is one.
 */
public abstract class HttpResponseHandler extends JsonHttpResponseHandler {

	public abstract void jsonSuccess(JSONObject resp);

	/**
	 * resp is null in every case except a failure whose body was a JSON object, so implementations
	 * must handle null.
	 */
	public abstract void jsonFail(JSONObject resp);

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		jsonSuccess(response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		// A JSON array reply counts as a failure, and its body is not passed on.
		jsonFail(null);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		// A successful reply whose body is not JSON also counts as a failure.
		jsonFail(null);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		jsonFail(errorResponse);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		jsonFail(null);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		jsonFail(null);
	}
}
