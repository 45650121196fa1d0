/*
 * Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare.OnekeyShare), written from this
 * project's callers: collects what to share (title, title link, text, image path or URL, link)
 * and the platform; show() shares it through that platform, which completes and calls the
 * callback on the main thread. No platform chooser or share editor is shown here, so a platform
 * must be set, and setSilent and disableSSOWhenAuthorize are only kept.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {

    private final HashMap<String, Object> mParams = new HashMap<String, Object>();
    private String mPlatform;
    private boolean mSilent;
    private boolean mSsoDisabled;
    private PlatformActionListener mCallback;

    public void disableSSOWhenAuthorize() {
        mSsoDisabled = true;
    }

    public void setTitle(String title) {
        mParams.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        mParams.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        mParams.put("text", text);
    }

    public void setImagePath(String imagePath) {
        mParams.put("imagePath", imagePath);
    }

    public void setImageUrl(String imageUrl) {
        mParams.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        mParams.put("url", url);
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public void setSilent(boolean silent) {
        mSilent = silent;
    }

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    public void show(Context context) {
        Platform platform = mPlatform == null ? null : ShareSDK.getPlatform(context, mPlatform);
        if (platform == null) {
            throw new IllegalStateException("no share platform: " + mPlatform);
        }
        platform.share(mCallback, new HashMap<String, Object>(mParams));
    }
}
