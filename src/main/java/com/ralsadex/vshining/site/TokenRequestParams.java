/*
 * Builds the form fields of a token request: the device IMEI, encrypted with RsaCipher and then
 * Base64-encoded, plus fixed values for the other fields.
 */
package com.ralsadex.vshining.site;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.base.utils.DeviceInfo;
import com.ralsadex.vshining.util.RsaCipher;

import java.util.HashMap;

public class TokenRequestParams {
    public static HashMap<String, String> buildParams(Context context) {
        String imei = DeviceInfo.getImei(context);
        AppUtils.getVersionCode(context);
        AppUtils.getMetaData(context, "CHANNEL");
        HashMap<String, String> params = new HashMap<String, String>();
        // Without a readable IMEI the "mi" field is left out rather than sent empty.
        if (!TextUtils.isEmpty(imei)) {
            params.put("mi", Base64.encodeToString(RsaCipher.encrypt(imei.getBytes()), Base64.DEFAULT));
        }
        params.put("v", "1.1.0");
        params.put("u", String.valueOf(0));
        params.put("dit", "0");
        return params;
    }
}
