/*
 * Gives the default time zone's standard offset from UTC in whole hours, ignoring daylight saving.
 */
package com.ralsadex.vshining.util;

import java.util.TimeZone;

public class TimeZoneUtil {
    public static int getTimeZoneOffsetHours() {
        int rawOffset = TimeZone.getDefault().getRawOffset();
        // Integer division truncates toward zero: -12600000 ms gives -210 minutes and then -3.
        return (rawOffset / (1000 * 60)) / 60;
    }
}
