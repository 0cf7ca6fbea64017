package com.ralsadex.vshining.util;

import android.content.Context;

import com.wcc.framework.util.PreferenceUtils;

public class RegionPrefs {
    /**
     * Returns -1 until setRegion has been called.
     */
    public static int getRegion(Context paramContext) {
        return PreferenceUtils.getInt(paramContext, "region_select_key", -1);
    }

    public static void setRegion(int paramInt, Context paramContext) {
        PreferenceUtils.putInt(paramContext, "region_select_key", paramInt);
    }
}
