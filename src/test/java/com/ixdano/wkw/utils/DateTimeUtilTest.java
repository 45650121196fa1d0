/*
 * Checks that DateTimeUtil parses and formats the server's time strings, and checks its relative
 * labels for times in seconds. The second test fixes the default zone to GMT+8 and restores the
 * previous zone in finally, so later tests keep their own.
 */
package com.ixdano.wkw.utils;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class DateTimeUtilTest {

    @Test
    public void serverTimeParsesWithItsZone() {
        DateTime t = DateTimeUtil.parseIso8601DateTime("2016-03-01 08:30:00 +0800");
        // 08:30 at +0800 is 00:30 UTC, the same instant. Formatting in +8 gives back the original
        // string.
        assertEquals(new DateTime(2016, 3, 1, 0, 30, DateTimeZone.UTC).getMillis(), t.getMillis());
        assertEquals("2016-03-01 08:30:00 +0800",
                DateTimeUtil.toIso8601(t.withZone(DateTimeZone.forOffsetHours(8))));
    }

    @Test
    public void readableTimeCountsFromBeijingTime() {
        TimeZone before = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        try {
            // getReadableTimeString takes seconds, not milliseconds.
            long now = System.currentTimeMillis() / 1000;
            assertEquals("刚刚", DateTimeUtil.getReadableTimeString(now));
            // 5*60+2 = 302 s ago reads 5分钟前, and 3*3600+2 = 10802 s ago reads 3小时前. The extra 2
            // seconds keep each time just past its boundary.
            assertEquals("5分钟前", DateTimeUtil.getReadableTimeString(now - 5 * 60 - 2));
            assertEquals("3小时前", DateTimeUtil.getReadableTimeString(now - 3 * 3600 - 2));
        } finally {
            TimeZone.setDefault(before);
        }
    }
}
