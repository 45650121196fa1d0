/*
 * Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework.PlatformDb), written from this
 * project's callers: the signed-in user of one platform as kept on this device (SharedPreferences):
 * user id, user name and icon; null until the platform's showUser has made them.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

    static final String PREFS = "sharesdk_standin";

    private final Context mContext;
    private final String mPlatformName;

    PlatformDb(Context context, String platformName) {
        mContext = context;
        mPlatformName = platformName;
    }

    public String getUserId() {
        return prefs().getString(key("id"), null);
    }

    public String getUserName() {
        return prefs().getString(key("name"), null);
    }

    public String getUserIcon() {
        return prefs().getString(key("icon"), null);
    }

    void save(String id, String name, String icon) {
        prefs().edit().putString(key("id"), id).putString(key("name"), name).putString(key("icon"), icon).apply();
    }

    private String key(String field) {
        return mPlatformName + "." + field;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
