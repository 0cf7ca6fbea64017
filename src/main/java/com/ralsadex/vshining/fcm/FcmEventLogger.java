/*
 * Static helpers that each send one named analytics event with a fresh Bundle; only the
 * update-item event carries data, the count under "result".
 */
package com.ralsadex.vshining.fcm;

import android.os.Bundle;

import com.ralsadex.analytics.Analytics;

public class FcmEventLogger {

    /**
     * Package-private; the messaging service calls it on every received message.
     */
    static void logReceiveEvent() {
        Bundle bundle = new Bundle();
        Analytics.logEvent("fcm_receive_event", bundle);
    }

    public static void logUpdateItemEvent(int updateCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("result", updateCount);
        Analytics.logEvent("fcm_update_item_event", bundle);
    }

    public static void logSearchEvent() {
        Bundle bundle = new Bundle();
        Analytics.logEvent("fcm_search_event", bundle);
    }

    public static void logUpdateEvent() {
        Bundle bundle = new Bundle();
        Analytics.logEvent("fcm_update_event", bundle);
    }
}
