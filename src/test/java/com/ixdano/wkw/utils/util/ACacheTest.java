/*
 * Stores one entry with a lifetime of 1 and one without, waits, then expects the timed entry to
 * read as null with its file deleted, while the other still reads back through a second
 * ACache.get.
 */
package com.ixdano.wkw.utils.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The cache needs only a Context, so the plain Application stands in for the app's own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ACacheTest {

    @Test
    public void anEntryIsGoneAfterItsTimeWhileOneWithoutTimeStays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ACache cache = ACache.get(context);
        cache.put("timed", "short-lived", 1);
        cache.put("kept", "long-lived");
        assertEquals("short-lived", cache.getString("timed"));

        // 1100 ms must outlast the lifetime of 1 given at put for the null below; it is one second
        // plus 100 ms.
        Thread.sleep(1100);

        assertNull(cache.getString("timed"));
        assertEquals("long-lived", ACache.get(context).getString("kept"));
        // Only the file of "kept" should remain in cacheDir/ACache, so the count is 1.
        File[] left = new File(context.getCacheDir(), "ACache").listFiles();
        assertEquals("the expired entry's file is deleted", 1, left.length);
    }
}
