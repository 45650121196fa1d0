/*
 * Static null guards that throw NullPointerException, with or without a message, when the
 * reference is null.
 */
package com.ixdano.wkw.utils;

public final class Asserts {

    public static <T> void checkNotNull(T ref) {
        if (ref == null) {
            throw new NullPointerException();
        }
    }

    public static <T> void checkNotNull(T ref, String detailMessage) {
        if (ref == null) {
            throw new NullPointerException(detailMessage);
        }
    }
}
