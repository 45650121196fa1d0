/*
 * Stand-in for JsBridge's DefaultHandler (com.github.lzyzsd.jsbridge.DefaultHandler), written from
 * this project's callers: the handler a BridgeWebView uses for page messages that name no
 * registered handler. It only answers, with no data, so the page's callback still runs.
 */
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            // Answers null, unlike JsBridge's, which answers "DefaultHandler response data".
            function.onCallBack(null);
        }
    }
}
