/*
 * Stand-in for ShareSDK's ShareSDK class (cn.sharesdk.framework.ShareSDK), written from this
 * project's callers: initSDK keeps the application context, getPlatform gives the platform of a
 * name (one instance per name until stopSDK), stopSDK drops those instances.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static Context sContext;
    private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();

    private ShareSDK() {
    }

    public static synchronized void initSDK(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void stopSDK(Context context) {
        sPlatforms.clear();
    }

    public static synchronized Platform getPlatform(String name) {
        if (sContext == null) {
            throw new IllegalStateException("ShareSDK.initSDK has not been called");
        }
        return getPlatform(sContext, name);
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        if (sContext == null) {
            initSDK(context);
        }
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            platform = newPlatform(context, name);
            if (platform != null) {
                sPlatforms.put(name, platform);
            }
        }
        return platform;
    }

    private static Platform newPlatform(Context context, String name) {
        if (QQ.NAME.equals(name)) {
            return new QQ(context);
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(context);
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(context);
        }
        return null;
    }
}
