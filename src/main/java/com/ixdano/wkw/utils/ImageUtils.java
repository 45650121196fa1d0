/*
 * Box blur done as two one-dimensional passes over an int pixel array. doBlur reads the pixels,
 * runs boxLine along every row into a scratch array, runs it down every column back into the first
 * array, then writes the pixels back. boxLine does the averaging for both passes; only its start
 * and step change.
 */
package com.ixdano.wkw.utils;

import android.graphics.Bitmap;

/** Image processing. */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Blurs a bitmap with a box of the given radius in pixels, run once across and once down. With
     * canReuseInBitmap the pixels of src are replaced and src is returned (it must be mutable);
     * otherwise a blurred copy is returned and src is left as it is. A radius below 1 gives the
     * bitmap unblurred (src itself, or its copy).
     */
    public static Bitmap doBlur(Bitmap src, int radius, boolean canReuseInBitmap) {
        // A bitmap with no known config is copied as ARGB_8888, and the copy is made mutable so
        // setPixels can write to it.
        Bitmap bitmap = canReuseInBitmap ? src : src.copy(src.getConfig() != null ? src.getConfig()
                : Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Two arrays of w*h ints each are held at once, one for reading and one for the other
        // pass's output.
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Row pass: each row starts at y*w, with neighbours 1 apart and w of them, writing
            // into tmp.
            boxLine(pix, tmp, y * w, 1, w, radius);
        }
        for (int x = 0; x < w; x++) {
            // Column pass: each column starts at x, with neighbours w apart and h of them, writing
            // back into pix.
            boxLine(tmp, pix, x, w, h, radius);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Averages each of n pixels (from start, step apart) over the pixels within radius of it. */
    private static void boxLine(int[] in, int[] out, int start, int step, int n, int radius) {
        for (int i = 0; i < n; i++) {
            // Clamped at the edges, so border pixels average fewer neighbours; with radius 2, i =
            // 0 averages pixels 0 to 2 (count 3) instead of 5.
            int from = Math.max(0, i - radius);
            int to = Math.min(n - 1, i + radius);
            int a = 0, r = 0, g = 0, b = 0;
            // Cost grows with n times (2*radius+1) per line, with no running sum.
            for (int j = from; j <= to; j++) {
                int c = in[start + j * step];
                // Unsigned shift, so an alpha above 127 does not come out negative.
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            int count = to - from + 1;
            // Integer division rounds each channel down; e.g. red values 10, 11, 11 average to 10.
            out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
        }
    }
}
