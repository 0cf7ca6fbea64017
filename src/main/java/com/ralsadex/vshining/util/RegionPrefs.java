/*
 * Saves and reads the chosen region as one int preference; getRegion returns -1 when none has been
 * saved.
 */
package com.ralsadex.vshining.util;

import android.content.Context;

import com.wcc.framework.util.PreferenceUtils;

public class RegionPrefs {
    public static int getRegion(Context context) {
        return PreferenceUtils.getInt(context, "region_select_key", -1);
    }

    public static void setRegion(int mcc, Context context) {
        PreferenceUtils.putInt(context, "region_select_key", mcc);
    }
}
