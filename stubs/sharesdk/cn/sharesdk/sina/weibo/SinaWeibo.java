/*
 * Stand-in for ShareSDK's SinaWeibo platform (cn.sharesdk.sina.weibo.SinaWeibo), written from this project's callers: the
 * platform named NAME; sign-in and sharing work as described in cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
