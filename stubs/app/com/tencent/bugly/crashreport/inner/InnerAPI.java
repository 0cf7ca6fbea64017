// Stand-in for Tencent Bugly's InnerAPI: holds the application context.
package com.tencent.bugly.crashreport.inner;

import android.content.Context;

public class InnerAPI {

    public static Context context;
}
