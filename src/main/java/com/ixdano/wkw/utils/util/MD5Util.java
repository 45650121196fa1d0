/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as lower-case hex.
 */
package com.ixdano.wkw.utils.util;

import com.ixdano.wkw.utils.Charsets;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests. */
public final class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5Util() {
    }

    /** The MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits. */
    public static String MD5(String text) {
        try {
            // A null text throws NullPointerException at getBytes.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charsets.UTF8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask removes the sign extension of negative bytes. For byte 0xA3 (-93), -93
                // >> 4 is -6, and -6 & 0xf is 10, giving 'a'. The low nibble 3 gives '3'.
                out[2 * i] = HEX[(digest[i] >> 4) & 0xf];
                out[2 * i + 1] = HEX[digest[i] & 0xf];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has MD5
            throw new IllegalStateException(e);
        }
    }
}
