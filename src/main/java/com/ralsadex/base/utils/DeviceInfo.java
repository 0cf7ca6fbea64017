/*
 * Reads device and SIM identifiers through TelephonyManager and Settings.Secure, and picks a
 * country code from the SIM or the default locale. A missing telephony service gives null for the
 * IMEI and IMSI, and so does a SecurityException.
 */
package com.ralsadex.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Device and SIM identifiers. Values that need a permission the app lacks come back as null.
 */
public class DeviceInfo {

    /**
     * Null on a device without a telephony service, so each caller checks for it.
     */
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            return tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // The Android ID needs no permission, so there is no catch here.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The SIM's country code in upper case, or the locale's country without a SIM.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = telephony(context);
        String country = tm == null ? null : tm.getSimCountryIso();
        // An empty SIM country, as with no SIM, falls back to the locale's country; a SIM country
        // of "us" gives "US".
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing free of locale-specific letter rules.
        return country.toUpperCase(Locale.US);
    }
}
