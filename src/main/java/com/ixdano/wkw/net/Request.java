/*
 * Builds command calls, posts them to the server through one shared loopj client, and can replay
 * recent replies from a disk cache. The parameters can be sent as a single compressed, encrypted
 * blob. Callers get an instance from a create factory, fill requestParams through addParameter,
 * then call send or sendFile. send looks in mCache under an MD5 key of the command plus parameters
 * and goes to the network only when no fresh entry exists. encryptToken, mCache and httpClient are
 * static, so the token, the cache and cancel apply to every request at once. createResponseHandler
 * parses replies and routes them to a ResponseListener, whose target activity gates each callback.
 */
package com.ixdano.wkw.net;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.ixdano.wkw.activity.book.BaseAppCompatActivity;
import com.ixdano.wkw.utils.Asserts;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.ProgressDialog;
import com.ixdano.wkw.utils.json.JsonStreamReader;
import com.ixdano.wkw.utils.json.JsonStreamWriter;
import com.ixdano.wkw.utils.util.ACache;
import com.ixdano.wkw.utils.util.EncryptDecryptUtil;
import com.ixdano.wkw.utils.util.MD5Util;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Deflater;

import org.apache.http.Header;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class Request {

	private static final String TAG = Request.class.getSimpleName();

	/**
	 * The server root can be overridden with the wkw.server system property; command calls and
	 * uploads use two paths under it.
	 */
	private static final String BASE_URL_BASE = System.getProperty("wkw.server", "http://api.portal.example");
	private static final String BASE_URL = BASE_URL_BASE + "/call";
	private static final String BASE_UPLOAD_URL = BASE_URL_BASE + "/upload";

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final AutoHttpClient httpClient = new AutoHttpClient();

	/**
	 * Opened lazily by the first constructor that gets a Context, then used by every later
	 * request, including ones built without a Context.
	 */
	private static ACache mCache= null;

	static {
		// Every call on the shared client times out after 30000 ms.
		httpClient.setTimeout(30000);
	}

	/**
	 * Sequential id from idCreator, used only to tag this request's log lines.
	 */
	final int requestId;
	final String command;
	final boolean requestEncrypt;
	final boolean requestCompress;
    /**
     * Seconds a cached reply stays usable; send compares it with the entry's age in milliseconds.
     */
    final Integer refreshTime;
	/**
	 * Values are Integer, Long, Float, Double or String; booleans become 1/0 and JSON writers
	 * become their text, so no other type reaches the serializers through addParameter.
	 */
	final Map<String, Object> requestParams = new HashMap<String, Object>();

	/**
	 * While null, requests marked requestEncrypt are sent as plain parameters, and sendPost
	 * fetches a token before posting.
	 */
	private static byte[] encryptToken = null;

	/**
	 * Stored as UTF-8 bytes; null turns encryption off for every later request.
	 */
	static void setEncryptToken(String token) {
		if (token == null) {
			encryptToken = null;
		} else {
			encryptToken = token.getBytes(UTF8);
		}
	}

	private static AtomicInteger idCreator = new AtomicInteger();

	/**
	 * refreshTime 0 means a cached entry is reused only if it was written in the same millisecond,
	 * and only once another request has opened mCache.
	 */
	static Request create(String command, boolean requestEncrypt, boolean requestCompress) {
		return new Request(command, requestEncrypt, requestCompress);
	}

	static Request create(Context context,String command, boolean requestEncrypt, boolean requestCompress) {

		return new Request(context,command, requestEncrypt, requestCompress);
	}

	static Request create(Context context,String command, boolean requestEncrypt, boolean requestCompress,Integer refreshTime) {
		return new Request(context,command, requestEncrypt, requestCompress,refreshTime);
	}
	
	/**
	 * refreshTime defaults to 15 seconds.
	 */
	private Request(Context context,String command, boolean requestEncrypt, boolean requestCompress) {// 离线本地数据
		this.requestId = idCreator.incrementAndGet();
		this.command = command;
		this.requestEncrypt = requestEncrypt;
		this.requestCompress = requestCompress;
		//默认缓存15秒
		this.refreshTime= 15;
		//缓存开启
		if(mCache == null)mCache = ACache.get(context);
	}

	/**
	 * A null context leaves mCache as it is.
	 */
	private Request(Context context,String command, boolean requestEncrypt, boolean requestCompress,Integer refreshTime) {// 离线本地数据
		this.requestId = idCreator.incrementAndGet();
		this.command = command;
		this.requestEncrypt = requestEncrypt;
		this.requestCompress = requestCompress;
		this.refreshTime= refreshTime;
		//缓存开启
		if(mCache == null && context!=null)mCache = ACache.get(context);
	}
	
	private Request(String command, boolean requestEncrypt, boolean requestCompress) {
		this.requestId = idCreator.incrementAndGet();
		this.command = command;
		this.requestEncrypt = requestEncrypt;
		this.requestCompress = requestCompress;
        this.refreshTime= 0;
	}

	public void cancel() {
		// Cancels every pending call on the shared client, not just this request, and interrupts
		// calls that are already running.
		httpClient.cancelAllRequests(true);
	}
	
	/**
	 * Add request parameter as boolean value.
	 *
	 * @param name
	 *            名字
	 * @param value
	 *            值
	 */
	public void addParameter(String name, boolean value) {
		// Booleans travel as 1 or 0, so they take the Integer branch of every serializer.
		requestParams.put(name, value ? 1 : 0);
	}

	/**
	 * Add request parameter as long value.
	 *
	 * @param name
	 *            名字
	 * @param value
	 *            值
	 */
	public void addParameter(String name, long value) {
		requestParams.put(name, value);
	}

	/**
	 * Add request parameter as float value.
	 *
	 * @param name
	 *            名字
	 * @param value
	 *            值
	 */
	public void addParameter(String name, float value) {
		requestParams.put(name, value);
	}

	/**
	 * Add request parameter as double value.
	 *
	 * @param name
	 *            名字
	 * @param value
	 *            值
	 */
	public void addParameter(String name, double value) {
		requestParams.put(name, value);
	}

	/**
	 * Add request parameter as string value.
	 *
	 * @param name
	 *            名字
	 * @param value
	 *            值
	 */
	public void addParameter(String name, String value) {
		requestParams.put(name, value);
	}

	/**
	 * Add request parameter as JSON value.
	 *
	 * @param name
	 *            名字
	 * @param json
	 *            值
	 */
	public void addParameter(String name, JsonStreamWriter json) {
		// The JSON text goes out as a String parameter; a null writer stores null, which every
		// serializer skips.
		requestParams.put(name, json == null ? null : json.toJson());
	}



	/**
	 * Appends " name=value" per parameter in map order, e.g. " id=5 title=abc", for the send log
	 * line.
	 */
	private String createParameterTrace() {
		StringBuilder sb = new StringBuilder();

		for (String name : requestParams.keySet()) {
			sb.append(' ');
			sb.append(name);
			sb.append("=");
			sb.append(requestParams.get(name));
		}

		return sb.toString();
	}

	/**
	 * Uses the same wire format as createRequestParams, returned as name-value pairs. When
	 * encryption applies, the result is one s pair with the Base64 ciphertext, plus e=1 if
	 * compressed. Otherwise the result is string pairs followed by cmd. Returns null if
	 * compression or encryption fails.
	 */
	public ArrayList<BasicNameValuePair> getRequestParams() {
		ArrayList<BasicNameValuePair> hp = new ArrayList<BasicNameValuePair>();
		boolean encrypt = requestEncrypt;
		if (encrypt && encryptToken == null)
			encrypt = false;
		if (encrypt) {
			// JSON
			JsonStreamWriter w = JsonStreamWriter.create();
			w.beginObject();
			for (java.util.Map.Entry<String, Object> entry : requestParams.entrySet()) {
				if (entry.getValue() != null) {
					Class<?> clazz = entry.getValue().getClass();
					if (clazz == Integer.class) {
						w.property(entry.getKey(), ((Integer) entry.getValue()).intValue());
					} else if (clazz == Long.class) {
						w.property(entry.getKey(), ((Long) entry.getValue()).longValue());
					} else if (clazz == Float.class) {
						w.property(entry.getKey(), ((Float) entry.getValue()).floatValue());
					} else if (clazz == Double.class) {
						w.property(entry.getKey(), ((Double) entry.getValue()).doubleValue());
					} else if (clazz == String.class) {
						w.property(entry.getKey(), (String) entry.getValue());
					} else {
						Log.w(TAG, "ignore unknown type parameter: " + clazz.getName());
					}
				}
			}
			w.property("cmd", this.command);
			w.endObject();

			byte[] sbytes = w.toJson().getBytes(UTF8);

			if (requestCompress) {
				sbytes = EncryptDecryptUtil.compressBytes(sbytes, Deflater.BEST_COMPRESSION);
				if (sbytes == null) {
					return null;
				}
			}

			byte[] ebytes;
			try {
				ebytes = EncryptDecryptUtil.encryptAES128(sbytes, encryptToken);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				return null;
			}

			String estring = EncryptDecryptUtil.encodeBase64(ebytes);
			hp.add(new BasicNameValuePair("s",String.valueOf(estring)));

			if (requestCompress) {
				hp.add(new BasicNameValuePair("e","1"));
			}
		} else {
			for (java.util.Map.Entry<String, Object> entry : requestParams.entrySet()) {
				if (entry.getValue() != null) {
					Class<?> clazz = entry.getValue().getClass();
					if (clazz == Integer.class) {
						hp.add(new BasicNameValuePair(entry.getKey(),String.valueOf(entry.getValue())));
					} else if (clazz == Long.class) {
						hp.add(new BasicNameValuePair(entry.getKey(),String.valueOf(entry.getValue())));
					} else if (clazz == Float.class) {
						hp.add(new BasicNameValuePair(entry.getKey(),String.valueOf(entry.getValue())));
					} else if (clazz == Double.class) {
						hp.add(new BasicNameValuePair(entry.getKey(),String.valueOf(entry.getValue())));
					} else if (clazz == String.class) {
						hp.add(new BasicNameValuePair(entry.getKey(),String.valueOf(entry.getValue())));
					} else {
						Log.w(TAG, "ignore unknown type parameter: " + clazz.getName());
					}
					hp.add(new BasicNameValuePair(entry.getKey(),String.valueOf(entry.getValue())));
				} else {
					Log.w(TAG, "ignore null parameter: " + entry.getKey());
				}
			}
			hp.add(new BasicNameValuePair("cmd",this.command));
		}
		return hp;
	}

	/**
	 * Example with a token set, params {id=5}, command book and compression on: a JSON object with
	 * id 5 and cmd book is UTF-8 encoded, deflated at best compression, encrypted with
	 * encryptToken and Base64 encoded. The result is sent as s with e=1. Encryption needs both
	 * requestEncrypt and a non-null token.
	 */
	private RequestParams createRequestParams() {
		RequestParams rp = new RequestParams();

		boolean encrypt = requestEncrypt;
		if (encrypt && encryptToken == null) {
			Log.w(TAG, "Disable request encrypt when token is null.");
			encrypt = false;
		}
		Log.w(TAG, "====================================>" +encryptToken);
		if (encrypt) {
			// JSON
			JsonStreamWriter w = JsonStreamWriter.create();
			w.beginObject();
			for (java.util.Map.Entry<String, Object> entry : requestParams.entrySet()) {
				if (entry.getValue() == null) {
					Log.w(TAG, "ignore null parameter: " + entry.getKey());
					continue;
				}

				Class<?> clazz = entry.getValue().getClass();
				if (clazz == Integer.class) {
					w.property(entry.getKey(), ((Integer) entry.getValue()).intValue());
				} else if (clazz == Long.class) {
					w.property(entry.getKey(), ((Long) entry.getValue()).longValue());
				} else if (clazz == Float.class) {
					w.property(entry.getKey(), ((Float) entry.getValue()).floatValue());
				} else if (clazz == Double.class) {
					w.property(entry.getKey(), ((Double) entry.getValue()).doubleValue());
				} else if (clazz == String.class) {
					w.property(entry.getKey(), (String) entry.getValue());
				} else {
					Log.w(TAG, "ignore unknown type parameter: " + clazz.getName());
				}
			}
			// cmd is written inside the object, so in encrypted mode the command exists only in
			// the ciphertext.
			w.property("cmd", this.command);
			w.endObject();
			Log.i("Request",w.toJson());
			byte[] sbytes = w.toJson().getBytes(UTF8);

			// Compression comes before encryption, so the receiver must decrypt and then inflate
			// when e=1; a null compress result aborts the build with null.
			if (requestCompress) {
				sbytes = EncryptDecryptUtil.compressBytes(sbytes, Deflater.BEST_COMPRESSION);
				if (sbytes == null) {
					return null;
				}
			}

			byte[] ebytes;
			try {
				// Encryption exceptions are logged and become a null result instead of reaching
				// send.
				ebytes = EncryptDecryptUtil.encryptAES128(sbytes, encryptToken);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				return null;
			}

			String estring = EncryptDecryptUtil.encodeBase64(ebytes);
			rp.put("s",estring);

			if (requestCompress) {
				rp.put("e",1);
			}
		} else {
			// In plain mode each non-null parameter is its own form field and cmd travels in clear
			// text.
			for (java.util.Map.Entry<String, Object> entry : requestParams.entrySet()) {
				if (entry.getValue() == null) {
					Log.w(TAG, "ignore null parameter: " + entry.getKey());
					continue;
				}

				Class<?> clazz = entry.getValue().getClass();
				if (clazz == Integer.class) {
					rp.put(entry.getKey(), ((Integer) entry.getValue()).intValue());
				} else if (clazz == Long.class) {
					rp.put(entry.getKey(), ((Long) entry.getValue()).longValue());
				} else if (clazz == Float.class) {
					rp.put(entry.getKey(), (Float) entry.getValue());
				} else if (clazz == Double.class) {
					rp.put(entry.getKey(), (Double) entry.getValue());
				} else if (clazz == String.class) {
					rp.put(entry.getKey(), (String) entry.getValue());
				} else {
					Log.w(TAG, "ignore unknown type parameter: " + clazz.getName());
				}
				rp.put(entry.getKey(),entry.getValue());
			}
			rp.put("cmd", this.command);
		}

		return rp;
	}

	/**
	 * Upload fields are never encrypted and carry no cmd; sendFile adds the file under data
	 * afterwards.
	 */
	private RequestParams createUploadRequestParams() {
		RequestParams rp = new RequestParams();
		for (java.util.Map.Entry<String, Object> entry : requestParams.entrySet()) {
			if (entry.getValue() == null) {
				Log.w(TAG, "ignore null parameter: " + entry.getKey());
				continue;
			}

			Class<?> clazz = entry.getValue().getClass();
			if (clazz == Integer.class) {
				rp.put(entry.getKey(), ((Integer) entry.getValue()).intValue());
			} else if (clazz == Long.class) {
				rp.put(entry.getKey(), ((Long) entry.getValue()).longValue());
			} else if (clazz == Float.class) {
				rp.put(entry.getKey(), (Float) entry.getValue());
			} else if (clazz == Double.class) {
				rp.put(entry.getKey(), (Double) entry.getValue());
			} else if (clazz == String.class) {
				rp.put(entry.getKey(), (String) entry.getValue());
			} else {
				Log.w(TAG, "ignore unknown type parameter: " + clazz.getName());
			}
			rp.put(entry.getKey(),entry.getValue());
		}
		return rp;
	}

	/**
	 * 设置缓存Key
	 */
	private String buildRequestParams() {
		// The key is the MD5 of the URL-encoded command plus parameters, e.g. command=book&id=5,
		// so it ignores the encryption and compression flags; equal requests share one entry.
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("command", this.command));
		for (java.util.Map.Entry<String, Object> entry : requestParams.entrySet()) {
			if (entry.getValue() == null) {
				Log.w(TAG, "ignore null parameter: " + entry.getKey());
				continue;
			}

			Class<?> clazz = entry.getValue().getClass();
			if (clazz == Integer.class) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(),String.valueOf(((Integer) entry.getValue()).intValue())));
			} else if (clazz == Long.class) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(),String.valueOf(((Long) entry.getValue()).longValue())));
			} else if (clazz == Float.class) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(),String.valueOf(((Float) entry.getValue()).floatValue())));
			} else if (clazz == Double.class) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(),String.valueOf(((Double) entry.getValue()).doubleValue())));
			} else if (clazz == String.class) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(),(String) entry.getValue()));
			} else {
				Log.w(TAG, "ignore unknown type parameter: " + clazz.getName());
			}
		}

		return MD5Util.MD5(URLEncodedUtils.format(nameValuePairs, Charset.forName("UTF-8").name()));
	}

	/**
	 * Progress and success reach the listener only while its target activity exists and is not
	 * destroyed; the dialog is dismissed first so it closes even when the result is dropped.
	 */
	private AsyncHttpResponseHandler createResponseHandler(
			final Request request,
			final Context context,
			final ResponseListener responseListener,
			final ProgressDialog mProgressDlg) {

		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public final void onProgress(long bytesWritten, long totalSize) {
				if (responseListener == null || responseListener.getTarget() == null || (responseListener != null
						&& (responseListener.getTarget() == null || responseListener.getTarget().isActivityDestroyed()))) {
					Log.w(TAG, String.format("response#%d interrupted because taret is destroyed.", requestId));
					return;
				}
				responseListener.onProgress(bytesWritten, totalSize);

			}

			@Override
			public final void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				if(mProgressDlg!=null)mProgressDlg.dismiss();
				if (responseListener == null || responseListener.getTarget() == null || (responseListener != null
						&& (responseListener.getTarget() == null || responseListener.getTarget().isActivityDestroyed()))) {
					Log.w(TAG, String.format("response#%d interrupted because taret is destroyed.", requestId));
					return;
				}

				try {
					String jsonString = new String(binaryData, UTF8);
					Log.i(TAG, String.format("response#%d %s", requestId, jsonString));

					JsonStreamReader jsonReader = JsonStreamReader.create(jsonString);
					// The reply's co field carries the status; anything but ServerError.OK goes to
					// onFail and is never cached.
					int code = jsonReader.readInt("co");
					if (code != ServerError.OK) {
						responseListener.onFail(code);
					} else {
						JsonStreamReader reader = jsonReader.readElement("re");
						// jsonobject is filled before onSucc so the listener can use the re
						// element as a reader or as a JSONObject; a null re leaves the field
						// untouched.
						if(!reader.isNull())responseListener.jsonobject = new JSONObject(reader.toString());
						Log.i(TAG, "jsonobject: " + responseListener.jsonobject);
						// The whole reply is stored with the current time so send can re-parse it
						// and judge its age.
						if(mCache !=null)mCache.put(buildRequestParams(), new ResponseCache(new Date().getTime(), jsonString));
						responseListener.onSucc(reader);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					// Any parse error reports CLIENT_EXCEPTION.
					responseListener.onFail(ServerError.CLIENT_EXCEPTION);
				}
			}

			@Override
			public final void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				if(mProgressDlg!=null)mProgressDlg.dismiss();
				// There is no target check here; ResponseListener.onFail applies its own, and then
				// the connection-error prompt receives the request and listener.
				responseListener.onFail(ServerError.CONNECT_ERROR);
				DialogUtil.connectError(context, "网络连接错误，是否重试？",responseListener, request);
			}
		};
		// loopj posts callbacks through a Looper, so off the main thread callbacks run
		// synchronously on the calling thread.
		handler.setUseSynchronousMode(Looper.getMainLooper() != Looper.myLooper());

		return handler;
	}

	/**
	 * Posts the upload fields plus the file at filePath, as data, to the upload path, with no
	 * cache lookup or token check; setup errors report CONNECT_EXCEPTION and show the
	 * connection-error prompt.
	 */
	public void sendFile(ProgressDialog mProgressDlg,String filePath,final Request request,final Context context, final ResponseListener responseListener){
		Asserts.checkNotNull(responseListener);
		try {
			final ResponseHandlerInterface handlerInterface = createResponseHandler(request,context, responseListener,mProgressDlg);
			RequestParams requestparams = createUploadRequestParams();
			if(requestparams!=null){
				requestparams.put("data",new File(filePath));
			}
			httpClient.post(BASE_UPLOAD_URL,requestparams,handlerInterface);
		} catch (Exception e) {
			Log.e(TAG, String.format("request#%d failed", requestId), e);
			responseListener.onFail(ServerError.CONNECT_EXCEPTION);
			DialogUtil.connectError(context, "网络连接错误，是否重试？",responseListener, request);
		}
	}

	/**
	 * Order: log, try the cache, then post. A fresh cached entry is replayed through the same
	 * co/re parsing as a live reply and ends the call without network use.
	 */
	public void send(final ProgressDialog mProgressDlg, final Request request, final Context context, final ResponseListener responseListener) {
		Asserts.checkNotNull(responseListener);
		Log.i(TAG, String.format("request#%d cmd=%s%s", requestId, command, createParameterTrace()));
		try {
			if(mCache !=null) {
				long now = new Date().getTime();
				ResponseCache cache = (ResponseCache) mCache.getAsObject(buildRequestParams());
				// Example: an entry written 10000 ms ago with refreshTime 15 is served, because
				// 10000 <= 15000; at 16000 ms the request goes to the network. The 1000L factor
				// keeps the arithmetic in long.
				if(cache!=null && now-cache.time<=refreshTime*1000L) {
	            	if (responseListener == null || responseListener.getTarget() == null || (responseListener != null
							&& (responseListener.getTarget() == null ||responseListener.getTarget().isActivityDestroyed()))) {
						Log.w(TAG, String.format("response#%d interrupted because taret is destroyed.", requestId));
						return;
					}

					try {
						String jsonString = cache.body;
						Log.i(TAG, String.format("cached response#%d %s", requestId, jsonString));
						JsonStreamReader jsonReader = JsonStreamReader.create(jsonString);
						int code = jsonReader.readInt("co");
						if (code != ServerError.OK) {
							responseListener.onFail(code);
						} else {
							JsonStreamReader reader = jsonReader.readElement("re");
							if(!reader.isNull())responseListener.jsonobject = new JSONObject(reader.toString());
							Log.i(TAG, "cached jsonobject: " + responseListener.jsonobject);
							responseListener.onSucc(reader);
						}
						return;
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
						// An unparsable cached body reports CLIENT_EXCEPTION and still falls
						// through to the network request below.
						responseListener.onFail(ServerError.CLIENT_EXCEPTION);
					}
				}
			}
			// The token command is posted directly, so it never waits on sendPost's token fetch.
			if("token".equals(command)){
				httpClient.post(BASE_URL, createRequestParams(),
						createResponseHandler(request,context, responseListener,mProgressDlg));
			}else {
				sendPost(context, BASE_URL, createRequestParams(),
						createResponseHandler(request,context, responseListener,mProgressDlg));
			}
		} catch (Exception e) {
			Log.e(TAG, String.format("request#%d failed", requestId), e);
			responseListener.onFail(ServerError.CONNECT_EXCEPTION);
			DialogUtil.connectError(context, "网络连接错误，是否重试？",responseListener, request);
		}
	}

	/**
	 * Without a token, calls Server.getToken first and on success rebuilds the parameters so they
	 * are serialized after that call. On failure it shows a server-error message and pushes a
	 * failure into the handler, which ends in onFailure.
	 */
	private void sendPost(final Context context, final String url, final RequestParams params, final ResponseHandlerInterface handlerInterface){
		if (encryptToken != null) {
			httpClient.post(url, params, handlerInterface);
		}else{
			// The token listener is bound to the context only when it is a BaseAppCompatActivity.
			Server.getToken(context, "0.0.1", new ResultListener<Server.TokenResult>(context instanceof BaseAppCompatActivity ? (BaseAppCompatActivity) context : null) {
				@Override
				public void onSucc(Server.TokenResult result) {
					httpClient.post(url, createRequestParams(), handlerInterface);
				}

				@Override
				public void onFail(int code) {
					DialogUtil.error(context, "服务器异常，请稍后重试");
					handlerInterface.sendFailureMessage(0, null, null, null);
				}
			});
		}

	}
	/**
	 * Serializable so ACache can store it as an object; time is the write moment in epoch
	 * milliseconds and body the full reply text.
	 */
	private static class ResponseCache implements Serializable {

		private final long time;
		private final String body;

		public ResponseCache(long time, String body) {
			this.time = time;
			this.body = body;
		}
	}
}
