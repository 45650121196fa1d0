/*
 * Maps the account's numeric type to constants through id, and back through of.
 */
package com.ixdano.wkw.enums;

/**
 * How an account was registered, read from the account's "type". Numbered like LoginType
 * (0 mail, 1 mobile); accounts created by a third-party login are 2.
 */
public enum AccountType {
    MAIL(0),
    MOBILE(1),
    PLATFORM(2);

    public final int id;

    AccountType(int id) {
        this.id = id;
    }

    /**
     * Returns null for an unknown id: AccountEO reads the type inside every login response, and a
     * type the client does not know must not make the login fail.
     */
    public static AccountType of(int id) {
        // Linear scan over the three constants; of(2) gives PLATFORM, of(5) gives null.
        for (AccountType t : values()) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }
}
