/*
 * Turns an HTML fragment into readable plain text through a fixed chain of regex replacements,
 * entity decoding and whitespace clean-up. Each step relies on the one before it.
 */
package com.ixdano.wkw.utils.util;

import java.util.regex.Pattern;

/** HTML to plain text. */
public final class HtmlUtil {

    /**
     * The \1 backreference makes the closing tag match the opening name. DOTALL with the lazy .*?
     * lets a block span lines without swallowing a later block.
     */
    private static final Pattern SCRIPT_OR_STYLE =
            Pattern.compile("<(script|style)[^>]*>.*?</\\1\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern LINE_BREAK =
            Pattern.compile("<\\s*(br|/p|/div|/li|/h[1-6])\\s*/?\\s*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    /**
     * Newlines are left out of this class so they survive until BLANK_LINES handles them.
     */
    private static final Pattern SPACES = Pattern.compile("[ \\t\\x0B\\f\\r]+");
    private static final Pattern BLANK_LINES = Pattern.compile("\\s*\\n\\s*");

    private HtmlUtil() {
    }

    /**
     * The text of html: scripts and styles dropped, line-ending tags (br, end of p, div, li, h1-h6)
     * turned into line breaks, other tags removed, the common entities decoded, runs of spaces
     * shortened to one and the result trimmed. Null gives "".
     */
    public static String getTextFromHtml(String html) {
        if (html == null) {
            return "";
        }
        String text = SCRIPT_OR_STYLE.matcher(html).replaceAll("");
        text = LINE_BREAK.matcher(text).replaceAll("\n");
        // Runs after LINE_BREAK, which has already turned the line-ending tags into newlines.
        text = TAG.matcher(text).replaceAll("");
        // &amp; is decoded last so that "&amp;lt;" becomes the literal text "&lt;" and not "<".
        text = text.replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&amp;", "&");
        text = SPACES.matcher(text).replaceAll(" ");
        // Any whitespace around a newline shrinks to one newline, so "a \n\n b" becomes "a\nb" and
        // empty lines disappear.
        text = BLANK_LINES.matcher(text).replaceAll("\n");
        return text.trim();
    }
}
