/*
 * Stand-in for JsBridge's BridgeHandler (com.github.lzyzsd.jsbridge.BridgeHandler), written from
 * this project's callers: native code registered on a BridgeWebView under a name and called from
 * the page with the page's data; function answers the page.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
