/*
 * Formats durations and dates for display, with US locale rules so digits don't change with the
 * device language.
 */
package com.ralsadex.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Seconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(int seconds) {
        // For 3725 seconds: 1 hour, 125 % 60 leaves 2 minutes, and 5 seconds, giving "1:02:05";
        // 125 seconds gives "2:05".
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    public static Date fromMillis(long millis) {
        return new Date(millis);
    }

    /**
     * The date as "yyyy-MM-dd".
     */
    public static String formatPublishedTime(Date date) {
        // A new formatter on each call, so calls from several threads share no SimpleDateFormat
        // state.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
