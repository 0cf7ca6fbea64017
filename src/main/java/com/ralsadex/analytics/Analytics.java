/*
 * Writes analytics events and user properties to the app log through Logger, under one tag.
 */
package com.ralsadex.analytics;

import android.os.Bundle;

import com.wcc.framework.log.Logger;

/**
 * Records analytics events and user properties in the log.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void logEvent(String name, Bundle params) {
        StringBuilder builder = new StringBuilder();
        // A null bundle logs the event with empty braces, such as "event open {}".
        if (params != null) {
            for (String key : params.keySet()) {
                // The separator goes before every pair but the first, so keys a and b give "a=1,
                // b=2".
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(key).append('=').append(params.get(key));
            }
        }
        Logger.info(TAG, "event %s {%s}", name, builder);
    }

    public static void setProperty(String key, String value) {
        Logger.info(TAG, "property %s = %s", key, value);
    }
}
