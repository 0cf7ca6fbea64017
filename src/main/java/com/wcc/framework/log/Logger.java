/*
 * Every level method passes through format, so a message given without arguments is written
 * verbatim even if it contains "%". d, e, log and logFormat only forward to other methods. isDebug
 * checks the fixed "Logger" tag, not the tag a call passes.
 */
package com.wcc.framework.log;

import android.util.Log;

import java.util.Locale;

/**
 * Writes log lines through android.util.Log. Messages with arguments are formatted with
 * String.format; a message without arguments is written as it is.
 */
public class Logger {

    private static final String TAG = "Logger";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void verbose(String tag, String format, Object... args) {
        Log.v(tag, format(format, args));
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void d(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void log(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void logFormat(String tag, String format, Object... args) {
        log(tag, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        error(tag, format, args);
    }

    public static void error(Throwable throwable) {
        logException(throwable);
    }

    public static void logException(Throwable throwable) {
        // Logged under the fixed tag, with the throwable's text as the message and its stack trace
        // attached.
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            // A null format is logged as the text "null".
            return String.valueOf(format);
        }
        // Locale.US keeps number formatting the same on every device, for example a point rather
        // than a comma in decimals.
        return String.format(Locale.US, format, args);
    }
}
