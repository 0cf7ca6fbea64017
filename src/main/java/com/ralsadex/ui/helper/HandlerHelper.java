/*
 * Hands out one shared Handler on the main looper, created on the first request.
 */
package com.ralsadex.ui.helper;

import android.content.Context;
import android.os.Handler;

public class HandlerHelper {

    private static Handler handler;

    /**
     * A handler on the main thread.
     */
    public static synchronized Handler getHandler(Context context) {
        // The method is synchronized, so two first callers create only one handler; later calls
        // ignore their context.
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
        return handler;
    }
}
