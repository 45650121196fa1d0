/*
 * Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework.PlatformActionListener),
 * written from this project's callers: the outcome of a platform action (sign-in user info or a
 * share), called on the main thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
