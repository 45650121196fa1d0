/*
 * A single constant whose id is the number sent as the client system.
 */
package com.ixdano.wkw.enums;

/**
 * The client system an account request comes from, sent as "os" (token) and "source"
 * (login_platform, req_local). reg_mail and the login screens send the same value as the
 * literal 2.
 */
public enum AccountSource {
    ANDROID(2);

    /**
     * 2 for ANDROID, the same number other code sends as a bare literal.
     */
    public final int id;

    AccountSource(int id) {
        this.id = id;
    }
}
