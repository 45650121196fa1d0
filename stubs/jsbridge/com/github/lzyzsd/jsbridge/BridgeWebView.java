/*
 * Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd.jsbridge.BridgeWebView) as this project
 * uses it, written from its callers: a WebView with a two-way bridge between native handlers and
 * the page's JavaScript, and a public webViewClientInterFace field whose onPageStarted,
 * onPageFinished and shouldOverrideUrlLoading are called by the view's own WebViewClient.
 *
 * The bridge:
 * - Native side: a @JavascriptInterface object named "WKWBridgeNative" with one method,
 *   send(String json), takes every message from the page; messages to the page go through
 *   evaluateJavascript.
 * - When a page finishes loading, the view defines window.WebViewJavascriptBridge in it, fires the
 *   document event "WebViewJavascriptBridgeReady", and then delivers, in order, the callHandler
 *   messages that were made before the bridge was ready.
 * - Page API: WebViewJavascriptBridge.registerHandler(name, function(data, responseCallback));
 *   WebViewJavascriptBridge.callHandler(name, data, function(responseData)); and
 *   WebViewJavascriptBridge.send(data, function(responseData)), which reaches the default handler.
 * - Data crosses as strings: native data arrives in the page as the Java String (or null), so JSON
 *   text must be JSON.parse'd by the page; page data that is not a string reaches native as its
 *   JSON text.
 * - Messages, as JSON: a call is {handlerName, data, callbackId?}; an answer is
 *   {responseId, responseData}. A page call naming no registered handler goes to the default
 *   handler; a native call to a handler the page has not registered is dropped.
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    /** Page events the owner of the view wants to see. */
    public interface WebViewClientInterFace {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    static final String NATIVE_NAME = "WKWBridgeNative";

    /**
     * This script has no WebViewJavascriptBridge.init, so the page has no default handler, unlike
     * JsBridge, whose init sets one for native calls naming no registered page handler.
     */
    private static final String PAGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},seq=0;"
            + "function post(m){window." + NATIVE_NAME + ".send(JSON.stringify(m));}"
            + "function send(name,data,cb){var m={data:(data===undefined?null:data)};"
            + "if(name){m.handlerName=name;}"
            + "if(cb){var id='js_'+(++seq)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}"
            + "post(m);}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){send(name,data,cb);},"
            + "send:function(data,cb){send(null,data,cb);},"
            + "_handleMessageFromNative:function(json){"
            + "var m=JSON.parse(json);"
            + "if(m.responseId){var cb=callbacks[m.responseId];"
            + "if(cb){delete callbacks[m.responseId];cb(m.responseData);}return;}"
            + "var respond=m.callbackId?function(d){post({responseId:m.callbackId,responseData:(d===undefined?null:d)});}"
            + ":function(){};"
            + "var h=handlers[m.handlerName];if(h){h(m.data,respond);}}"
            + "};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady',false,false);"
            + "document.dispatchEvent(e);"
            + "})();";

    public WebViewClientInterFace webViewClientInterFace;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> mHandlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> mCallbacks = new HashMap<String, CallBackFunction>();
    private final List<String> mPending = new ArrayList<String>();
    private BridgeHandler mDefaultHandler = new DefaultHandler();
    private boolean mPageReady;
    private long mSeq;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), NATIVE_NAME);
        super.setWebViewClient(new BridgeWebViewClient());
    }

    public void setDefaultHandler(BridgeHandler handler) {
        mDefaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler == null) {
            mHandlers.remove(handlerName);
        } else {
            mHandlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler handlerName with data; the page's answer goes to callBack. */
    public void callHandler(final String handlerName, final String data, final CallBackFunction callBack) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                JSONObject message = new JSONObject();
                try {
                    message.put("handlerName", handlerName);
                    message.put("data", data == null ? JSONObject.NULL : data);
                    if (callBack != null) {
                        String id = "native_" + (++mSeq) + "_" + System.currentTimeMillis();
                        mCallbacks.put(id, callBack);
                        message.put("callbackId", id);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                deliver(message.toString());
            }
        });
    }

    private void deliver(String json) {
        if (!mPageReady) {
            mPending.add(json);
            return;
        }
        evaluateJavascript("window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(json) + ");", null);
    }

    private void onPageReady() {
        // The script is built in code here, where JsBridge loads WebViewJavascriptBridge.js from
        // its assets.
        evaluateJavascript(PAGE_SCRIPT, null);
        mPageReady = true;
        List<String> pending = new ArrayList<String>(mPending);
        mPending.clear();
        for (String json : pending) {
            deliver(json);
        }
    }

    private void onMessageFromPage(String json) {
        final JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        String responseId = message.optString("responseId", null);
        if (responseId != null && !responseId.isEmpty()) {
            CallBackFunction callBack = mCallbacks.remove(responseId);
            if (callBack != null) {
                callBack.onCallBack(stringOf(message, "responseData"));
            }
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        CallBackFunction answer = new CallBackFunction() {
            @Override
            public void onCallBack(final String data) {
                if (callbackId == null || callbackId.isEmpty()) {
                    return;
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject response = new JSONObject();
                        try {
                            response.put("responseId", callbackId);
                            response.put("responseData", data == null ? JSONObject.NULL : data);
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        deliver(response.toString());
                    }
                });
            }
        };
        String handlerName = stringOf(message, "handlerName");
        BridgeHandler handler = handlerName == null ? null : mHandlers.get(handlerName);
        if (handler == null) {
            handler = mDefaultHandler;
        }
        if (handler != null) {
            handler.handler(stringOf(message, "data"), answer);
        }
    }

    private static String stringOf(JSONObject message, String key) {
        if (!message.has(key) || message.isNull(key)) {
            return null;
        }
        return String.valueOf(message.opt(key));
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /** The object the page reaches as window.WKWBridgeNative. */
    private class NativeSide {
        @JavascriptInterface
        public void send(final String json) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onMessageFromPage(json);
                }
            });
        }
    }

    private class BridgeWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mPageReady = false;
            super.onPageStarted(view, url, favicon);
            if (webViewClientInterFace != null) {
                webViewClientInterFace.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onPageReady();
            if (webViewClientInterFace != null) {
                webViewClientInterFace.onPageFinished(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return webViewClientInterFace != null && webViewClientInterFace.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
    }
}
