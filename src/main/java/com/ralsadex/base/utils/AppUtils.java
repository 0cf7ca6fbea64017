package com.ralsadex.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The app's own package facts: version and manifest meta-data, read once and kept.
 */
public class AppUtils {

    private static PackageInfo packageInfo;
    private static Bundle metaData;

    /**
     * Reads the package info and the application meta-data, if not yet read.
     */
    public static synchronized void prepare(Context context) {
        if (packageInfo != null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            metaData = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = new PackageInfo();
        }
    }

    public static int getVersionCode(Context context) {
        prepare(context);
        return packageInfo.versionCode;
    }

    /**
     * The version that the version topics are named after: the version code.
     */
    public static int getAppVersion(Context context) {
        return getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        prepare(context);
        return packageInfo.versionName;
    }

    /**
     * The application meta-data value under the name as a string, or null when it is absent.
     */
    public static String getMetaData(Context context, String name) {
        prepare(context);
        if (metaData == null) {
            return null;
        }
        Object value = metaData.get(name);
        return value == null ? null : String.valueOf(value);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
