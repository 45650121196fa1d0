/*
 * Two-valued enum mapping the stored login id to a constant and back.
 */
package com.ixdano.wkw.enums;

/**
 * How the current user logged in (UserLogin.type): 0 by mail and password (also after mail
 * registration), 1 by mobile number.
 */
public enum LoginType {
    MAIL(0),
    MOBILE(1);

    public final int id;

    LoginType(int id) {
        this.id = id;
    }

    /** Returns null for an unknown id. */
    public static LoginType of(int id) {
        // of(0) gives MAIL, of(1) gives MOBILE, and any other id gives null.
        for (LoginType t : values()) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }
}
