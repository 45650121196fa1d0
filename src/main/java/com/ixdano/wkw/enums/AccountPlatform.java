/*
 * Maps the numeric platform codes to constants through id, and back through of.
 */
package com.ixdano.wkw.enums;

/**
 * Third-party account platform, sent as "platform" by login_platform and read back from an
 * account's "platform_info". The ids are the codes the login screens use for their ShareSDK
 * buttons: 1 Sina Weibo, 3 QQ, 4 WeChat.
 */
public enum AccountPlatform {
    WEIBO(1),
    QQ(3),
    WECHAT(4);

    public final int id;

    AccountPlatform(int id) {
        this.id = id;
    }

    /**
     * Returns null for an id no constant has, so a platform the client does not know in an
     * account's platform list does not fail the whole login response.
     */
    public static AccountPlatform of(int id) {
        // The ids skip 2, so ordinal() cannot stand in for id; a linear scan over values() finds
        // the match, e.g. of(3) gives QQ and of(2) gives null.
        for (AccountPlatform p : values()) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }
}
