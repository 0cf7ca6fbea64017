/*
 * Collects device, app, locale, display, network and region details into a string map that
 * PopularPresenter sends with each refresh and load-more request. A new map is built on every
 * call, so callers can add their own keys, as loadMore does with "offset". Numbers such as version
 * and SDK codes are turned into their decimal text before they are stored.
 */
package com.ralsadex.vshining.main;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.base.utils.DeviceInfo;
import com.ralsadex.ui.util.DensityUtils;
import com.ralsadex.vshining.util.RegionPrefs;
import com.ralsadex.vshining.util.TimeZoneUtil;
import com.wcc.framework.network.NetworkHelper;
import com.wcc.framework.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Locale;

public class CommonParams {

    public static HashMap<String, String> buildCommonParams(Context ctx) {
        String imsi = DeviceInfo.getImsi(ctx);
        String model = Build.MODEL;
        String language = Locale.getDefault().getLanguage();
        DisplayMetrics metrics = DensityUtils.getDisplayMetrics(ctx);
        // Height comes first, so a portrait screen 1080 pixels wide and 1920 high gives
        // "1920_1080".
        String resolution = metrics.heightPixels + "_" + metrics.widthPixels;

        int versionCode = AppUtils.getVersionCode(ctx);
        String versionName = AppUtils.getVersionName(ctx);
        // Read from the application's manifest meta-data under the key "CHANNEL".
        String channel = AppUtils.getMetaData(ctx, "CHANNEL");
        int osCode = Build.VERSION.SDK_INT;
        // The name of the network-type enum constant, not a number, goes out as "network".
        String network = NetworkHelper.getInstance().getNetworkType().name();
        String uuid = PreferenceUtils.getString(ctx, "uuid");

        HashMap<String, String> params = new HashMap<>();
        // imsi, uuid, mcc, aid and did are sent only when present, so no empty values go out for them.
        if (!TextUtils.isEmpty(imsi)) {
            params.put("imsi", imsi);
        }

        if (!TextUtils.isEmpty(uuid)) {
            params.put("uuid", uuid);
        }

        int mcc = RegionPrefs.getRegion(ctx);
        // A region of -1 counts as unset and sends no "mcc" key; any other value, 0 included, goes
        // out as its decimal text.
        if (mcc != -1) {
            params.put("mcc", String.valueOf(mcc));
        }


        // These keys go in on every call, unlike the optional ones above and below.
        params.put("model", model);
        params.put("lang", language);
        params.put("resolution", resolution);
        params.put("version_name", versionName);
        params.put("version_code", String.valueOf(versionCode));
        params.put("channel", channel);
        params.put("network", network);
        params.put("os_code", String.valueOf(osCode));
        params.put("tzone", String.valueOf(TimeZoneUtil.getTimeZoneOffsetHours()));

        // ANDROID_ID comes from the secure settings provider.
        String aid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(aid)) {
            params.put("aid", aid);
        }
        String did = DeviceInfo.getDeviceId(ctx);
        if (!TextUtils.isEmpty(did)) {
            params.put("did", did);
        }

        return params;
    }
}
