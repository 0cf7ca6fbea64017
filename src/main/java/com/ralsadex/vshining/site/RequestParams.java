/*
 * Builds the common request parameters for the feedback call: device, region, country, language,
 * package name, a few fixed values and the stored token. Each call returns a new map, which the
 * caller then extends with form fields.
 */
package com.ralsadex.vshining.site;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.base.utils.DeviceInfo;
import com.ralsadex.vshining.util.RegionPrefs;
import com.ralsadex.vshining.util.RsaCipher;
import com.wcc.framework.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Locale;

public class RequestParams {

  public static HashMap<String, String> buildParams(Context context) {
    String deviceId = DeviceInfo.getDeviceId(context);
    String lang = Locale.getDefault().getLanguage();
    AppUtils.prepare(context);
    AppUtils.getMetaData(context, "CHANNEL");
    String mcc = String.valueOf(RegionPrefs.getRegion(context));
    String packageName = context.getPackageName();

    HashMap<String, String> params = new HashMap<>();
    if (!TextUtils.isEmpty(deviceId)) {
      // The device ID is RSA-encrypted, then Base64-encoded, and sent only when it is known.
      params.put("mi", Base64.encodeToString(RsaCipher.encrypt(deviceId.getBytes()), Base64.DEFAULT));
    }
    if (!TextUtils.isEmpty(mcc)) {
      params.put("mcc", mcc);
    }

    String countryCode = DeviceInfo.getCountryCode(context);

    params.put("v", "1.1.0");
    params.put("u", String.valueOf(0));
    params.put("dit", "0");
    params.put("pn", packageName);
    params.put("cc", countryCode);
    params.put("l", lang);
    // The token is read from preferences under "token_key"; when it is missing, "tk" is still sent
    // as an empty string.
    String token = PreferenceUtils.getString(context, "token_key");
    if (!TextUtils.isEmpty(token)) {
      params.put("tk", token);
    } else {
      params.put("tk", "");
    }

    return params;
  }
}
