/*
 * Holder for a shared UTF-8 Charset constant; the class cannot be instantiated.
 */
package com.ixdano.wkw.utils;

import java.nio.charset.Charset;

/** Charsets the app encodes and decodes text with. */
public final class Charsets {

    /**
     * UTF-8 is a charset every Java platform must support, so forName cannot throw here.
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");

    private Charsets() {
    }
}
