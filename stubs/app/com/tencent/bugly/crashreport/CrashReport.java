// Stand-in for Tencent Bugly's CrashReport: logs the user id and reports nothing.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class CrashReport {

    public static void setUserId(String userId) {
        Log.i("CrashReport", "setUserId " + userId);
    }
}
