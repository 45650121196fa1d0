/*
 * Converts a length in dp to whole pixels at the display density of the given Context.
 */
package com.ixdano.wkw.utils.util;

import android.content.Context;

/** dp to pixel conversion (called statically and on instances). */
public class DensityUtil {

    /** Pixels for dp at the screen's density, rounded. */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast truncates rounds to nearest: 10 dp at density 1.5 is 15.0, so
        // 15 px.
        return (int) (dp * density + 0.5f);
    }
}
