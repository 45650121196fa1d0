/*
 * Formats and parses Joda DateTime values with one shared pattern, and turns a Unix timestamp into
 * a relative Chinese label. getReadableTimeString uses getDatesOffsetWithTimeZone to get the
 * elapsed milliseconds between the timestamp, read as GMT+8, and now, read in the device's default
 * zone.
 */
package com.ixdano.wkw.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class DateTimeUtil {

    /**
     * Both parseIso8601DateTime and toIso8601 share this pattern, so a string from toIso8601
     * parses back with parseIso8601DateTime.
     */
    static DateTimeFormatter ISO8601_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss Z");

    public static DateTime parseIso8601DateTime(String dtString) {
        return DateTime.parse(dtString, ISO8601_FORMAT);
    }

    public static String toIso8601(DateTime dateTime) {
        return dateTime.toString(ISO8601_FORMAT);
    }
    /**
     * 计算时间差
     *
     * @param timeZoneFrom:原时区
     * @param date1:原时间值
     * @param timeZoneTo:目标时区
     * @param date2:目标时间值
     *
     * @return 时间差（毫秒数）
     */
    public static long getDatesOffsetWithTimeZone(Date date1,
            TimeZone timeZoneFrom, Date date2, TimeZone timeZoneTo) {

        // The result is the raw difference minus the zone offset difference: with a default zone
        // of UTC and a GMT+8 source, timeZoneOffset is 0 - 28,800,000, so eight hours are added to
        // the raw difference.
        long timeZoneOffset = timeZoneTo.getOffset(date2.getTime())
                - timeZoneFrom.getOffset(date1.getTime());
        long timeOffset = date2.getTime() - date1.getTime() - timeZoneOffset;
        return timeOffset;
    }
    public static String getReadableTimeString(Long unixtime) {

        String strDate = "";
        SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        // The argument is in seconds, so it is scaled to milliseconds.
        Date date = new Date(unixtime * 1000);

        Date ndate = new Date();
        long offset = getDatesOffsetWithTimeZone(date,
                TimeZone.getTimeZone("GMT+8"), ndate, TimeZone.getDefault());
        // Hours are tested before minutes, and a negative offset matches no branch and falls
        // through to the formatted date. For example, 90,000 ms gives 1分钟前 and 7,200,000 ms gives
        // 2小时前, while anything of 24 hours or more is shown as a date.
        if (offset / 1000 < 10 && offset / 1000 >= 0) {
            strDate = "刚刚";
        } else if (offset / (1000 * 60 * 60) < 24 && offset / (1000 * 60 * 60) > 0) {
            int hour = (int) (offset / (1000 * 60 * 60));
            strDate = hour + "小时前";
        } else if (offset / (1000 * 60) < 60 && offset / (1000 * 60) > 0) {
            int min = (int) (offset % (1000 * 60 * 60) / (1000 * 60));
            strDate = min + "分钟前";
        } else if (offset / 1000 < 60 && offset / 1000 > 0) {
            int second = (int) (offset % (1000 * 60) / 1000);
            strDate = second + "秒前";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            strDate = format.format(date);
        }
        return strDate;
    }


}
