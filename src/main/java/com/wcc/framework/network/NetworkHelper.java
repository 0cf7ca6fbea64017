/*
 * Keeps the application context and asks ConnectivityManager for the active network on every call,
 * so nothing is cached and each answer reflects the current state. getInstance returns null until
 * init has run. Only the first init creates the helper; later calls are ignored.
 */
package com.wcc.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers questions about the current network through ConnectivityManager. init must be called
 * once with a context (the Application does this) before getInstance is used.
 */
public class NetworkHelper {

    public enum NetworkType {
        NONE, WIFI, MOBILE, OTHER
    }

    private static NetworkHelper instance;

    private final Context context;

    private NetworkHelper(Context context) {
        // Holding the application context instead of the passed one keeps this static instance
        // from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new NetworkHelper(context);
        }
    }

    public static synchronized NetworkHelper getInstance() {
        return instance;
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // Gives the same answer as getNetworkType() != NetworkType.NONE.
        return info != null && info.isConnected();
    }

    public boolean isWifiConnected() {
        return getNetworkType() == NetworkType.WIFI;
    }

    public NetworkType getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        // A network that exists but is not connected counts as NONE.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            // Any type other than Wi-Fi or mobile, for example ethernet, maps to OTHER.
            default:
                return NetworkType.OTHER;
        }
    }
}
