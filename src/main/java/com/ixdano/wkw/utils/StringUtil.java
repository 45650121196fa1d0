/*
 * Static helpers with no shared state beyond the compiled patterns and one SecureRandom. The check
 * methods return false for null rather than throwing.
 */
package com.ixdano.wkw.utils;

import java.security.SecureRandom;
import java.util.regex.Pattern;

/** Checks of what the user types, and generated strings. */
public final class StringUtil {

    /** A mainland China mobile number: 11 digits starting with 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** 6 to 16 characters, no whitespace (the password is checked untrimmed). */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");
    /** QQ hands out its 40x40 avatar; the same URL ending in /100 is the 100x100 one. */
    private static final String QQ_SMALL_ICON = "/40";
    private static final String QQ_LARGE_ICON = "/100";
    private static final String TOKEN_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private StringUtil() {
    }

    public static boolean checkMobile(String mobile) {
        // matches() needs the whole string to fit, so spaces or a "+86" prefix fail.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isEmail(String mail) {
        return mail != null && EMAIL.matcher(mail).matches();
    }

    public static boolean isPass(String pass) {
        return pass != null && PASSWORD.matcher(pass).matches();
    }

    /**
     * The larger avatar of a QQ avatar URL, or null when the URL is not the small one (the caller
     * then keeps the URL as it is).
     */
    public static String changeIconUrl(String url) {
        // Null also covers a URL ending in "/100", which is already the large size.
        if (url == null || !url.endsWith(QQ_SMALL_ICON)) {
            return null;
        }
        // Swaps only the trailing "/40"; "…/abc/40" becomes "…/abc/100".
        return url.substring(0, url.length() - QQ_SMALL_ICON.length()) + QQ_LARGE_ICON;
    }

    /**
     * length random ASCII letters and digits from a secure generator (Server.getToken uses 16 of
     * them as the AES key of the session).
     */
    public static String getRandomString(int length) {
        // A length of 0 gives "", and a negative length makes the StringBuilder constructor throw.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 letters and digits.
            sb.append(TOKEN_CHARS.charAt(RANDOM.nextInt(TOKEN_CHARS.length())));
        }
        return sb.toString();
    }
}
