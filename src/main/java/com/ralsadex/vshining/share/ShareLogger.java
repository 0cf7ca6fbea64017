/*
 * Sends share analytics events: the share type when sharing starts, and the type with the
 * receiving app's package once a target is picked.
 */
package com.ralsadex.vshining.share;

import android.os.Bundle;

import com.ralsadex.analytics.Analytics;

public class ShareLogger {

    public static void logShare(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("share_type", type);
        Analytics.logEvent("share", bundle);
    }

    /**
     * Logs the chosen target's package along with the share type.
     */
    public static void log(ShareParams params) {
        Bundle bundle = new Bundle();
        // String.valueOf gives the enum name, or "null" for a request without a type; with no
        // target, share_package is left out.
        bundle.putString("share_type", String.valueOf(params.shareType));
        if (params.resolveInfo != null) {
            bundle.putString("share_package", params.resolveInfo.activityInfo.packageName);
        }
        Analytics.logEvent("share_target", bundle);
    }
}
